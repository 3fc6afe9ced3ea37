/*
 * Every method takes the reactive session, the farm and packing shed, and the caller's system and
 * identity token, and signals completion through its Uni. Session regeneration comes either whole
 * or split into barcode, scale and summary parts, each given a window start and end. Log
 * reprocessing is keyed by a day, either across the shed or narrowed to one packing session, with
 * Cerial and server logs handled separately or together.
 */
package za.co.uweassist.server.services;

import io.smallrye.mutiny.Uni;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.UUID;

/**
 * Rebuilds a packing session's stored report, and re-reads the grader logs of a day or session.
 */
public interface IReportingRegenerationService<J extends IReportingRegenerationService<J>>
{
	/**
	 * Regenerates everything for the session, bounded by windowStart and windowEnd.
	 */
	Uni<Void> regenerateForSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed, PackingSession<?> packingSession,
	                               OffsetDateTime windowStart, OffsetDateTime windowEnd, Object system, UUID... identityToken);

	/**
	 * The barcode part alone, for the same kind of window as the full regeneration.
	 */
	Uni<Void> regenerateBarcodesForSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed, PackingSession<?> packingSession,
	                                       OffsetDateTime windowStart, OffsetDateTime windowEnd, Object system, UUID... identityToken);

	/**
	 * The scale part alone, for the same kind of window.
	 */
	Uni<Void> regenerateScalesForSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed, PackingSession<?> packingSession,
	                                     OffsetDateTime windowStart, OffsetDateTime windowEnd, Object system, UUID... identityToken);

	/**
	 * The summary part alone, for the same kind of window.
	 */
	Uni<Void> regenerateSummaryForSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed, PackingSession<?> packingSession,
	                                      OffsetDateTime windowStart, OffsetDateTime windowEnd, Object system, UUID... identityToken);

	/**
	 * Creates a finalized copy of the source session under a new name and dates, with its report.
	 */
	Uni<PackingSession<?>> createAndFinalizeSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed, PackingSession<?> source,
	                                                String sessionName, OffsetDateTime planDate, OffsetDateTime startDate, OffsetDateTime endDate,
	                                                Object system, UUID... identityToken);

	/**
	 * Cerial logs of the given day, across the packing shed.
	 */
	Uni<Void> reprocessCerialLogsForDay(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed,
	                                    Object system, UUID... identityToken);

	/**
	 * Cerial logs of the given day, narrowed to one packing session.
	 */
	Uni<Void> reprocessCerialLogsForSession(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed,
	                                        PackingSession<?> packingSession, Object system, UUID... identityToken);

	/**
	 * Server logs of the given day, across the packing shed.
	 */
	Uni<Void> reprocessServerLogsForDay(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed,
	                                    Object system, UUID... identityToken);

	/**
	 * Server logs of the given day, narrowed to one packing session.
	 */
	Uni<Void> reprocessServerLogsForSession(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed,
	                                        PackingSession<?> packingSession, Object system, UUID... identityToken);

	/**
	 * Both Cerial and server logs of the day for one packing session, in a single call.
	 */
	Uni<Void> reprocessAllLogsForSession(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed,
	                                     PackingSession<?> packingSession, Object system, UUID... identityToken);
}
