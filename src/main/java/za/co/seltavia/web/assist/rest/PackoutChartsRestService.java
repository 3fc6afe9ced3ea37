/*
 * Serves a JSON list of per-station packout rows for one packing session. The GET handler resolves
 * the configured farm and packing shed, loads the session and its staff timesheets, and maps them
 * to a SessionReportDTO. buildRows then sums packed, bonus, waste and target figures per
 * normalized station label for the chosen category, adds a moving target scaled by elapsed shift
 * time when hourly tracking is on, and sorts and trims the rows by mode. A missing configuration,
 * farm, shed or session, or a malformed session id, yields an empty list instead of an error.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.server.ReportMappings;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.server.services.IStaffTimesheetService;
import za.co.uweassist.web.dto.reports.SessionReportDTO;

/**
 * REST endpoints for Packout charts.
 * Aggregates per-station results for a given packing session and category (SCALE/BARCODE).
 */
@Path("rest")
@Produces("application/json")
@Tag(name = "Packout Charts", description = "Packout chart data endpoints")
@Log4j2
public class PackoutChartsRestService implements IUWESystem
{
	@Inject
	private Mutiny.SessionFactory sessionFactory;

	@Inject
	private IFarmService<?> farmService;

	@Inject
	private IPackingSessionService<?> packingSessionService;

	@Inject
	private IStaffTimesheetService<?> staffTimesheetService;

	/**
	 * Row shape returned to the client; movingTarget stays null when hourly tracking is off or the
	 * station's effective target is zero.
	 */
	public static final class PackoutRow
	{
		public String name;
		public double packed;
		public double bonus;
		public double waste;
		public Double movingTarget;
	}

	@GET
	@Path("packout-rows")
	public Uni<List<PackoutRow>> getPackoutRows(@QueryParam("sessionId") @NotNull String sessionId,
	                                            @QueryParam("type") String type,
	                                            @QueryParam("mode") String mode,
	                                            @QueryParam("take") @DefaultValue("5") int take,
	                                            @QueryParam("startStation") Integer startStation,
	                                            @QueryParam("endStation") Integer endStation)
	{
		var farmId = getSystemFarmId();
		var packingShedId = getSystemPackingShedId();
		if (farmId == null || packingShedId == null)
		{
			log.warn("System farm or packing shed not configured");
			return Uni.createFrom().item(List.of());
		}
		final String wantedType = normalizeType(type);
		// Unrecognised modes are not rejected here; the switch in buildRows treats anything other
		// than "bottom" or "all" as "top".
		final String wantedMode = mode == null ? "top" : mode.trim().toLowerCase(Locale.ROOT);

		return sessionFactory.withSession(session ->
			farmService.getFarm(session, farmId, null).chain(farm ->
			{
				if (farm == null)
				{
					log.warn("Could not resolve farm {} for packout rows", farmId);
					return Uni.createFrom().<List<PackoutRow>>item(List.of());
				}
				PackingShed<?> shed = farm.getPackingShed(packingShedId);
				if (shed == null)
				{
					log.warn("Could not resolve packing shed {} for farm {}", packingShedId, farmId);
					return Uni.createFrom().<List<PackoutRow>>item(List.of());
				}
				List<PackInstruction> basePackInstructions = new ArrayList<>(farm.getAllPackInstructions());
				UUID sid;
				// The id is parsed only after the farm lookup, so a malformed id still costs one
				// farm load before the empty list is returned.
				try { sid = UUID.fromString(sessionId); } catch (Exception e) {
					log.warn("Invalid sessionId provided: {}", sessionId);
					return Uni.createFrom().<List<PackoutRow>>item(List.of());
				}
				// A null report means the packing session was not found and becomes an empty list.
				return buildSessionReport(session, sid, shed, basePackInstructions)
					.onItem().transform(sr ->
					{
						if (sr == null)
						{
							return List.<PackoutRow>of();
						}
						return buildRows(sr, wantedType, wantedMode, take, startStation, endStation);
					});
			}));
	}

	/**
	 * Matches by prefix after upper-casing, so " barcodes " becomes BARCODE, while null, "weight"
	 * or any other text falls back to SCALE.
	 */
	private static String normalizeType(String raw)
	{
		String t = raw == null ? "SCALE" : raw.trim();
		t = t.toUpperCase(Locale.ROOT);
		if (t.startsWith("BAR")) return "BARCODE";
		if (t.startsWith("SCA")) return "SCALE";
		return "SCALE";
	}

