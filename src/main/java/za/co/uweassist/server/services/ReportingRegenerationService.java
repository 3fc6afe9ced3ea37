/*
 * Four public entry points differ only in the Part they pass to regenerate. That method reads the
 * session's timesheets, keeps those that overlap the window, and maps them with the farm's pack
 * instructions into a session report. It then merges that report into the one stored in the shed's
 * season and stores the result. createAndFinalizeSession copies a source session and its
 * timesheets that fall in the window, persists and flushes them, runs a full regeneration for the
 * copy and caches it. The log-reprocessing methods read and write nothing; each only logs and
 * completes.
 */
package za.co.uweassist.server.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import io.smallrye.mutiny.Uni;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.reactive.mutiny.Mutiny;
import za.co.seltavia.web.server.ReportMappings;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.staff.PackingStaffTimesheet;
import za.co.uweassist.web.dto.reports.ScaleOrBarcodeDTO;
import za.co.uweassist.web.dto.reports.SeasonReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Rebuilds a packing session's report from its totals and the timesheets of the window, and stores it in the shed's
 * season data: the whole report, only its scale or barcode packout, or only its summary (times, bonus structure and
 * group totals). The grader and server logs are kept by the grader server, so there is nothing to reprocess here.
 */
public class ReportingRegenerationService implements IReportingRegenerationService<ReportingRegenerationService>
{
	private static final Logger log = LogManager.getLogger(ReportingRegenerationService.class);
	/**
	 * Used only to convert the source session's bonus structure into a
	 * PackingSessionBonusStructureDTO for a created session.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Selects what a regeneration replaces in a stored report. All replaces the whole report.
	 * Scales and Barcodes replace only the group whose id is ReportMappings.SCALE or
	 * ReportMappings.BARCODE. Summary replaces each group's session report, along with the name,
	 * times and config.
	 */
	private enum Part
	{
		All, Scales, Barcodes, Summary
	}

	/**
	 * Supplies a session's timesheets by session id; it is injected through Guice.
	 */
	@Inject
	private IStaffTimesheetService<?> staffTimesheetService;

	/**
	 * Reads the shed's season and writes it back, with or without the resource-item mapping.
	 */
	@Inject
	private ISeasonDataService seasonDataService;

