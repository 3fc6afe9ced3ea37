/*
 * Keeps each shed's season report in a static cache keyed by shed id and writes it back onto the
 * shed. Reads come from the cache first, then from the shed, and otherwise from a new season for
 * the current year. Every write sets the season on the shed, puts it in the cache, and merges and
 * flushes the shed, so the cache and the shed hold the same object. Report lists are changed while
 * holding the season object's lock, which getSessionReports also takes.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.web.dto.reports.SeasonReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;

import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The season data is stored with its packing shed. Each report is kept in the season's report list; a season migrated to
 * resource items also maps each session to its report, whose id is the session's.
 */
public class SeasonDataService implements ISeasonDataService
{
	/**
	 * Shared by all instances; an entry stays until clearCache removes it, after which the next
	 * read takes the season from the shed again.
	 */
	private static final Map<UUID, SeasonReportDTO> seasons = new ConcurrentHashMap<>();

	@Override
	public void clearCache(UUID packingShedId)
	{
		if (packingShedId != null)
		{
			seasons.remove(packingShedId);
		}
	}

	@Override
	public Uni<SeasonReportDTO> getSeasonData(Mutiny.Session session, PackingShed<?> packingShed)
	{
		if (packingShed == null)
		{
			return Uni.createFrom()
			          .nullItem();
		}
		// The cached season wins over the shed's own season data, so the shed is read only for a
		// shed not yet cached.
		SeasonReportDTO season = seasons.get(packingShed.getId());
		if (season == null)
		{
			season = packingShed.getSeasonData();
			if (season == null)
			{
				season = new SeasonReportDTO();
				season.setYear(Year.now()
				                   .getValue());
			}
			// Ensures the cached season always has a report list, so later code can add to it.
			if (season.getSessionReports() == null)
			{
				season.setSessionReports(new ArrayList<>());
			}
			seasons.put(packingShed.getId(), season);
		}
		return Uni.createFrom()
		          .item(season);
	}

	/**
	 * Looks the reports up in the seasons read so far (callers read the season first)
	 */
	@Override
	public Uni<List<SessionReportDTO>> getSessionReports(Mutiny.Session session, List<UUID> reportIds)
	{
		// Only seasons already cached are searched, so a report in a season never read here is not
		// found. If two seasons hold the same report id, the one iterated last wins.
		Map<UUID, SessionReportDTO> byId = new HashMap<>();
		for (SeasonReportDTO season : seasons.values())
		{
			synchronized (season)
			{
				if (season.getSessionReports() != null)
				{
					season.getSessionReports()
					      .stream()
					      .filter(r -> r != null && r.getId() != null)
					      .forEach(r -> byId.put(r.getId(), r));
				}
			}
		}
		List<SessionReportDTO> out = new ArrayList<>();
		if (reportIds != null)
		{
			// The result follows the order of reportIds. Unknown and null ids are skipped, and a
			// repeated id gives the report twice.
			reportIds.stream()
			         .filter(id -> id != null && byId.containsKey(id))
			         .forEach(id -> out.add(byId.get(id)));
		}
		return Uni.createFrom()
		          .item(out);
	}

	@Override
	public Uni<Void> removeSessionReport(Mutiny.Session session, PackingShed<?> packingShed, SeasonReportDTO seasonReport, UUID packingSessionId)
	{
		// A null season or session id writes nothing and completes at once.
		if (seasonReport == null || packingSessionId == null)
		{
			return Uni.createFrom()
			          .voidItem();
		}
		synchronized (seasonReport)
		{
			if (seasonReport.getSessionReports() != null)
			{
				seasonReport.getSessionReports()
				            .removeIf(r -> r != null && packingSessionId.equals(r.getId()));
			}
		}
		// The mapping is keyed by session id, which is also the report id, so the session id
		// removes the matching entry.
		if (seasonReport.getSessionReportResourceItems() != null)
		{
			seasonReport.getSessionReportResourceItems()
			            .remove(packingSessionId);
		}
		return write(session, packingShed, seasonReport);
	}

	@Override
	public Uni<Void> saveSessionReport(Mutiny.Session session, PackingShed<?> packingShed, SeasonReportDTO seasonReport, SessionReportDTO sessionReport)
	{
		// The report is placed in the list first, then mapped to itself by id in an
		// insertion-ordered map when the season is migrated.
		putReport(seasonReport, sessionReport);
		if (seasonReport.isMigratedToResourceItems())
		{
			if (seasonReport.getSessionReportResourceItems() == null)
			{
				seasonReport.setSessionReportResourceItems(new LinkedHashMap<>());
			}
			seasonReport.getSessionReportResourceItems()
			            .put(sessionReport.getId(), sessionReport.getId());
		}
		return write(session, packingShed, seasonReport);
	}

	@Override
	public Uni<Void> updateSeasonData(Mutiny.Session session, PackingShed<?> packingShed, SeasonReportDTO seasonReport)
	{
		// Makes sure the written season has a list even when none was ever put.
		if (seasonReport.getSessionReports() == null)
		{
			seasonReport.setSessionReports(new ArrayList<>());
		}
		return write(session, packingShed, seasonReport);
	}

	@Override
	public Uni<Void> updateSeasonDataCache(Mutiny.Session session, PackingShed<?> packingShed, SeasonReportDTO seasonReport)
	{
		return write(session, packingShed, seasonReport);
	}

	/**
	 * Puts the report in the season's list, in place of an earlier report of the same session
	 */
	static void putReport(SeasonReportDTO season, SessionReportDTO report)
	{
		// Example: with list [A, B], a report carrying B's id gives [A, B']; a report with a new
		// id C gives [A, B, C]. A report with a null id is always appended.
		synchronized (season)
		{
			if (season.getSessionReports() == null)
			{
				season.setSessionReports(new ArrayList<>());
			}
			List<SessionReportDTO> reports = season.getSessionReports();
			for (int i = 0; i < reports.size(); i++)
			{
				if (reports.get(i) != null && report.getId() != null && report.getId()
				                                                           .equals(reports.get(i)
				                                                                          .getId()))
				{
					reports.set(i, report);
					return;
				}
			}
			reports.add(report);
		}
	}

	private static Uni<Void> write(Mutiny.Session session, PackingShed<?> packingShed, SeasonReportDTO seasonReport)
	{
		// Shed and cache hold the same season object after this point, so later in-place changes
		// reach both.
		packingShed.setSeasonData(seasonReport);
		seasons.put(packingShed.getId(), seasonReport);
		return session.merge(packingShed)
		              .call(session::flush)
		              .replaceWithVoid();
	}
}