	private List<PackoutRow> buildRows(SessionReportDTO session,
	                                   String type,
	                                   String mode,
	                                   int take,
	                                   Integer startStation,
	                                   Integer endStation)
	{
		if (session == null)
		{
			return List.of();
		}

		// Determine target baseline and moving target via session config (if available)
		var cfg = session.getConfig();
		// intValue drops any fraction and negatives clamp to zero; this baseline is used only for
		// stations whose summed target is zero or less.
		double baseTarget = (cfg != null && cfg.getNumberOfUnitsOfTargetReachEKW() != null)
			? Math.max(0, cfg.getNumberOfUnitsOfTargetReachEKW().intValue())
			: 0.0;
		boolean trackByHour = cfg != null && Boolean.TRUE.equals(cfg.getTrackProgressByHour());
		double shiftDuration = (cfg != null && cfg.getShiftDuration() != null)
			? cfg.getShiftDuration().intValue() : 0.0;
		// Stays 1.0, meaning the full target, when tracking is off, no start time exists, the
		// shift duration is zero, or the calculation throws.
		double movingRatio = 1.0;
		try
		{
			if (trackByHour && shiftDuration > 0 && session.getSessionStartTime() != null)
			{
				var start = session.getSessionStartTime();
				long elapsedMs = Duration.between(start, java.time.LocalDateTime.now()).toMillis();
				// Shift hours become milliseconds; with an 8-hour shift totalMs is 28,800,000, and
				// 2 hours elapsed gives a ratio of 0.25, while a start time in the future clamps
				// to 0.
				long totalMs = Math.round(shiftDuration * 3600_000d);
				if (totalMs > 0)
				{
					movingRatio = Math.min(Math.max(((double) elapsedMs) / (double) totalMs, 0d), 1d);
				}
			}
		}
		catch (Throwable ignored) {}
		// Effectively final copy so the row-building lambda can capture it.
		double movingRatioFinal = movingRatio;

		// Aggregate by station number (e.g., 001, 010, ...), excluding intake rows.
		Map<String, Agg> byStation = new HashMap<>();

		var groups = session.getScaleOrBarcode();
		if (groups != null)
		{
			for (var g : groups)
			{
				if (g == null || g.getId() == null)
				{
					continue;
				}
				String gid = g.getId().toUpperCase(Locale.ROOT);
				// Case-insensitive match on the category or its plural, so a group id of "Scales"
				// is counted for SCALE.
				if (!(gid.equals(type) || gid.equals(type + "S")))
				{
					continue;
				}
				if (g.getPerInstructionReports() == null)
				{
					continue;
				}
				for (var pir : g.getPerInstructionReports())
				{
					if (pir == null || pir.getLineReports() == null)
					{
						continue;
					}
					for (var lr : pir.getLineReports())
					{
						if (lr == null || lr.getStationResults() == null)
						{
							continue;
						}
						for (var ss : lr.getStationResults())
						{
							if (ss == null || ss.isIntake())
							{
								continue;
							}
							// Labels are normalized, so "Station 7" and "7" both aggregate under
							// "007"; blank names all collapse into the "" label.
							String label = safeStationLabel(ss.getStationName());
							if (!stationInRange(label, startStation, endStation))
							{
								continue;
							}
							var r = ss.getStationResults();
							if (r == null)
							{
								continue;
							}
							// The same station seen in several instructions or lines accumulates
							// into one running total.
							var a = byStation.computeIfAbsent(label, k -> new Agg());
							a.packed += safe(r.getPackedUnderTargetEkw());
							a.bonus += safe(r.getPackedBonusEkw());
							a.waste += safe(r.getWasteAsEkw());
							a.target += safe(r.getTargetEkw());
						}
					}
				}
			}
		}

		// Build rows
		List<PackoutRow> rows = byStation.entrySet().stream().map(e ->
		{
			PackoutRow row = new PackoutRow();
			row.name = e.getKey();
			row.packed = round2(e.getValue().packed);
			row.bonus = round2(e.getValue().bonus);
			row.waste = round2(e.getValue().waste);
			// Use aggregated target if provided, else fall back to session baseline
			double t = e.getValue().target > 0 ? e.getValue().target : baseTarget;
			Double moving = (trackByHour && t > 0) ? t * movingRatioFinal : null;
			row.movingTarget = moving != null ? round2(moving) : null;
			return row;
		}).collect(Collectors.toList());

		// Sort
		Comparator<PackoutRow> byTotal = Comparator
			.comparingDouble((PackoutRow r) -> r.packed + r.bonus);
		switch (mode)
		{
			case "bottom":
				// Ascending order, so the weakest stations come first; a take of zero or less
				// keeps every row.
				rows.sort(byTotal.thenComparing(r -> r.name));
				if (take > 0 && rows.size() > take)
				{
					rows = rows.subList(0, take);
				}
				break;
			case "all":
				// full station range: sort by numeric station if possible, else lexicographic
				rows.sort(Comparator.comparing(r -> stationSortKey(r.name)));
				break;
			case "top":
			default:
				rows.sort(byTotal.reversed().thenComparing(r -> r.name));
				if (take > 0 && rows.size() > take)
				{
					rows = rows.subList(0, take);
				}
				break;
		}
		return rows;
	}

