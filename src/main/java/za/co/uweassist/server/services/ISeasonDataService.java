package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.web.dto.reports.SeasonReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;

import java.util.List;
import java.util.UUID;

/**
 * The season's session reports of a packing shed, read through a cache per shed.
 */
public interface ISeasonDataService
{
	void clearCache(UUID packingShedId);

	Uni<SeasonReportDTO> getSeasonData(Mutiny.Session session, PackingShed<?> packingShed);

	/**
	 * The stored session reports with these ids, in the order given; unknown ids are left out.
	 */
	Uni<List<SessionReportDTO>> getSessionReports(Mutiny.Session session, List<UUID> reportIds);

	Uni<Void> removeSessionReport(Mutiny.Session session, PackingShed<?> packingShed, SeasonReportDTO seasonReport, UUID packingSessionId);

	/**
	 * Stores one report on its own and records it in the season's session-to-report map.
	 */
	Uni<Void> saveSessionReport(Mutiny.Session session, PackingShed<?> packingShed, SeasonReportDTO seasonReport, SessionReportDTO sessionReport);

	/**
	 * Replaces the whole season data.
	 */
	Uni<Void> updateSeasonData(Mutiny.Session session, PackingShed<?> packingShed, SeasonReportDTO seasonReport);

	/**
	 * Stores the season's session-to-report map and caches the season.
	 */
	Uni<Void> updateSeasonDataCache(Mutiny.Session session, PackingShed<?> packingShed, SeasonReportDTO seasonReport);
}
