/*
 * Turns a packing session into the DTOs the web layer returns: the full session view and the
 * shorter entry a shed's session list holds. Both go through status, toLines and toResults, so a
 * change to any of those shows in both. toLines flattens each line's station map into a list
 * sorted by station number. toResults first adds up figures per station, then lets the session's
 * per-instruction totals replace the matching sums. The class has no fields that change, only
 * constants and the shared INSTANCE.
 */
package za.co.uweassist.server;

import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;
import za.co.uweassist.web.dto.PackingSessionStationDTO;
import za.co.uweassist.web.dto.session.PackingSessionCompletedStepsDTO;
import za.co.uweassist.web.dto.session.PackingSessionDTO;
import za.co.uweassist.web.dto.session.PackingSessionLineDTO;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;
import za.co.uweassist.web.dto.session.ResultsImpl;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Mappings from packing sessions to their DTOs: the session with its lines, its status, set-up steps and totals
 */
public class TypeMappings
{
	/**
	 * Shared instance; the class keeps no changing state, so callers can use this one freely.
	 */
	public static final TypeMappings INSTANCE = new TypeMappings();

	/**
	 * The three values status returns; toMetaData compares against FINALIZED by value to set the
	 * finalized flag.
	 */
	public static final String PLANNED = "PackingSessionPlanned";
	public static final String STARTED = "PackingSessionStarted";
	public static final String FINALIZED = "PackingSessionFinalized";

	public PackingSessionDTO toPackingSessionDTO(PackingSession<?> session)
	{
		// A null session maps to a null DTO, but toMetaData and status read the session straight
		// away and need it to be non-null.
		if (session == null)
		{
			return null;
		}
		PackingSessionDTO dto = new PackingSessionDTO();
		dto.setId(session.getId());
		dto.setPackingSessionName(session.getName());
		dto.setStatus(status(session));
		dto.setLines(toLines(session));
		dto.setBonusStructure(session.getBonusStructure());
		// toResults loops over getStationsEnabled without a null check, so the enabled station
		// list must not be null here.
		dto.setResults(toResults(session));
		return dto;
	}

	/**
	 * The entry a packing shed's session list holds for the session
	 */
	public PackingSessionMetaDataDTO toMetaData(PackingSession<?> session)
	{
		PackingSessionMetaDataDTO dto = new PackingSessionMetaDataDTO();
		dto.setPackingSessionId(session.getId());
		dto.setPackingSessionName(session.getName());
		dto.setReportName(session.getReportName());
		// The season comes from the planning date, or from the start date when there is no
		// planning date; with neither date the season is null.
		OffsetDateTime seasonDate = session.getPlanningDate() != null ? session.getPlanningDate() : session.getStartDate();
		dto.setPackingSessionSeason(seasonDate == null ? null : seasonDate.getYear());
		dto.setPackingSessionPlanningDate(session.getPlanningDate());
		dto.setPackingSessionStartDate(session.getStartDate());
		dto.setStatus(status(session));
		// Derived from the status string, so the flag always agrees with status's end-date rule.
		dto.setFinalized(FINALIZED.equals(dto.getStatus()));
		PackingSessionCompletedStepsDTO steps = new PackingSessionCompletedStepsDTO();
		// Must be non-null; an empty list marks the groups step as not done.
		List<Station<?>> enabled = session.getStationsEnabled();
		steps.setDoneLines(session.getLines() != null && !session.getLines()
		                                                         .isEmpty());
		// The isEmpty check is needed because allMatch on an empty stream is true. Intake stations
		// need no block group; every other enabled station does.
		steps.setDoneGroups(!enabled.isEmpty() && enabled.stream()
		                                                 .allMatch(s -> s.isIntake() || s.getBlockGroup() != null));
		steps.setDonePackshed(session.getPackshedId() != null);
		dto.setSteps(steps);
		dto.setResults(toResults(session));
		dto.setLines(toLines(session));
		return dto;
	}

	/**
	 * Finalized once it has an end date, started once it has a start date, else planned
	 */
	public String status(PackingSession<?> session)
	{
		// The end date is checked first, so a session with an end date is finalized whether or not
		// it has a start date.
		return session.getEndDate() != null ? FINALIZED : session.getStartDate() != null ? STARTED : PLANNED;
	}