	/**
	 * Unrounded running sums for one station label; rounding happens once per field after all
	 * results are added.
	 */
	private static class Agg
	{
		double packed;
		double bonus;
		double waste;
		double target;
	}

	/**
	 * Emits null when the session is missing; otherwise a null timesheet result is replaced by an
	 * empty list, and a fresh copy of the instruction list is handed to the mapper.
	 */
	private Uni<SessionReportDTO> buildSessionReport(Mutiny.Session session,
	                                                 UUID packingSessionId,
	                                                 PackingShed<?> shed,
	                                                 List<PackInstruction> basePackInstructions)
	{
		return packingSessionService.getSession(session, packingSessionId)
			.chain(packingSession ->
			{
				if (packingSession == null)
				{
					log.warn("Could not find packing session {}", packingSessionId);
					return Uni.createFrom().<SessionReportDTO>nullItem();
				}
				return staffTimesheetService.toTimesheets(session, packingSessionId)
					.onItem().ifNull().continueWith(Collections.emptyList())
					.onItem().transform(timesheets -> ReportMappings.INSTANCE.toSessionReportDTO(
						packingSession,
						packingSessionId,
						timesheets,
						shed,
						new ArrayList<>(basePackInstructions)
					));
			});
	}

	/**
	 * Bounds are inclusive and either may be null for an open end; with start 5 and end 10, "007"
	 * passes and "012" is dropped, while labels with no number always pass.
	 */
	private static boolean stationInRange(String label, Integer start, Integer end)
	{
		if (start == null && end == null)
		{
			return true;
		}
		try
		{
			int num = tryParseStationNumber(label);
			if (num < 0)
			{
				return true;
			}
			int s = start == null ? Integer.MIN_VALUE : start;
			int e = end == null ? Integer.MAX_VALUE : end;
			return num >= s && num <= e;
		}
		catch (Throwable ignored)
		{
			return true;
		}
	}

	/**
	 * Numbered names are rewritten to three zero-padded digits, so "L-3" becomes "003"; names
	 * without digits are kept as given.
	 */
	private static String safeStationLabel(String raw)
	{
		if (raw == null || raw.isBlank())
		{
			return "";
		}
		int n = tryParseStationNumber(raw);
		if (n >= 0)
		{
			return String.format(Locale.ROOT, "%03d", n);
		}
		return raw;
	}

	/**
	 * Takes the first run of up to three digits, so "L2-S15" gives 2 and "1234" gives 123; text
	 * with no digit gives -1.
	 */
	private static int tryParseStationNumber(String s)
	{
		try
		{
			String str = (s == null ? "" : s).trim();
			Matcher m = Pattern.compile("(\\d{1,3})").matcher(str);
			if (m.find())
			{
				return Integer.parseInt(m.group(1));
			}
			return Integer.parseInt(str);
		}
		catch (Exception ignore)
		{
			return -1;
		}
	}

	private static String stationSortKey(String name)
	{
		int n = tryParseStationNumber(name);
		if (n >= 0)
		{
			return String.format(Locale.ROOT, "%03d", n);
		}
		return name == null ? "" : name;
	}

	/**
	 * Null figures count as zero in the sums.
	 */
	private static double safe(Double v)
	{
		return v == null ? 0.0 : v.doubleValue();
	}

	private static double round2(double v)
	{
		// Rounds to two decimals, for example 3.14159 becomes 314.159, then 314, then 3.14.
		return Math.round(v * 100.0) / 100.0;
	}
}
