/*
 * Turns one packing session into a report by running group three times over the session's lines
 * and stations, with a different entry source each time: packout with the scale flag on, packout
 * with it off, and intake. Each group walks stations in station-number order and accumulates
 * mutable Sum objects per instruction or block id. These are merged upward from station to
 * instruction to group, with 15-minute time buckets carried along. Once all three groups exist,
 * each ordered pair is compared at group level and at station level, so every report carries its
 * differences against the other two groups. The report's last time is the latest of the session
 * end and each group's last.
 */
package za.co.seltavia.web.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.packinstruction.BlockGroup;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;
import za.co.uweassist.client.staff.PackingStaffTimesheet;
import za.co.uweassist.web.dto.reports.PackInstructionReportDTO;
import za.co.uweassist.web.dto.reports.ReportDTO;
import za.co.uweassist.web.dto.reports.ScaleOrBarcodeDTO;
import za.co.uweassist.web.dto.reports.SessionLineReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;
import za.co.uweassist.web.dto.reports.SessionStationReportDTO;
import za.co.uweassist.web.dto.reports.TimeReportDTO;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

/**
 * Builds the report of a packing session from the session's totals, its lines and stations and the staff timesheets.
 * The report has three groups: SCALE and BARCODE (packout per pack instruction, line and station, from the scales or the
 * scanned barcodes) and INTAKE (the intake stations' totals per block or instruction).
 */
public class ReportMappings
{
	/**
	 * The class has no instance fields, so this single shared instance carries no state between
	 * calls.
	 */
	public static final ReportMappings INSTANCE = new ReportMappings();

	/**
	 * These ids also name the comparison kind in compare; any id other than SCALE or BARCODE lands
	 * in the intake fields.
	 */
	public static final String SCALE = "SCALE";
	public static final String BARCODE = "BARCODE";
	public static final String INTAKE = "INTAKE";

	/**
	 * Ignoring unknown properties lets the bonus structure convert to its DTO even when the entity
	 * has fields the DTO lacks.
	 */
	private static final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@SuppressWarnings({"rawtypes", "unchecked"})
	public SessionReportDTO toSessionReportDTO(PackingSession<?> session, UUID packingSessionId, List<PackingStaffTimesheet> timesheets,
	                                           PackingShed<?> packingShed, List<PackInstruction> packInstructions)
	{
		// A null session gives a null report rather than an empty one.
		if (session == null)
		{
			return null;
		}
		// Instructions are indexed by id; with putIfAbsent the first instruction carrying a given
		// id wins, and null instructions or ones without an id are skipped.
		Map<UUID, PackInstruction<?, ?>> instructions = new LinkedHashMap<>();
		if (packInstructions != null)
		{
			for (PackInstruction<?, ?> pi : (List<PackInstruction<?, ?>>) (List) packInstructions)
			{
				if (pi != null && pi.getId() != null)
				{
					instructions.putIfAbsent(pi.getId(), pi);
				}
			}
		}
		// Null timesheets are dropped here, so the lambdas below can call getters on every sheet
		// without checks.
		List<PackingStaffTimesheet> sheets = new ArrayList<>();
		if (timesheets != null)
		{
			timesheets.stream()
			          .filter(Objects::nonNull)
			          .forEach(sheets::add);
		}

		SessionReportDTO report = new SessionReportDTO();
		// An explicit packingSessionId takes precedence over the session's own id.
		report.setId(packingSessionId != null ? packingSessionId : session.getId());
		// The report name is used only when it is non-blank; otherwise the session name is used.
		report.setSessionName(session.getReportName() != null && !session.getReportName()
		                                                                  .isBlank() ? session.getReportName() : session.getName());
		report.setSessionPlanTime(local(session.getPlanningDate()));
		report.setSessionStartTime(local(session.getStartDate()));
		report.setConfig(config(session, packingShed));

		// Scale and barcode pass their session totals, so those totals decide the instruction
		// counts. Intake passes null, so its keys and counts come only from station entries.
		ScaleOrBarcodeDTO scale = group(SCALE, session, session.getScaleResults(), instructions,
		                                station -> packout(station, sheets, true));
		ScaleOrBarcodeDTO barcode = group(BARCODE, session, session.getBarcodeResults(), instructions,
		                                  station -> packout(station, sheets, false));
		ScaleOrBarcodeDTO intake = group(INTAKE, session, null, instructions, station -> intake(station, sheets));
		List<ScaleOrBarcodeDTO> groups = List.of(scale, barcode, intake);
		// Maps each group id to that group's station reports, keyed by
		// "instructionId|lineName|stationName", so the same station can be found across groups.
		Map<String, Map<String, ReportDTO>> stations = new LinkedHashMap<>();
		groups.forEach(g -> stations.put(g.getId(), stationReports(g)));
		// Visits each ordered pair of distinct groups, six in all. compare writes g's fields named
		// after the other group, so SCALE gets its VsBarcode and VsIntake figures, and so on.
		for (ScaleOrBarcodeDTO g : groups)
		{
			for (ScaleOrBarcodeDTO other : groups)
			{
				if (g != other)
				{
					compare(g.getSessionReport(), other.getSessionReport(), other.getId());
					// Station reports are compared only where the other group has the same key; a
					// missing key yields null, which compare ignores.
					stations.get(g.getId())
					        .forEach((station, r) -> compare(r, stations.get(other.getId())
					                                                    .get(station), other.getId()));
				}
			}
		}
		report.setScaleOrBarcode(new ArrayList<>(groups));

		// Starts from the session end and moves to any later group time; later tolerates nulls on
		// either side.
		LocalDateTime last = local(session.getEndDate());
		for (ScaleOrBarcodeDTO g : report.getScaleOrBarcode())
		{
			last = later(last, g.getSessionReport()
			                    .getLast());
		}
		report.setLast(last);
		return report;
	}

