/*
 * Builds chart data for one packing session from the caller's websocket message. The message
 * supplies the session id and the scale-or-barcode mode. A single transaction then resolves the
 * enterprise, the grader system and its token, the farm, the packing shed, the dashboard config
 * for the monitor slide named in the URL, and the session itself, and stores the config and
 * session in a PreData. If anything in that chain fails, the result is an empty PreData, and the
 * session is then looked up in the cache. Colours, flags, station filtering, averages, axis bounds
 * and one row per station are finally packed into a DrillableSessionResult.
 */
package za.co.seltavia.web.assist.pages.tables.season;

import com.guicedee.activitymaster.fsdm.client.services.IActivityMasterService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.client.IGuiceContext;
import com.jwebmp.core.base.ajax.AjaxCall;

import io.smallrye.mutiny.Uni;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.client.dashboards.DashboardConfig;
import za.co.uweassist.client.graders.Monitor;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.server.PackingSessionService;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

/**
 * Holds no state, and every service is looked up from the Guice context on each call to build.
 */
public class SeasonScaleCurrentCombinationGraphDataBuilder implements IUWESystem
{
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Uni<DrillableSessionResult> build(AjaxCall<?> caller)
	{
		// Extract session id from current WS message
		UWEServerMessage msg = UweAssistApplication.getWebSocketMessage(caller);
		// When sid is null, both the session lookup and the cache fallback are skipped, so the
		// result has no rows.
		UUID sid = msg.getPackingSessionId();
		// Detect scale vs barcode mode from the sessionstorage payload, where the app keeps scaleOrBarcode
		boolean isBarcode = false;
		// A malformed sessionstorage payload is ignored and the chart stays in scale mode.
		try
		{
			Object sessionStorage = msg.getData() == null ? null : msg.getData().get("sessionstorage");
			if (sessionStorage instanceof Map<?, ?> sessionStorageMap)
			{
				Object scaleOrBarcode = sessionStorageMap.get("scaleOrBarcode");
				if (scaleOrBarcode != null)
				{
					String scaleOrBarcodeText = String.valueOf(scaleOrBarcode);
					// A value such as "Barcode" or "BAR" selects barcode mode, and any other
					// value, including "scale", leaves scale mode on.
					isBarcode = "barcode".equalsIgnoreCase(scaleOrBarcodeText) || "bar".equalsIgnoreCase(scaleOrBarcodeText);
				}
			}
		}
		catch (Throwable ignored) {}
		UUID finalSid = sid;
		final boolean finalIsBarcode = isBarcode;

		Mutiny.SessionFactory mutiny = IGuiceContext.get(Mutiny.SessionFactory.class);
		IEnterpriseService<?> enterpriseService = IGuiceContext.get(IEnterpriseService.class);
		IFarmService<?> farmService = IGuiceContext.get(IFarmService.class);
		IPackingSessionService<?> packingSessionService = IGuiceContext.get(IPackingSessionService.class);

		// Each lookup needs the one before it: the enterprise gives the system, the system gives
		// the token, and the farm lookup needs both.
		Uni<PreData> pre = mutiny.withTransaction(session ->
				enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
						.chain(enterprise -> IActivityMasterService.getISystem(session, "GraderSystem", enterprise)
								.chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", enterprise)
										.chain(identityToken -> {
											UUID farmId = msg.getFarmId();
											// The farm id comes from the message or, failing that,
											// the system default. With neither, the PreData is
											// empty, so the result uses default colours and has no
											// rows.
											if (farmId == null) farmId = IUWESystem.getSystemFarmIdStatic();
											if (farmId == null) return Uni.createFrom().item(new PreData(null, null));
											UUID finalFarmId = farmId;
											return farmService.getFarm(session, finalFarmId, system, identityToken)
													.chain(farm -> {
														UUID psid = msg.getPackshedId();
														PackingShed<?> unit = null;
														// The packshed id comes from the message or else the
														// system default, and unit stays null when the farm
														// is null.
														if (farm != null && psid != null) unit = farm.getPackingShed(psid);
														else if (farm != null) unit = farm.getPackingShed(IUWESystem.getSystemPackingShedIdStatic());
														// Resolve slideshow from URL pathname: /monitor/{monitorNumber}/{slideNumber}
														DashboardConfig cfg = null;
														try
														{
															Object urlObj = msg.getData() == null ? null : msg.getData().get("url");
															if (urlObj instanceof Map<?, ?> urlMap)
															{
																Object pathname = urlMap.get("pathname");
																if (pathname != null)
																{
																	String path = String.valueOf(pathname);
																	if (path.startsWith("/monitor"))
																	{
																		// For "/monitor/2/1" the split gives ["", "monitor",
																		// "2", "1"], which selects monitor 2 and slide 1.
																		// Plain "/monitor" gives monitor 0 and slide 0. A
																		// non-numeric segment throws, the catch below
																		// swallows it, and cfg stays null.
																		String[] parts = path.split("/");
																		// ["", "monitor", monitorNumber, slideNumber]
																		int monitorNumber = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
																		int slideNum = parts.length >= 4 && parts[3] != null && !parts[3].isEmpty() ? Integer.parseInt(parts[3]) : 0;
																		if (unit != null)
																		{
																			Monitor monitor = unit.getMonitor(monitorNumber);
																			if (monitor != null)
																			{
																				List<DashboardConfig> slideshow = new ArrayList<>(monitor.getSlideshow());
																				if (!slideshow.isEmpty())
																				{
																					// The slide index is clamped, so slide 7 on a
																					// three-slide show picks index 2 and a negative
																					// slide picks index 0.
																					if (slideNum < 0) slideNum = 0;
																					if (slideNum >= slideshow.size()) slideNum = slideshow.size() - 1;
																					cfg = slideshow.get(slideNum);
																				}
																			}
																		}
																	}
																}
															}
														}
														catch (Throwable ignored) {}
														// Fallback to default config from unit
														if (cfg == null && unit != null)
														{
															// The unit's default config applies when no slide
															// was resolved from the URL.
															try { cfg = unit.getDefaultConfig(); } catch (Throwable ignored) {}
														}
														final DashboardConfig cfgFinal = cfg;
														if (sid != null)
														{
															return packingSessionService.getSession(session, sid)
																	.onItem().transform(ps -> new PreData(cfgFinal, ps));
														}
														return Uni.createFrom().item(new PreData(cfgFinal, null));
													});
										})))
		).onFailure().recoverWithItem(() -> new PreData(null, null));