	@Override
	public Uni<Void> regenerateForSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed, PackingSession<?> packingSession,
	                                      OffsetDateTime windowStart, OffsetDateTime windowEnd, Object system, UUID... identityToken)
	{
		// With Part.All any report already stored for the session is dropped in favour of the
		// rebuilt one.
		return regenerate(session, farm, packingShed, packingSession, windowStart, windowEnd, Part.All);
	}

	@Override
	public Uni<Void> regenerateBarcodesForSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed,
	                                              PackingSession<?> packingSession, OffsetDateTime windowStart, OffsetDateTime windowEnd,
	                                              Object system, UUID... identityToken)
	{
		// Only the group with the barcode id is swapped, and last is updated; the rest of the
		// stored report stays.
		return regenerate(session, farm, packingShed, packingSession, windowStart, windowEnd, Part.Barcodes);
	}

	@Override
	public Uni<Void> regenerateScalesForSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed, PackingSession<?> packingSession,
	                                            OffsetDateTime windowStart, OffsetDateTime windowEnd, Object system, UUID... identityToken)
	{
		// Only the group with the scale id is swapped, and last is updated; the rest of the stored
		// report stays.
		return regenerate(session, farm, packingShed, packingSession, windowStart, windowEnd, Part.Scales);
	}

	@Override
	public Uni<Void> regenerateSummaryForSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed,
	                                             PackingSession<?> packingSession, OffsetDateTime windowStart, OffsetDateTime windowEnd,
	                                             Object system, UUID... identityToken)
	{
		// Keeps each stored group's other data and renews its session report, plus the name, plan
		// and start times and config.
		return regenerate(session, farm, packingShed, packingSession, windowStart, windowEnd, Part.Summary);
	}

	/**
	 * Builds the report from all of the session's timesheets, trimmed to the window, then reads
	 * the season, merges by part and stores. The log line is written only when storing succeeds;
	 * any failure on the way propagates instead.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private Uni<Void> regenerate(Mutiny.Session session, Farm<?> farm, PackingShed<?> shed, PackingSession<?> ps, OffsetDateTime windowStart,
	                             OffsetDateTime windowEnd, Part part)
	{
		// The farm's pack instructions are copied into a typed list through a raw Collection cast
		// before the chain starts; the mapper receives this list.
		List<PackInstruction> instructions = new ArrayList<>((java.util.Collection) farm.getAllPackInstructions());
		// A null timesheet result becomes an empty list, so inWindow never iterates null and the
		// report is built with no timesheets.
		return staffTimesheetService.toTimesheets(session, ps.getId())
		                            .onItem()
		                            .ifNull()
		                            .continueWith(List::of)
		                            .map(sheets -> ReportMappings.INSTANCE.toSessionReportDTO(ps, ps.getId(), inWindow(sheets, windowStart, windowEnd),
		                                                                                      shed, instructions))
		                            .chain(report -> seasonDataService.getSeasonData(session, shed)
		                                                              .chain(season -> store(session, shed, season, merge(season, report, part))))
		                            .invoke(() -> log.info("Regenerated {} of session {} between {} and {}", part, ps.getId(), windowStart, windowEnd));
	}

	/**
	 * A migrated season goes through saveSessionReport, which also records the session-to-report
	 * mapping, and then through updateSeasonDataCache. Otherwise the report is put straight into
	 * the list and the season is written. Either way the report ends up in the season's report
	 * list and the shed is merged and flushed.
	 */
	private Uni<Void> store(Mutiny.Session session, PackingShed<?> shed, SeasonReportDTO season, SessionReportDTO report)
	{
		if (season.isMigratedToResourceItems())
		{
			return seasonDataService.saveSessionReport(session, shed, season, report)
			                        .chain(() -> seasonDataService.updateSeasonDataCache(session, shed, season));
		}
		SeasonDataService.putReport(season, report);
		return seasonDataService.updateSeasonData(session, shed, season);
	}

	/**
	 * The stored report with the rebuilt part in place; the whole rebuilt report when none is stored
	 */
	private static SessionReportDTO merge(SeasonReportDTO season, SessionReportDTO rebuilt, Part part)
	{
		// The stored report is the first non-null entry whose id equals the rebuilt report's id,
		// so the rebuilt id must not be null. A season with no report list counts as having no
		// stored report.
		SessionReportDTO stored = season.getSessionReports() == null ? null : season.getSessionReports()
		                                                                            .stream()
		                                                                            .filter(r -> r != null && rebuilt.getId()
		                                                                                                             .equals(r.getId()))
		                                                                            .findFirst()
		                                                                            .orElse(null);
		// With no stored report even a partial regeneration stores the whole rebuilt report, so
		// for example a first Scales run also writes the barcode group and summary.
		if (stored == null || part == Part.All)
		{
			return rebuilt;
		}
		// The stored list is copied, so a stored null list becomes an empty one; the copy replaces
		// the stored list at the end.
		List<ScaleOrBarcodeDTO> groups = stored.getScaleOrBarcode() == null ? new ArrayList<>() : new ArrayList<>(stored.getScaleOrBarcode());
		// When a stored report exists and the part is not All, the rebuilt report's group list
		// must not be null.
		for (ScaleOrBarcodeDTO fresh : rebuilt.getScaleOrBarcode())
		{
			// Example: with Part.Scales a fresh group whose id is ReportMappings.SCALE is
			// replaced, while a BARCODE group is skipped. With Part.Summary every fresh group is
			// handled.
			boolean replace = part == Part.Summary || (part == Part.Scales ? ReportMappings.SCALE : ReportMappings.BARCODE).equals(fresh.getId());
			if (!replace)
			{
				continue;
			}
			ScaleOrBarcodeDTO old = groups.stream()
			                              .filter(g -> g != null && fresh.getId()
			                                                             .equals(g.getId()))
			                              .findFirst()
			                              .orElse(null);
			// For a summary the old group object is kept and only its session report is set, so
			// the rest of the group stays as stored.
			if (part == Part.Summary && old != null)
			{
				old.setSessionReport(fresh.getSessionReport());
			}
			else if (old != null)
			{
				// in its place: pages read the first group as the session's totals
				groups.set(groups.indexOf(old), fresh);
			}
			else
			{
				// A group missing from the stored report is appended after the existing groups.
				groups.add(fresh);
			}
		}
		stored.setScaleOrBarcode(groups);
		// Only a summary regeneration takes the rebuilt name, plan time, start time and config;
		// Scales and Barcodes keep the stored values.
		if (part == Part.Summary)
		{
			stored.setSessionName(rebuilt.getSessionName());
			stored.setSessionPlanTime(rebuilt.getSessionPlanTime());
			stored.setSessionStartTime(rebuilt.getSessionStartTime());
			stored.setConfig(rebuilt.getConfig());
		}
		// The rebuilt last value is taken for every part that reaches here.
		stored.setLast(rebuilt.getLast());
		// The stored report is changed in place. It is the same object held in the season's list,
		// so the season already carries the merge before store runs, and putReport then sets it in
		// its own slot.
		return stored;
	}

	/**
	 * The timesheets that overlap the window (an open timesheet runs to now)
	 */
	private static List<PackingStaffTimesheet> inWindow(List<PackingStaffTimesheet> sheets, OffsetDateTime start, OffsetDateTime end)
	{
		// Both ends are inclusive, and a null start or end leaves that side open. Example with
		// window 08:00 to 12:00: a sheet from 07:00 to 09:00 is kept, and an open sheet started at
		// 10:00 is kept. A sheet ended at 07:30 is dropped, as is one starting at 12:30. A sheet
		// starting exactly at 12:00 is kept.
		List<PackingStaffTimesheet> out = new ArrayList<>();
		for (PackingStaffTimesheet sheet : sheets)
		{
			if (sheet == null)
			{
				continue;
			}
			OffsetDateTime sheetEnd = sheet.getEndDateTime() != null ? sheet.getEndDateTime() : OffsetDateTime.now();
			// A sheet with no start time is treated as starting before the window's end.
			boolean beforeEnd = end == null || sheet.getStartDateTime() == null || !sheet.getStartDateTime()
			                                                                             .isAfter(end);
			boolean afterStart = start == null || !sheetEnd.isBefore(start);
			if (beforeEnd && afterStart)
			{
				out.add(sheet);
			}
		}
		return out;
	}

	/**
	 * A new finalized session: a copy of the source's lines, stations, bonus structure and totals under the new name and
	 * dates, with copies of the source's timesheets that fall between the start and end dates, and its report.
	 */
	@Override
	public Uni<PackingSession<?>> createAndFinalizeSession(Mutiny.Session session, Farm<?> farm, PackingShed<?> packingShed, PackingSession<?> source,
	                                                       String sessionName, OffsetDateTime planDate, OffsetDateTime startDate,
	                                                       OffsetDateTime endDate, Object system, UUID... identityToken)
	{
		// The farm, shed and source must be non-null; their ids and contents are read before
		// anything is persisted.
		PackingSession<?> created = new PackingSession<>();
		created.setName(sessionName);
		created.setReportName(sessionName);
		created.setFarmId(farm.getId());
		created.setPackshedId(packingShed.getId());
		created.setPlanningDate(planDate);
		created.setStartDate(startDate);
		created.setEndDate(endDate);
		if (source.getBonusStructure() != null)
		{
			// The converted bonus structure takes the new session name.
			PackingSessionBonusStructureDTO bonus = mapper.convertValue(source.getBonusStructure(), PackingSessionBonusStructureDTO.class);
			bonus.setSessionName(sessionName);
			created.setBonusStructure(bonus);
		}
		// The result maps are copied shallowly through copyOf: the created session gets its own
		// maps holding the same values, and a null source map becomes an empty one.
		created.setScaleResults(copyOf(source.getScaleResults()));
		created.setBarcodeResults(copyOf(source.getBarcodeResults()));
		// Null line lists count as empty and null lines are skipped; each line is rebuilt with
		// copied stations.
		for (SessionLine line : source.getLines() == null ? List.<SessionLine>of() : source.getLines())
		{
			if (line != null)
			{
				created.getLines()
				       .add(copy(line));
			}
		}
		// The timesheets are read only after the created session has been persisted, and each copy
		// points at created.getId().
		return session.persist(created)
		              .chain(() -> staffTimesheetService.toTimesheets(session, source.getId()))
		              .chain(sheets -> {
			              List<Object> copies = new ArrayList<>();
			              // Only the source timesheets that overlap startDate to endDate are
			              // copied; an empty result persists nothing.
			              for (PackingStaffTimesheet sheet : inWindow(sheets == null ? List.of() : sheets, startDate, endDate))
			              {
				              copies.add(copy(sheet, created.getId()));
			              }
			              // The flush after this writes the session and the timesheet copies. The
			              // regeneration that follows then queries timesheets by the new session's
			              // id and builds the report with the dates as its window.
			              return session.persistAll(copies.toArray());
		              })
		              .call(session::flush)
		              .chain(() -> regenerate(session, farm, packingShed, created, startDate, endDate, Part.All))
		              .map(v -> {
			              // The created session is cached only after its report has been stored,
			              // and the created entity is what callers receive.
			              za.co.uweassist.server.PackingSessionService.cacheSession(created.getId(), created);
			              log.info("Created finalized session {} ({}) from session {}", created.getId(), sessionName, source.getId());
			              return created;
		              });
	}

	/**
	 * Stations are re-keyed by their own station number and null stations are skipped. Two
	 * stations with the same number leave only the last one iterated.
	 */
	private static SessionLine copy(SessionLine line)
	{
		SessionLine copy = new SessionLine();
		copy.setName(line.getName());
		if (line.getStationsMap() != null)
		{
			line.getStationsMap()
			    .values()
			    .stream()
			    .filter(Objects::nonNull)
			    .forEach(s -> copy.getStationsMap()
			                      .put(s.getStationNumber(), copy(s)));
		}
		return copy;
	}

	/**
	 * Copies the station's settings and its counts and totals, with fresh intake result maps.
	 */
	private static Station<?> copy(Station<?> station)
	{
		Station<?> copy = new Station<>();
		copy.setStationNumber(station.getStationNumber());
		copy.setStationName(station.getStationName());
		copy.setEnabled(station.isEnabled());
		copy.setIntake(station.isIntake());
		copy.setBlockGroup(station.getBlockGroup());
		copy.setTargetEkw(station.getTargetEkw());
		copy.setScannedEkwCount(station.getScannedEkwCount());
		copy.setWeighedEkwCount(station.getWeighedEkwCount());
		copy.setBarcodeTotalKg(station.getBarcodeTotalKg());
		copy.setBarcodeTotalEkwCount(station.getBarcodeTotalEkwCount());
		copy.setTotalWeighedWeight(station.getTotalWeighedWeight());
		copy.setScaleTotalEkwCount(station.getScaleTotalEkwCount());
		copy.setTotalWasteWeight(station.getTotalWasteWeight());
		copy.setIntakeBarcodeResults(copyOf(station.getIntakeBarcodeResults()));
		copy.setIntakeScaleResults(copyOf(station.getIntakeScaleResults()));
		return copy;
	}

	/**
	 * The copy belongs to the given session and keeps the same staff, station and times, with
	 * fresh result maps.
	 */
	private static PackingStaffTimesheet copy(PackingStaffTimesheet sheet, UUID packingSessionId)
	{
		PackingStaffTimesheet copy = new PackingStaffTimesheet();
		copy.setPackingSessionId(packingSessionId);
		copy.setPackingStaff(sheet.getPackingStaff());
		copy.setStaffMemberNumber(sheet.getStaffMemberNumber());
		copy.setStationNumber(sheet.getStationNumber());
		copy.setStartDateTime(sheet.getStartDateTime());
		copy.setEndDateTime(sheet.getEndDateTime());
		copy.setScaleResults(copyOf(sheet.getScaleResults()));
		copy.setBarcodeResults(copyOf(sheet.getBarcodeResults()));
		return copy;
	}

	/**
	 * A null map becomes an empty HashMap, so copies never carry null result maps. Keys and values
	 * are shared, not cloned.
	 */
	private static <K, V> Map<K, V> copyOf(Map<K, V> map)
	{
		return map == null ? new HashMap<>() : new HashMap<>(map);
	}

	@Override
	public Uni<Void> reprocessCerialLogsForDay(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed, Object system,
	                                           UUID... identityToken)
	{
		// Every reprocess method delegates to noLogs with a label; nothing is read from the
		// session or written.
		return noLogs("COM port", day, null);
	}

	@Override
	public Uni<Void> reprocessCerialLogsForSession(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed,
	                                               PackingSession<?> packingSession, Object system, UUID... identityToken)
	{
		return noLogs("COM port", day, packingSession);
	}

	@Override
	public Uni<Void> reprocessServerLogsForDay(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed, Object system,
	                                           UUID... identityToken)
	{
		return noLogs("server", day, null);
	}

	@Override
	public Uni<Void> reprocessServerLogsForSession(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed,
	                                               PackingSession<?> packingSession, Object system, UUID... identityToken)
	{
		return noLogs("server", day, packingSession);
	}

	@Override
	public Uni<Void> reprocessAllLogsForSession(Mutiny.Session session, LocalDate day, Farm<?> farm, PackingShed<?> packingShed,
	                                            PackingSession<?> packingSession, Object system, UUID... identityToken)
	{
		return noLogs("COM port and server", day, packingSession);
	}

	/**
	 * Stand-in: the grader server holds the logs, this program holds none
	 */
	private static Uni<Void> noLogs(String kind, LocalDate day, PackingSession<?> packingSession)
	{
		// The session id is added to the message only when a session is given, so day-level calls
		// log just the kind and day.
		log.info("No {} logs of {} are held here (the grader server keeps them); nothing reprocessed{}", kind, day,
		         packingSession == null ? "" : " for session " + packingSession.getId());
		return Uni.createFrom()
		          .voidItem();
	}
}
