/*
 * Renders a 380px chart container holding the season combination graph above the season grid, with
 * generated TypeScript that keeps ag-charts options in step with the session report from
 * SessionReportDTOProvider. Init first drops any earlier onUpdate subscription. It rebuilds
 * seasonCurrentChartOpts only when the report's signature differs from the stored one, and repeats
 * that check on each true emission; destroy unsubscribes. The signature is the report's JSON text,
 * or its sessionId or sessionName if stringifying fails. seasonCurrentChartOptions maps
 * __seasonCurrentData's rows to bar and line series, with palette fills in series order and a y
 * axis from -max(10, yMax × 0.2) to yMax. yMax is the larger of the target and the top station
 * total plus 20.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.tables.season.SeasonCurrentGrid;
import za.co.seltavia.web.assist.pages.tables.season.SeasonScaleCurrentCombinationGraph;
import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;

@NgComponent("uwe-assist-season-current-content")
@NgImportReference(value = "AgCharts", reference = "ag-charts-angular")
@NgImportModule("AgCharts")
@NgComponentReference(SessionReportDTOProvider.class)
@NgField(value = "public seasonCurrentChartOpts: any = null;")
@NgField(value = "private seasonChartSub: any;")
@NgField(value = "private _seasonChartSig: string | null = null;")
@NgOnInit("""
        try { if (this.seasonChartSub) { this.seasonChartSub.unsubscribe(); } } catch {}
        try {
            const sr: any = (this as any)?.sessionReportProvider?.sessionReport;
            const sig = this.__seasonChartSig(sr);
            if (sig !== this._seasonChartSig) {
                this.seasonCurrentChartOpts = this.seasonCurrentChartOptions();
                this._seasonChartSig = sig;
            }
        } catch {}
        try {
            this.seasonChartSub = (this as any)?.sessionReportProvider?.onUpdate?.subscribe((ok: boolean) => {
                try {
                    if (ok === true) {
                        const sr: any = (this as any)?.sessionReportProvider?.sessionReport;
                        const sig = this.__seasonChartSig(sr);
                        if (sig !== this._seasonChartSig) {
                            this.seasonCurrentChartOpts = this.seasonCurrentChartOptions();
                            this._seasonChartSig = sig;
                        }
                    }
                } catch {}
            });
        } catch {}
        """)
@NgOnDestroy("    try { if (this.seasonChartSub) { this.seasonChartSub.unsubscribe(); } } catch {}\n")
@NgMethod("""
            private __seasonChartSig(sr: any): string {
        try {
            return JSON.stringify(sr || {});
        } catch {
            try { return String(sr?.sessionId ?? sr?.sessionName ?? ''); } catch { return 'x'; }
        }
            }
            """)
@NgMethod("""
            public __seasonCurrentData(): any {
                try {
                    const sr: any = (this as any)?.sessionReportProvider?.sessionReport;
                    if (!sr) { return { data: [], colors: {}, cfg: {} }; }
                    const cfg: any = sr?.config || {};
                    const dash: any = cfg?.dashboardConfig || {};
                    const data: any[] = [];

                    let maxWeighed = 0;
                    let sumWaste = 0;
                    let countWaste = 0;
                    let sumPackedForAvg = 0;
                    let stationCount = 0;

                    const showWaste = cfg?.showWaste !== false; // default true
                    const showAverageEkw = cfg?.showAverageEkw !== false; // default true
                    const wasteAsEkw = !!cfg?.wasteAsEkw;

                    // Moving target configuration sourced from the session configuration
                    const trackByHour: boolean = !!cfg?.trackProgressByHour;
                    const shiftDurationHours: number = Math.max(0, Number(cfg?.shiftDuration ?? 0));

                    // Calculate current moving target ratio based on session start time and hours rounded to end of hour
                    let movingRatio = 1;
                    try {
                        if (trackByHour && shiftDurationHours > 0) {
                            const start = sr?.sessionStartTime ? new Date(sr.sessionStartTime) : null;
                            if (start && isFinite(start.getTime())) {
                                const now = new Date();
                                const elapsedMs = Math.max(0, now.getTime() - start.getTime());
                                // Round up to the end of the current hour
                                const elapsedHoursRounded = Math.ceil(elapsedMs / 3600000);
                                const capped = Math.min(Math.max(elapsedHoursRounded, 0), shiftDurationHours);
                                movingRatio = Math.min(Math.max(capped / shiftDurationHours, 0), 1);
                            }
                        }
                    } catch {}

                    // Build stations from flattened seasonRows if present, to include all lines and stations irrespective of pack instruction
                    const seasonRows: any[] = Array.isArray(sr?.seasonRows) ? (sr.seasonRows as any[]) : [];
                    if (seasonRows.length > 0) {
                        const stationMap: Map<string, any> = new Map();
                        for (const r of seasonRows) {
                            const lineName = String(r?.lineName ?? '');
                            const stationName = String(r?.stationName ?? '');
                            if (!lineName && !stationName) { continue; }
                            const label = lineName && stationName ? `${lineName} - ${stationName}` : (stationName || lineName);

                            // Packed EKW best-effort
                            const ekwEq = Number(r?.ekwEquivalent ?? NaN);
                            const packed = Number.isFinite(ekwEq) ? ekwEq : (Number(r?.weight ?? 0) / 4.5);

                            // Waste per config
                            const wasteEkw = Number(r?.wasteEkw ?? NaN);
                            const wasteKg = Number(r?.wasteKg ?? 0);
                            const wasteValMag = wasteAsEkw
                                ? (Number.isFinite(wasteEkw) ? wasteEkw : (wasteKg / 4.5))
                                : wasteKg;

                            const bonusCents = Number(r?.bonusEkwCents ?? 0);

                            let entry = stationMap.get(label);
                            if (!entry) {
                                entry = { station: label, packedEkw: 0, wasteVal: 0, bonusCents: 0, avgWaste: 0, avgEkw: 0, targetEkw: 0, zero: 0 };
                                stationMap.set(label, entry);
                            }
                            entry.packedEkw += packed;
                            entry.wasteVal += (wasteValMag <= 0 ? 0 : -wasteValMag);
                            entry.bonusCents += bonusCents;

                            maxWeighed = Math.max(maxWeighed, entry.packedEkw);
                        }

                        stationCount = stationMap.size;
                        for (const e of stationMap.values()) {
                            sumPackedForAvg += Number(e.packedEkw || 0);
                            const absWaste = Math.abs(Number(e.wasteVal || 0));
                            if (absWaste > 0) { sumWaste += absWaste; countWaste++; }
                            data.push(e);
                        }
                    } else {
                        // Fallback to older hierarchical fields if seasonRows not present
                        const sob: any[] = Array.isArray(sr?.scaleOrBarcode) ? (sr.scaleOrBarcode as any[]) : [];
                        const stationMap: Map<string, any> = new Map();
                        for (const t of sob) {
                            const piList: any[] = Array.isArray(t?.perInstructionResults) ? (t.perInstructionResults as any[]) : [];
                            for (const pir of piList) {
                                const lines: any[] = Array.isArray(pir?.sessionLineResults) ? (pir.sessionLineResults as any[]) : [];
                                for (const line of lines) {
                                    const stations: any[] = Array.isArray(line?.stationResults) ? (line.stationResults as any[]) : [];
                                    for (const st of stations) {
                                        const label = `${String(line?.lineName ?? '')} - ${String(st?.stationName ?? '')}`.replace(/^ - | - $/g, '').trim();
                                        const res: any = st?.stationResults || {};
                                        const weighed = Number(res?.weighedEkwEquivalent ?? 0);
                                        const scanned = Number(res?.scannedEkwEquivalent ?? 0);
                                        const packed = (weighed + scanned);
                                        const wasteKg = Number(res?.totalWasteWeight ?? 0);
                                        const wasteEkwFromResults = Number(res?.wasteEkwEquivalent ?? res?.wasteEkwCount ?? res?.wasteEkw ?? NaN);
                                        const wasteValMag = wasteAsEkw ? (Number.isFinite(wasteEkwFromResults) ? wasteEkwFromResults : (wasteKg / 4.5)) : wasteKg;
                                        const bonusCents = Number(res?.weighedBonusCents ?? res?.scannedBonusCents ?? 0);

                                        let entry = stationMap.get(label);
                                        if (!entry) {
                                            entry = { station: label, packedEkw: 0, wasteVal: 0, bonusCents: 0, avgWaste: 0, avgEkw: 0, targetEkw: 0, zero: 0 };
                                            stationMap.set(label, entry);
                                        }
                                        entry.packedEkw += packed;
                                        entry.wasteVal += (wasteValMag <= 0 ? 0 : -wasteValMag);
                                        entry.bonusCents += bonusCents;
                                        maxWeighed = Math.max(maxWeighed, entry.packedEkw);
                                    }
                                }
                            }
                        }
                        stationCount = stationMap.size;
                        for (const e of stationMap.values()) {
                            sumPackedForAvg += Number(e.packedEkw || 0);
                            const absWaste = Math.abs(Number(e.wasteVal || 0));
                            if (absWaste > 0) { sumWaste += absWaste; countWaste++; }
                            data.push(e);
                        }
                    }

                    // Sort stations by station number (extract first integer). If no number, place after numbered stations and sort by name.
                    try {
                        const num = (s: any) => {
                            const str = String(s ?? '');
                            let i = 0;
                            while (i < str.length) {
                                const c = str.charCodeAt(i);
                                if (c >= 48 && c <= 57) break; // '0'..'9'
                                i++;
                            }
                            if (i >= str.length) return Number.POSITIVE_INFINITY;
                            let j = i;
                            while (j < str.length) {
                                const c = str.charCodeAt(j);
                                if (c < 48 || c > 57) break;
                                j++;
                            }
                            const sub = str.substring(i, j);
                            return parseInt(sub, 10);
                        };
                        data.sort((a: any, b: any) => {
                            const an = num(a?.station);
                            const bn = num(b?.station);
                            if (an !== bn) return an - bn;
                            // fallback stable by name to keep deterministic order
                            return String(a?.station ?? '').localeCompare(String(b?.station ?? ''));
                        });
                    } catch {}

                    const target = Number(cfg?.target ?? 0);
                    const yMax = Math.max(target, maxWeighed + 20);
                    const avgWaste = countWaste > 0 ? (sumWaste / countWaste) : 0;
                    const avgEkwAll = stationCount > 0 ? (sumPackedForAvg / stationCount) : 0;

                    // Set per-row target line and moving target line (flat) for the chart
                    for (const r of data) {
                        r.targetEkw = target; // flat target line at the configured target
                        // movingTarget is a flat line proportional to configured target by hour
                        const baseTarget = Number(cfg?.target ?? 0);
                        r.movingTargetEkw = trackByHour ? (Number.isFinite(baseTarget) ? (baseTarget * movingRatio) : 0) : 0;
                    }

                    // Color choices with fallbacks (including borders where available)
                    const colors = {
                        packed: String(dash?.packedColour ?? '#3b82f6'),
                        packedBorder: String(dash?.packedBorderColour ?? dash?.packedColour ?? '#3b82f6'),
                        bonus: String(dash?.bonusColour ?? '#f59e0b'),
                        bonusBorder: String(dash?.bonusBorderColour ?? dash?.bonusColour ?? '#f59e0b'),
                        movingTargetBonus: String(dash?.movingTargetBonusColour ?? '#16a34a'),
                        movingTargetUnder: String(dash?.movingTargetUnderColour ?? '#ef4444'),
                        movingTargetLine: String(dash?.movingTargetLineColour ?? '#10b981'),
                        targetLine: String(dash?.targetLineColour ?? '#7c3aed'),
                        waste: String(dash?.wasteColour ?? '#cc3333'),
                        wasteBorder: String(dash?.wasteBorderColour ?? dash?.wasteColour ?? '#cc3333'),
                        zero: '#000000'
                    } as any;

                    // Enrich rows with dynamic bar color. When moving target is enabled, colour by moving rate thresholds.
                    for (const r of data) {
                        r.avgWaste = avgWaste;
                        r.avgEkw = avgEkwAll;
                        if (trackByHour) {
                            const packed = Number(r.packedEkw || 0);
                            const mt = Number(r.movingTargetEkw || 0);
                            const stationTarget = Number(cfg?.target ?? 0);
                            if (packed >= stationTarget && stationTarget > 0) {
                                r.packedColour = colors.movingTargetBonus;
                            } else if (packed >= mt && mt > 0) {
                                // On track but not over final target yet
                                r.packedColour = String(dash?.movingTargetUnderPositiveRateColour ?? '#22c55e');
                            } else {
                                r.packedColour = colors.movingTargetUnder;
                            }
                        } else {
                            r.packedColour = (Number(r.bonusCents || 0) > 0) ? colors.bonus : colors.packed;
                        }
                    }

                    return { data, colors, cfg: { target, yMax, showWaste, showAverageEkw, wasteAsEkw, trackByHour, movingRatio } };
                } catch (e) {
                    return { data: [], colors: {}, cfg: {} };
                }
            }
            """)
@NgMethod("""
            public seasonCurrentChartOptions(): any {
                const built: any = this.__seasonCurrentData();
                const rows: any[] = built.data;
                const colors: any = built.colors || {};
                const cfg: any = built.cfg || {};

                const series: any[] = [];
                if (cfg.showWaste) {
                const wasteTitle = cfg.wasteAsEkw ? 'Waste (EKW)' : 'Waste (kg)';
                series.push({ type: 'bar', yName: wasteTitle, xKey: 'station', yKey: 'wasteVal', stacked: true,
                    // Let theme drive colors; only tooltip here
                    tooltip: { renderer: (p:any)=> ({ content: `${p.datum.station}: ${wasteTitle} ${Math.abs(p.datum.wasteVal).toFixed(2)}` }) }
                });
            }
            series.push({ type: 'bar', yName: 'Packed (EKW)', xKey: 'station', yKey: 'packedEkw', stacked: true,
                // Let theme provide base colors; override per-datum using itemStyler
                itemStyler: (p:any)=> ({ fill: p?.datum?.packedColour, stroke: p?.datum?.packedColour, strokeWidth: 1 }),
                tooltip: { renderer: (p:any)=> ({ content: `${p.datum.station}: Packed ${p.datum.packedEkw.toFixed(2)} EKW` }) }
            });
            series.push({ type: 'line', yName: 'Zero', xKey: 'station', yKey: 'zero', stroke: '#000000', strokeWidth: 2 });
            series.push({ type: 'line', yName: 'Target EKW', xKey: 'station', yKey: 'targetEkw', stroke: colors.targetLine, strokeWidth: 2 });
            if (cfg.trackByHour) {
                series.push({ type: 'line', yName: 'Moving Target', xKey: 'station', yKey: 'movingTargetEkw', stroke: colors.movingTargetLine, strokeWidth: 2,
                    tooltip: { renderer: (p:any)=> ({ content: `${p.datum.station}: Moving Target ${Number(p.datum.movingTargetEkw||0).toFixed(2)} EKW` }) }
                });
            }
            // Average waste line
            if (cfg.showWaste) {
                series.push({ type: 'line', yName: 'Average Waste', xKey: 'station', yKey: 'avgWaste', stroke: '#999999', strokeWidth: 1.5 });
            }
            // Average EKW line
            if (cfg.showAverageEkw) {
                series.push({ type: 'line', yName: 'Average EKW', xKey: 'station', yKey: 'avgEkw', stroke: '#2563eb', strokeWidth: 1.5 });
            }

                // Build custom theme palette from config colors in series order
                const paletteFills: string[] = [];
                const paletteStrokes: string[] = [];
                if (cfg.showWaste) {
                    paletteFills.push(colors.waste);
                    paletteStrokes.push(colors.wasteBorder || colors.waste);
                }
                paletteFills.push(colors.packed);
                paletteStrokes.push(colors.packedBorder || colors.packed);

                const theme: any = {
                    palette: {
                        fills: paletteFills,
                        strokes: paletteStrokes
                    }
                };

                return {
                    background: { visible: false },
                    legend: { enabled: true, position: 'bottom' },
                    theme,
                    data: rows,
                    axes: [
                        { type: 'category', position: 'bottom', title: { text: 'Station' }, label: { enabled: false } },
                        { type: 'number', position: 'left', title: { text: 'EKW' }, label: { enabled: false }, min: -Math.max(10, cfg.yMax * 0.2), max: cfg.yMax }
                    ],
                    series
                } as any;
            }
            """)
public class SeasonCurrentContent extends DivSimple<SeasonCurrentContent> implements INgComponent<SeasonCurrentContent>
{
	// Id of the div that the constructor wraps around the combination graph; that div's 380px
	// height sets the space the graph gets.
	public static final String CHART_CONTAINER_ID = "season-current-chart";

	// Adds the chart container before the grid, so the chart precedes the grid in the component's
	// markup.
	public SeasonCurrentContent()
	{
		// Chart container above the grid
		add(new DivSimple<>().setID(CHART_CONTAINER_ID)
				.addStyle("height","380px")
				.add(new SeasonScaleCurrentCombinationGraph()));

		// Grid
		add(new SeasonCurrentGrid());
	}
}