	/**
	 * One totals entry found at a station: the instruction (or block) it counts, the totals and the timesheet it came from.
	 */
	private record Entry(UUID key, Object totals, PackingStaffTimesheet sheet)
	{
	}

	/**
	 * Intake stations contribute nothing to SCALE or BARCODE. The flag picks the scale or barcode
	 * maps from both the sheets and the station.
	 */
	private static List<Entry> packout(Station<?> station, List<PackingStaffTimesheet> sheets, boolean scale)
	{
		if (station.isIntake())
		{
			return new ArrayList<>();
		}
		return entries(station, sheets, sheet -> scale ? sheet.getScaleResults() : sheet.getBarcodeResults(),
		               scale ? station.getScaleResults() : station.getBarcodeResults());
	}

	/**
	 * An intake station's totals, from its scale when it weighed anything, else from its barcodes
	 */
	private static List<Entry> intake(Station<?> station, List<PackingStaffTimesheet> sheets)
	{
		// Non-intake stations contribute nothing to INTAKE.
		if (!station.isIntake())
		{
			return new ArrayList<>();
		}
		return entries(station, sheets, sheet -> scaleElseBarcode(sheet.getScaleResults(), sheet.getBarcodeResults()),
		               scaleElseBarcode(station.getIntakeScaleResults(), station.getIntakeBarcodeResults()));
	}

	/**
	 * A null or empty scale map falls back to the barcode map, which may itself be null.
	 */
	private static Map<UUID, ?> scaleElseBarcode(Map<UUID, ?> scale, Map<UUID, ?> barcode)
	{
		return scale != null && !scale.isEmpty() ? scale : barcode;
	}

	/**
	 * The station's totals from the timesheets at the station, or from the station's own totals when no timesheet gives
	 * it any
	 */
	private static List<Entry> entries(Station<?> station, List<PackingStaffTimesheet> sheets, Function<PackingStaffTimesheet, Map<UUID, ?>> results,
	                                   Map<UUID, ?> stationTotals)
	{
		// Sheets are matched to the station by Objects.equals on station numbers, so a sheet and a
		// station both without a number also match. Station totals are used only when the sheets
		// gave no entry at all; a matching sheet with an empty map counts as giving none.
		List<Entry> entries = new ArrayList<>();
		for (PackingStaffTimesheet sheet : sheets)
		{
			Map<UUID, ?> sheetResults = results.apply(sheet);
			if (Objects.equals(sheet.getStationNumber(), station.getStationNumber()) && sheetResults != null)
			{
				sheetResults.forEach((key, totals) -> entries.add(new Entry(key, totals, sheet)));
			}
		}
		if (entries.isEmpty() && stationTotals != null)
		{
			stationTotals.forEach((key, totals) -> entries.add(new Entry(key, totals, null)));
		}
		return entries;
	}