	private List<PackingSessionLineDTO> toLines(PackingSession<?> session)
	{
		List<PackingSessionLineDTO> lines = new ArrayList<>();
		// A null line list counts as empty, and null lines are skipped, so there is one DTO per
		// non-null line, in list order.
		for (SessionLine line : session.getLines() == null ? List.<SessionLine>of() : session.getLines())
		{
			if (line == null)
			{
				continue;
			}
			PackingSessionLineDTO dto = new PackingSessionLineDTO();
			dto.setId(line.getId());
			dto.setName(line.getName());
			List<PackingSessionStationDTO> stations = new ArrayList<>();
			// The map values are copied into a new list so that removeIf and sort change only the
			// copy, never the line's map.
			List<Station<?>> sorted = new ArrayList<>(line.getStationsMap() == null ? List.of() : line.getStationsMap()
			                                                                                          .values());
			sorted.removeIf(Objects::isNull);
			// Stations with no number go last. For example, numbers 3, null, 1 sort to 1, 3, null.
			// List.sort is stable, so stations without a number keep their map order.
			sorted.sort(Comparator.comparing(Station::getStationNumber, Comparator.nullsLast(Integer::compareTo)));
			for (Station<?> station : sorted)
			{
				PackingSessionStationDTO s = new PackingSessionStationDTO();
				s.setStationNumber(station.getStationNumber());
				// The grader number is set from the station number, so the two fields always hold
				// the same value.
				s.setGraderNumber(station.getStationNumber());
				// Zero-padded to at least three digits: 7 gives "007" and 42 gives "042", while
				// 1234 stays "1234". A null number gives a null short name.
				s.setStationShortName(station.getStationNumber() == null ? null : String.format("%03d", station.getStationNumber()));
				s.setStationFullName(station.getStationName());
				stations.add(s);
			}
			dto.setStations(stations);
			lines.add(dto);
		}
		return lines;
	}

	/**
	 * The session's totals: from its totals per instruction where it has them, else from its stations. The weight
	 * percentages are of the weight the intake stations took in.
	 */
	public ResultsImpl toResults(PackingSession<?> session)
	{
		// All sums start at zero, so a session with no enabled stations and no totals maps to
		// zeros and null percentages.
		double target = 0;
		double weighedEkw = 0;
		double weighed = 0;
		double scannedEkw = 0;
		double scanned = 0;
		double waste = 0;
		double intake = 0;
		for (Station<?> station : session.getStationsEnabled())
		{
			if (station.isIntake())
			{
				intake += intakeWeight(station);
				// The skip keeps an intake station's own target, counts and weights out of the
				// sums; it adds only to intake.
				continue;
			}
			target += station.getTargetEkw();
			weighedEkw += station.getWeighedEkwCount();
			weighed += station.getTotalWeighedWeight();
			scannedEkw += station.getScannedEkwCount();
			scanned += station.getBarcodeTotalKg();
			waste += station.getTotalWasteWeight();
		}
		// Non-empty scale totals replace the station sums for target, weighed count and weighed
		// weight. For example, stations weighing 900 kg against totals of 950 kg report 950. Waste
		// always comes from the stations.
		Map<?, ScaleTotalsType> scale = session.getScaleResults();
		if (scale != null && !scale.isEmpty())
		{
			target = sum(scale, ScaleTotalsType::getTarget);
			weighedEkw = sum(scale, ScaleTotalsType::getWeighedEkwCount);
			weighed = sum(scale, ScaleTotalsType::getTotalWeighedWeight);
		}
		// Non-empty barcode totals likewise replace the scanned count and scanned weight summed
		// from the stations.
		Map<?, BarcodeTotalsType> barcode = session.getBarcodeResults();
		if (barcode != null && !barcode.isEmpty())
		{
			scannedEkw = sum(barcode, BarcodeTotalsType::getScannedEkwCount);
			scanned = sum(barcode, BarcodeTotalsType::getTotalScannedWeight);
		}
		ResultsImpl results = new ResultsImpl();
		results.setTarget(target);
		results.setWeighedEkwCount(weighedEkw);
		results.setScannedEkwCount(scannedEkw);
		results.setTotalWeighedWeight(weighed);
		results.setTotalScannedWeight(scanned);
		results.setTotalWasteWeight(waste);
		// Null when there is no intake weight, which avoids dividing by zero. For example, 450 kg
		// weighed of 500 kg intake gives 90.0. The result can exceed 100 when more is weighed than
		// was taken in.
		results.setWeightPercentageScale(intake > 0 ? weighed * 100.0 / intake : null);
		results.setWeightPercentageBarcode(intake > 0 ? scanned * 100.0 / intake : null);
		return results;
	}

	/**
	 * Uses the station's intake scale totals when it has any, else its barcode totals. Since sum
	 * gives 0 for a null map, a station with neither counts as 0.
	 */
	private static double intakeWeight(Station<?> station)
	{
		if (station.getIntakeScaleResults() != null && !station.getIntakeScaleResults()
		                                                       .isEmpty())
		{
			return sum(station.getIntakeScaleResults(), ScaleTotalsType::getTotalWeighedWeight);
		}
		return sum(station.getIntakeBarcodeResults(), BarcodeTotalsType::getTotalScannedWeight);
	}

	/**
	 * The sum of a value over the totals, skipping missing totals and values
	 */
	private static <T> double sum(Map<?, T> totals, Function<T, ? extends Number> value)
	{
		// A null or empty map gives 0, and null totals and null values are skipped. For example,
		// the values 2, null and 3.5 sum to 5.5.
		return totals == null ? 0 : totals.values()
		                                  .stream()
		                                  .filter(Objects::nonNull)
		                                  .map(value)
		                                  .filter(Objects::nonNull)
		                                  .mapToDouble(Number::doubleValue)
		                                  .sum();
	}
}