		return pre.onItem().transform(preData -> {
			PackingSession<?> found = preData.session;
			if (found == null && finalSid != null)
			{
				// Falls back to the cached session when the transaction returned none.
				try { found = (PackingSession) PackingSessionService.getCachedSession(finalSid).orElse(null); } catch (Throwable ignoreCache) {}
			}

			DashboardConfig cfg = preData.cfg;
			// Apply colors from config or defaults
			String packedColour = cfg != null && cfg.getPackedColour() != null ? cfg.getPackedColour() : "#3b82f6"; // blue
			// Each border colour defaults to its fill colour when the config leaves it unset.
			String packedBorder = cfg != null && cfg.getPackedBorderColour() != null ? cfg.getPackedBorderColour() : packedColour;
			String bonusColour = cfg != null && cfg.getBonusColour() != null ? cfg.getBonusColour() : "#f59e0b"; // amber
			String bonusBorder = cfg != null && cfg.getBonusBorderColour() != null ? cfg.getBonusBorderColour() : bonusColour;
			String targetLine = cfg != null && cfg.getTargetLineColour() != null ? cfg.getTargetLineColour() : "#7c3aed"; // purple
			String wasteColour = cfg != null && cfg.getWasteColour() != null ? cfg.getWasteColour() : "#cc3333"; // red
			String wasteBorder = cfg != null && cfg.getWasteBorderColour() != null ? cfg.getWasteBorderColour() : wasteColour;

			// Show waste flags
			boolean showWaste = true;
			// Waste is shown unless a config explicitly turns it off, and the legend is shown
			// unless a config disables it.
			if (cfg != null && cfg.getShowWaste() != null) showWaste = cfg.getShowWaste();
			boolean showLegend = cfg == null || cfg.isShowLegend();

			// Build rows and compute axis scale and averages
			List<Map<String, Object>> rows = new ArrayList<>();
			double avgWasteVal = 0;
			double avgEkwVal = 0;
			double wasteEnabledStations = 0;
			double enabledStations = 0;
			double yMax = 0.0;
			double minWasteNeg = 0.0;
			boolean wasteAsEkw = false;
			boolean showAverageEkw = false;
			boolean showAverageWaste = false;
			if (found != null)
			{
				// Bonus structure flags
				PackingSessionBonusStructureDTO bonusStructure = found.getBonusStructure();
				// All three flags stay false when the session has no bonus structure.
				wasteAsEkw = bonusStructure != null && bonusStructure.isWasteAsEKW();
				showAverageEkw = bonusStructure != null && bonusStructure.isShowAverageEkw();
				showAverageWaste = bonusStructure != null && bonusStructure.isShowWasteAverageLine();

				// Order stations by StationNumber and apply slideshow start/end station range
				List<Station<?>> stationsEnabled = new ArrayList<>(found.getStationsEnabled());
				if (cfg != null)
				{
					try
					{
						int sStart = cfg.getStartStation();
						int sEnd = cfg.getEndStation();
						// The station range is inclusive, so start 3 and end 6 keep stations 3
						// through 6, and stations with no number are dropped. Any exception while
						// reading the range leaves the list unfiltered.
						stationsEnabled.removeIf(st -> st.getStationNumber() == null || st.getStationNumber() < sStart || st.getStationNumber() > sEnd);
					}
					catch (Throwable ignored) {}
				}
				// Stations whose number is null can remain only when there is no config, and they
				// sort last.
				stationsEnabled.sort(Comparator.comparing(Station::getStationNumber, Comparator.nullsLast(Integer::compareTo)));
				
				// Compute averages
				for (Station<?> st : stationsEnabled)
				{
					// Uses scanned EKW in barcode mode and weighed EKW in scale mode, and yMax
					// starts from these values.
					double packVal = finalIsBarcode ? st.getScannedEkwCount() : st.getWeighedEkwCount();
					yMax = Math.max(yMax, packVal);
					// Only stations with a positive total weight count toward the average, which
					// uses total EKW counts. For example, totals of 10 and 20 on two weighed
					// stations plus a third with no weight give an average of 15.
					boolean countedPacked = finalIsBarcode ? (st.getBarcodeTotalKg() > 0) : (st.getTotalWeighedWeight() > 0);
					if (countedPacked)
					{
						avgEkwVal += finalIsBarcode ? st.getBarcodeTotalEkwCount() : st.getScaleTotalEkwCount();
						enabledStations++;
					}
					if (showWaste)
					{
						double wv = st.getTotalWasteWeight();
						if (wv > 0)
						{
							wasteEnabledStations++;
						}
						if (wasteAsEkw)
						{
							// Waste is converted to EKW by dividing by the target reach EKW, or by
							// 4.5 when that is absent or not positive, so 9 kg becomes 2 EKW.
							double div = bonusStructure != null && bonusStructure.getTargetReachEKW() > 0 ? bonusStructure.getTargetReachEKW() : 4.5;
							wv = wv / div;
						}
						// Waste from every station is summed, but only stations with waste above 0
						// count as divisors. For example, wastes of 3, 0 and 5 average 8 / 2 = 4,
						// which then becomes -4.
						avgWasteVal += wv;
					}
				}
				
				// Average EKW over the stations that have packed weight
				avgEkwVal = enabledStations > 0 ? (avgEkwVal / enabledStations) : 0;
				
				// Average waste over the stations that have waste
				if (showWaste)
				{
					avgWasteVal = wasteEnabledStations > 0 ? (avgWasteVal / wasteEnabledStations) : 0;
					// The average is made negative so that it plots below zero together with the
					// waste bars.
					if (avgWasteVal > 0) avgWasteVal = -avgWasteVal; // negative to show on left
				}

				// Build rows with the same order
				for (Station<?> t : stationsEnabled)
				{
					String name = t.getStationName();
					double packed = finalIsBarcode ? t.getScannedEkwCount() : t.getWeighedEkwCount();
					double target = t.getTargetEkw();
					// Packed EKW is split at the target: packed 12 with target 10 gives a base of
					// 10 and a bonus of 2, while packed 8 gives a base of 8 and a bonus of 0.
					double packedTowardsTarget = Math.min(packed, target);
					double packedOverTarget = Math.max(0, packed - target);


					double wasteVal = 0.0;
					if (showWaste)
					{
						double wasteRaw = t.getTotalWasteWeight();
						if (wasteAsEkw)
						{
							// Uses the same divisor as the averaging loop, so row waste values and
							// the average share the same unit.
							double div = found.getBonusStructure() != null && found.getBonusStructure().getTargetReachEKW() > 0 ? found.getBonusStructure().getTargetReachEKW() : 4.5;
							wasteRaw = wasteRaw / div;
						}
						// Positive waste becomes negative, and zero stays zero.
						wasteVal = wasteRaw > 0 ? -wasteRaw : wasteRaw;
					}
					
					// Key order follows insertion order, and both averages are copied into every
					// row.
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("station", name);
					if (showWaste) m.put("wasteVal", wasteVal);
					m.put("packedBase", packedTowardsTarget);
					m.put("packedBonus", packedOverTarget);
					if (showWaste) m.put("avgWaste", avgWasteVal);
					m.put("avgEkw", avgEkwVal);
					m.put("targetEkw", target);
					m.put("zero", 0);
					rows.add(m);
					// yMax ends as the largest packed or target value. minWasteNeg ends as the
					// most negative waste, so wastes of -2 and -4 give -4.
					yMax = Math.max(yMax, packed);
					yMax = Math.max(yMax, target);
					if (showWaste) minWasteNeg = Math.min(minWasteNeg, wasteVal);
				}
			}

			// With no session found, the rows are empty and yMax and minWasteNeg are both 0.
			return new DrillableSessionResult(rows, showWaste, showAverageEkw, showAverageWaste, wasteAsEkw, showLegend, yMax, minWasteNeg,
					packedColour, packedBorder, bonusColour, bonusBorder, targetLine, wasteColour, wasteBorder);
		});
	}
}