	/**
	 * The totals of one group: per instruction (or block), per line and station. An instruction with session totals takes
	 * its counts from them, else from its stations.
	 */
	private ScaleOrBarcodeDTO group(String id, PackingSession<?> session, Map<UUID, ?> sessionTotals, Map<UUID, PackInstruction<?, ?>> instructions,
	                                Function<Station<?>, List<Entry>> source)
	{
		// Seeding with the session total keys keeps instructions that have session totals even
		// when no station reports them. Insertion order places those keys first, then new keys in
		// station order.
		Map<UUID, Sum> stationSums = new LinkedHashMap<>();
		Map<UUID, Map<UUID, SessionLineReportDTO>> lineReports = new LinkedHashMap<>();
		Map<UUID, String> names = new LinkedHashMap<>();
		if (sessionTotals != null)
		{
			sessionTotals.keySet()
			             .forEach(key -> stationSums.put(key, new Sum()));
		}
		// A null line list is read as no lines, and null lines or lines without stations are
		// skipped.
		for (SessionLine line : session.getLines() == null ? List.<SessionLine>of() : session.getLines())
		{
			if (line == null || line.getStationsMap() == null)
			{
				continue;
			}
			List<Station<?>> stations = new ArrayList<>(line.getStationsMap()
			                                                .values());
			stations.removeIf(Objects::isNull);
			// Stations are visited by station number, with unnumbered ones last, which sets the
			// order of station reports within each line.
			stations.sort(Comparator.comparing(Station::getStationNumber, Comparator.nullsLast(Integer::compareTo)));
			for (Station<?> station : stations)
			{
				// Per-station accumulators: one Sum per key, and per key the staff results by
				// staff number.
				Map<UUID, Sum> perKey = new LinkedHashMap<>();
				Map<UUID, Map<Integer, SessionStationReportDTO.StaffResult>> staff = new LinkedHashMap<>();
				for (Entry entry : source.apply(station))
				{
					if (entry.totals() == null)
					{
						continue;
					}
					// Each entry is summed into a fresh Sum first, so the same figure can be
					// merged into perKey and also stored as that sheet's timesheet result.
					Sum sum = new Sum();
					sum.add(entry.totals(), instructions.get(entry.key()), entry.sheet());
					perKey.computeIfAbsent(entry.key(), k -> new Sum())
					      .add(sum, true);
					if (entry.sheet() != null)
					{
						addStaffResult(staff.computeIfAbsent(entry.key(), k -> new LinkedHashMap<>()), entry.sheet(), sum);
					}
					// A computeIfAbsent that yields null stores nothing, so a later station whose
					// block group does hold the key can still supply the name.
					names.computeIfAbsent(entry.key(), k -> blockName(station.getBlockGroup(), k));
				}
				double stationWeight = perKey.values()
				                             .stream()
				                             .mapToDouble(s -> s.weight)
				                             .sum();
				for (Map.Entry<UUID, Sum> e : perKey.entrySet())
				{
					Sum sum = e.getValue();
					// Station waste is shared out by weight. With 30 kg of waste and keys weighing
					// 200 and 100 kg, they get 20 and 10 kg. Intake stations and stations with no
					// weight keep zero waste.
					if (!station.isIntake() && stationWeight > 0)
					{
						sum.waste = station.getTotalWasteWeight() * sum.weight / stationWeight;
					}
					SessionStationReportDTO stationReport = new SessionStationReportDTO();
					stationReport.setStationName(stationName(station));
					stationReport.setIntake(station.isIntake());
					stationReport.setStationResults(sum.toReport());
					stationReport.setSessionStaffResults(new ArrayList<>(staff.getOrDefault(e.getKey(), Map.of())
					                                                          .values()));
					// The station sum is merged with counts into the instruction's running total
					// for the group.
					stationSums.computeIfAbsent(e.getKey(), k -> new Sum())
					           .add(sum, true);
					// Builds one line report per instruction per line id; stations are appended in
					// the sorted order above.
					lineReports.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>())
					           .computeIfAbsent(line.getId(), k -> newLine(line.getName()))
					           .getStationResults()
					           .add(stationReport);
				}
			}
		}

		Sum groupSum = new Sum();
		List<PackInstructionReportDTO> perInstruction = new ArrayList<>();
		for (Map.Entry<UUID, Sum> e : stationSums.entrySet())
		{
			UUID key = e.getKey();
			PackInstruction<?, ?> pi = instructions.get(key);
			Sum sum = new Sum();
			// When session totals exist for a key, they supply the counts, and the station sums
			// are added without counts, contributing only waste, staff, last time and buckets. For
			// example, a session total of 500 units with stations summing 480 reports 500.
			Object totals = sessionTotals == null ? null : sessionTotals.get(key);
			if (totals != null)
			{
				sum.add(totals, pi, null);
				sum.add(e.getValue(), false);
			}
			else
			{
				sum.add(e.getValue(), true);
			}
			PackInstructionReportDTO piReport = new PackInstructionReportDTO();
			piReport.setId(key);
			// The name falls back first to a block name found at a station, then to the key as
			// text, and to null when the key itself is null.
			piReport.setName(pi != null ? pi.getName() : names.getOrDefault(key, key == null ? null : key.toString()));
			piReport.setFileNumber(pi != null && pi.getFileNumber() != null ? String.valueOf(pi.getFileNumber()) : null);
			piReport.setReport(sum.toReport());
			piReport.setLineReports(new ArrayList<>(lineReports.getOrDefault(key, Map.of())
			                                                   .values()));
			perInstruction.add(piReport);
			// The group total always adds counts, so it is the sum of the instruction figures
			// chosen above.
			groupSum.add(sum, true);
		}
		ScaleOrBarcodeDTO group = new ScaleOrBarcodeDTO();
		group.setId(id);
		group.setSessionReport(groupSum.toReport());
		group.setPerInstructionReports(perInstruction);
		return group;
	}

	private static void addStaffResult(Map<Integer, SessionStationReportDTO.StaffResult> staff, PackingStaffTimesheet sheet, Sum sum)
	{
		// One StaffResult per staff number, named from the first sheet seen. Every sheet then adds
		// its own timesheet entry.
		SessionStationReportDTO.StaffResult result = staff.computeIfAbsent(sheet.getStaffMemberNumber(), n -> {
			SessionStationReportDTO.StaffResult r = new SessionStationReportDTO.StaffResult();
			r.setStaffNumber(n);
			r.setStaffName(sheet.getPackingStaffName());
			r.setTimesheetEntries(new ArrayList<>());
			return r;
		});
		SessionStationReportDTO.TimesheetEntry entry = new SessionStationReportDTO.TimesheetEntry();
		entry.setId(sheet.getId());
		entry.setResults(sum.toReport());
		result.getTimesheetEntries()
		      .add(entry);
	}

	private static SessionLineReportDTO newLine(String name)
	{
		SessionLineReportDTO line = new SessionLineReportDTO();
		line.setLineName(name);
		line.setStationResults(new ArrayList<>());
		return line;
	}

	private static String stationName(Station<?> station)
	{
		if (station.getStationName() != null && !station.getStationName()
		                                                .isBlank())
		{
			return station.getStationName();
		}
		// A blank name falls back to the number padded to three digits, for example 7 becomes
		// "007"; with no number the name is "".
		return station.getStationNumber() == null ? "" : String.format("%03d", station.getStationNumber());
	}

	/**
	 * The name of the block an intake key refers to, when the station's block group holds it
	 */
	private static String blockName(BlockGroup group, UUID key)
	{
		if (group == null || key == null)
		{
			return null;
		}
		// Only the five block slots of the group are searched, in order, and the first block whose
		// id matches is used.
		for (Block block : new Block[]{group.getBlock1(), group.getBlock2(), group.getBlock3(), group.getBlock4(), group.getBlock5()})
		{
			if (block != null && key.equals(block.getId()))
			{
				// The block's name is used when it is non-blank; otherwise its block number is
				// used.
				return block.getName() != null && !block.getName()
				                                        .isBlank() ? block.getName() : block.getBlockNumber();
			}
		}
		return null;
	}

	/**
	 * A copy of the session's bonus structure, with the shed's default dashboard configuration when it names none
	 */
	private static PackingSessionBonusStructureDTO config(PackingSession<?> session, PackingShed<?> shed)
	{
		// convertValue builds a new DTO, so setting its display configuration below leaves the
		// session's bonus structure unchanged.
		PackingSessionBonusStructureDTO config = session.getBonusStructure() == null ? new PackingSessionBonusStructureDTO()
		                                                                             : mapper.convertValue(session.getBonusStructure(),
		                                                                                                   PackingSessionBonusStructureDTO.class);
		// The shed default applies only when the converted structure has no display configuration
		// of its own.
		if (config.getDisplayConfig() == null && shed != null && shed.getDefaultConfig() != null)
		{
			config.setDisplayConfig(TypeMappings.INSTANCE.toConfigDTO(shed.getDefaultConfig()));
		}
		return config;
	}

	/**
	 * The station reports of a group by instruction, line and station
	 */
	private static Map<String, ReportDTO> stationReports(ScaleOrBarcodeDTO group)
	{
		Map<String, ReportDTO> reports = new LinkedHashMap<>();
		for (PackInstructionReportDTO pi : group.getPerInstructionReports())
		{
			for (SessionLineReportDTO line : pi.getLineReports())
			{
				for (SessionStationReportDTO station : line.getStationResults())
				{
					// Reports match across groups only when instruction id, line name and station
					// name all agree.
					reports.put(pi.getId() + "|" + line.getLineName() + "|" + station.getStationName(), station.getStationResults());
				}
			}
		}
		return reports;
	}

	/**
	 * Sets the "versus" figures of a report against another group's report (when there is one), as the differences
	 */
	private static void compare(ReportDTO r, ReportDTO other, String kind)
	{
		if (other == null)
		{
			return;
		}
		Double units = difference(r.getUnits(), other.getUnits());
		Double boxes = difference(r.getBoxes(), other.getBoxes());
		Double pallets = difference(r.getPallets(), other.getPallets());
		Double weight = difference(r.getWeight(), other.getWeight());
		Double ekw = difference(r.getEkwCount(), other.getEkwCount());
		Double ekwEquivalent = difference(r.getEkwEquivalent(), other.getEkwEquivalent());
		// The kind chooses which set of six fields receives the differences; INTAKE falls to the
		// default branch.
		switch (kind)
		{
			case SCALE ->
			{
				r.setUnitsVsScale(units);
				r.setBoxesVsScale(boxes);
				r.setPalletsVsScale(pallets);
				r.setWeightVsScale(weight);
				r.setEkwCountVsScale(ekw);
				r.setEkwEquivalentVsScale(ekwEquivalent);
			}
			case BARCODE ->
			{
				r.setUnitsVsBarcode(units);
				r.setBoxesVsBarcode(boxes);
				r.setPalletsVsBarcode(pallets);
				r.setWeightVsBarcode(weight);
				r.setEkwCountVsBarcode(ekw);
				r.setEkwEquivalentVsBarcode(ekwEquivalent);
			}
			default ->
			{
				r.setUnitsVsIntake(units);
				r.setBoxesVsIntake(boxes);
				r.setPalletsVsIntake(pallets);
				r.setWeightVsIntake(weight);
				r.setEkwCountVsIntake(ekw);
				r.setEkwEquivalentVsIntake(ekwEquivalent);
			}
		}
	}

	private static Double difference(Double value, Double other)
	{
		// The result is null when either side is null; otherwise it is value minus other, so 480
		// against 500 gives -20.
		return value == null || other == null ? null : value - other;
	}

	static LocalDateTime local(OffsetDateTime time)
	{
		// Converts the instant to the server's default zone and drops the zone, keeping the same
		// moment on the local clock.
		return time == null ? null : time.atZoneSameInstant(ZoneId.systemDefault())
		                                 .toLocalDateTime();
	}

	private static LocalDateTime later(LocalDateTime a, LocalDateTime b)
	{
		// Nulls are skipped; with two equal times b is returned, which is the same moment.
		return a == null ? b : b == null || a.isAfter(b) ? a : b;
	}

	/**
	 * Running totals of one scope, with the staff counted and the totals per 15-minute bucket of the timesheets' start
	 */
	private static final class Sum
	{
		double units;
		double weight;
		double ekw;
		double ekwEquivalent;
		double target;
		double bonus;
		double waste;
		double boxes;
		double pallets;
		LocalDateTime last;
		/**
		 * A set of staff numbers, so someone with several timesheets counts once in averageEkw.
		 */
		final Set<Integer> staff = new HashSet<>();
		/**
		 * A TreeMap keeps the buckets in time order, which is the order of the timed list in
		 * toReport.
		 */
		final TreeMap<LocalDateTime, Sum> buckets = new TreeMap<>();

		void add(Object totals, PackInstruction<?, ?> pi, PackingStaffTimesheet sheet)
		{
			// Totals of neither type add no counts, but a sheet still records its staff member and
			// time.
			double addedUnits = 0;
			if (totals instanceof ScaleTotalsType st)
			{
				addedUnits = st.getUnitCount();
				target += st.getTarget();
				ekw += st.getWeighedEkwCount();
				ekwEquivalent += st.getUnitWeighedKgEkwEquivalent();
				bonus += st.getBonusEkw();
				// A null weighed weight counts as 0.
				weight += st.getTotalWeighedWeight() == null ? 0 : st.getTotalWeighedWeight();
			}
			else if (totals instanceof BarcodeTotalsType bt)
			{
				addedUnits = bt.getUnitCount();
				target += bt.getTarget();
				ekw += bt.getScannedEkwCount();
				ekwEquivalent += bt.getUnitWeighedKgEkwEquivalent();
				bonus += bt.getBonusEkw();
				weight += bt.getTotalScannedWeight() == null ? 0 : bt.getTotalScannedWeight();
			}
			units += addedUnits;
			// Boxes and pallets are left fractional; 90 units at 20 per box add 4.5 boxes. A
			// missing or non-positive divisor adds nothing.
			if (pi != null && pi.getUnitsPerBox() != null && pi.getUnitsPerBox() > 0)
			{
				boxes += addedUnits / pi.getUnitsPerBox();
			}
			if (pi != null && pi.getUnitsPerPallet() != null && pi.getUnitsPerPallet() > 0)
			{
				pallets += addedUnits / pi.getUnitsPerPallet();
			}
			if (sheet != null)
			{
				if (sheet.getStaffMemberNumber() != null)
				{
					staff.add(sheet.getStaffMemberNumber());
				}
				LocalDateTime start = local(sheet.getStartDateTime());
				// last moves to the later of the sheet's start and end whenever either is later
				// than the current value.
				last = later(last, later(start, local(sheet.getEndDateTime())));
				if (start != null)
				{
					Sum bucket = new Sum();
					bucket.add(totals, pi, null);
					// Starts are floored to the quarter hour, so 10:37:42 falls in 10:30:00. The
					// bucket is built with a null sheet, so it holds counts only and no nested
					// buckets.
					buckets.merge(start.withMinute(start.getMinute() / 15 * 15)
					                   .withSecond(0)
					                   .withNano(0), bucket, (a, b) -> a.add(b, true));
				}
			}
		}

		/**
		 * Adds another sum; without counts only its waste, staff, times and buckets
		 */
		Sum add(Sum other, boolean counts)
		{
			// Without counts, only waste, staff, last time and buckets are merged; add(Object)
			// never sets waste, so only station shares carry it.
			if (counts)
			{
				units += other.units;
				weight += other.weight;
				ekw += other.ekw;
				ekwEquivalent += other.ekwEquivalent;
				target += other.target;
				bonus += other.bonus;
				boxes += other.boxes;
				pallets += other.pallets;
			}
			waste += other.waste;
			staff.addAll(other.staff);
			last = later(last, other.last);
			// Buckets are added into new or existing Sums rather than reusing the other Sum's
			// bucket objects.
			other.buckets.forEach((time, bucket) -> buckets.computeIfAbsent(time, t -> new Sum())
			                                              .add(bucket, true));
			return this;
		}

		ReportDTO toReport()
		{
			ReportDTO r = new ReportDTO();
			r.setCount(units);
			r.setUnits(units);
			r.setBoxes(boxes);
			r.setPallets(pallets);
			r.setWeight(weight);
			r.setEkwCount(ekw);
			r.setEkwEquivalent(ekwEquivalent);
			r.setTargetEkw(target);
			r.setPackedBonusEkw(bonus);
			// Bonus EKW is subtracted and the result floored at zero: 100 EKW with 30 bonus gives
			// 70.
			r.setPackedUnderTargetEkw(Math.max(0, ekw - bonus));
			// Null when no staff were counted; 120 EKW over 3 staff gives 40.
			r.setAverageEkw(staff.isEmpty() ? null : ekw / staff.size());
			r.setWasteKg(waste);
			// Waste is converted at the scope's EKW per kilogram: 10 kg of waste with 100 EKW over
			// 500 kg gives 2.
			r.setWasteAsEkw(weight > 0 ? waste * ekw / weight : 0);
			// Waste as a share of everything weighed: 10 kg of waste against 490 kg packed gives
			// 2%.
			r.setWastePercentageVsScale(weight + waste > 0 ? waste * 100.0 / (weight + waste) : 0);
			r.setLast(last);
			List<TimeReportDTO> timed = new ArrayList<>();
			// Each bucket reports through the same toReport, so a time entry carries the full set
			// of figures for its quarter hour.
			buckets.forEach((time, bucket) -> {
				TimeReportDTO t = new TimeReportDTO();
				t.setDate(time);
				t.setTimeResult(bucket.toReport());
				timed.add(t);
			});
			r.setTimed(timed);
			return r;
		}
	}
}
