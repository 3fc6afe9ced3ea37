/*
 * Builds the season overview and analytics screen from Java. TypeScript methods embedded as
 * annotations compute season statistics in the browser, and the constructor adds markup that binds
 * to them. seasonYear picks the season, and seasonSessions filters the loaded list to that year.
 * The aggregate, instruction and line builders all start from that filtered list. When the season
 * sessions carry no usable line data, the instruction and line builders fall back to the session
 * selected on app. The only state the methods keep is a cached copy of the filtered array.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModules;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;

import za.co.seltavia.web.assist.pages.tables.sessions.PackingSessionsTable;
import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.SessionsListProvider;

/**
 * The embedded methods read this.packingSessions.packingSessions, this.app.packingSession and
 * this.sessionReportProvider.sessionReport, so those members must exist on the component at
 * runtime. The reads use optional chaining, defaults or try/catch, so a missing member gives empty
 * or default results instead of throwing.
 */
@NgComponentReferences({
        @NgComponentReference(SessionsListProvider.class),
        @NgComponentReference(SessionsListProvider.class),
        @NgComponentReference(SessionReportDTOProvider.class)
})
@NgImportReferences({
        // Each reference pairs an imported symbol with its package. pieOptions and
        // radialStationsOptions return option objects in the AG Charts format (pie and
        // radial-column series keyed by angleKey and radiusKey). FormsModule comes from the
        // Angular forms package.
        @NgImportReference(value = "AgCharts", reference = "ag-charts-angular"),
        @NgImportReference(value = "FormsModule", reference = "@angular/forms"),
        @NgImportReference(value = "AgCharts", reference = "ag-charts-angular")
})
@NgImportModules({
        @NgImportModule("AgCharts"),
        @NgImportModule("FormsModule"),
        @NgImportModule("AgCharts")
})
@NgMethods({
        // seasonYear accepts only a positive numeric packingSessionSeason or season. A selected
        // session with season '2023' yields 2023; with no selection and list seasons 2022 and 2024
        // it yields 2024; otherwise, or on error, it yields the current year. seasonSessions
        // returns its previous array while the filtered elements are identical, so bindings see a
        // stable reference. Waste percentages are pooled across sessions: waste of 10 of 200 kg
        // and 30 of 300 kg gives 40/500 = 8%. seasonInstructionCounts splits each session's EKW by
        // instruction occurrences, so 6 EKW over A twice and B once gives A 4 and B 2.
        @NgMethod("""
    seasonYear(): number {
        try {
            const sel: any = (this as any)?.app?.packingSession || {};
            const selYear = Number(sel?.packingSessionSeason ?? sel?.season ?? NaN);
            if (!Number.isNaN(selYear) && selYear > 0) {
                return selYear;
            }
            const list = (this.packingSessions && this.packingSessions.packingSessions) ? this.packingSessions.packingSessions : [];
            const years = list
                .map((s:any) => Number((s && (s.packingSessionSeason ?? s.season)) ?? NaN))
                .filter((n:number) => !Number.isNaN(n) && n > 0);
            if (years.length > 0) {
                return Math.max(...years);
            }
            return new Date().getFullYear();
        } catch {
            return new Date().getFullYear();
        }
    }
"""),
        @NgMethod("""
    seasonSessions() {
        const list = (this.packingSessions && this.packingSessions.packingSessions) ? this.packingSessions.packingSessions : [];
        const y = this.seasonYear();
        const filtered = list.filter((s:any) => {
            if (!s) return false;
            const sy = Number((s.packingSessionSeason ?? s.season) ?? NaN);
            return !Number.isNaN(sy) && sy === y;
        });
        const self: any = this as any;
        const prev: any[] = self.__seasonSessionsCache;
        if (prev && prev.length === filtered.length && prev.every((s:any, i:number) => s === filtered[i])) {
            return prev;
        }
        self.__seasonSessionsCache = filtered;
        return filtered;
    }
"""),
        @NgMethod("""
    seasonAggregate() {
        const sessions = this.seasonSessions();
        const agg = {
            sessions: sessions.length,
            totalScannedCount: 0,
            totalWeighedCount: 0,
            totalScannedWeight: 0,
            totalWeighedWeight: 0,
            scannedPallets: 0,
            weighedPallets: 0,
            scannedBoxes: 0,
            weighedBoxes: 0,
            scannedBonusCents: 0,
            weighedBonusCents: 0,
            scannedEkwEquivalent: 0,
            weighedEkwEquivalent: 0,
            wastePercentageBarcode: 0,
            wastePercentageScale: 0
        } as any;
        let wasteScaleWeights = {waste:0, total:0};
        let wasteBarcodeWeights = {waste:0, total:0};
        for (const s of sessions) {
            const r: any = (s as any)?.results || ({} as any);
            agg.totalScannedCount += r.totalScannedCount || 0;
            agg.totalWeighedCount += r.totalWeighedCount || 0;
            agg.totalScannedWeight += r.totalScannedWeight || 0;
            agg.totalWeighedWeight += r.totalWeighedWeight || 0;
            agg.scannedPallets += r.scannedPallets || 0;
            agg.weighedPallets += r.weighedPallets || 0;
            agg.scannedBoxes += r.scannedBoxes || 0;
            agg.weighedBoxes += r.weighedBoxes || 0;
            agg.scannedBonusCents += r.scannedBonusCents || 0;
            agg.weighedBonusCents += r.weighedBonusCents || 0;
            agg.scannedEkwEquivalent += r.scannedEkwEquivalent || 0;
            agg.weighedEkwEquivalent += r.weighedEkwEquivalent || 0;
            // Recompute waste percentages weighted by waste mass when possible
            if ((r.totalWasteWeight || 0) > 0) {
                wasteScaleWeights.waste += r.totalWasteWeight || 0;
                wasteScaleWeights.total += r.totalWeighedWeight || 0;
                wasteBarcodeWeights.waste += r.totalWasteWeight || 0;
                wasteBarcodeWeights.total += r.totalScannedWeight || 0;
            }
        }
        agg.wastePercentageScale = wasteScaleWeights.total > 0 ? (wasteScaleWeights.waste / wasteScaleWeights.total) * 100 : 0;
        agg.wastePercentageBarcode = wasteBarcodeWeights.total > 0 ? (wasteBarcodeWeights.waste / wasteBarcodeWeights.total) * 100 : 0;
        agg.totalPallets = (agg.scannedPallets || 0) + (agg.weighedPallets || 0);
        agg.totalBoxes = (agg.scannedBoxes || 0) + (agg.weighedBoxes || 0);
        agg.totalBonusCents = (agg.scannedBonusCents || 0) + (agg.weighedBonusCents || 0);
        return agg;
    }
"""),
        @NgMethod("""
    // Aggregate per-instruction EKW across ALL season sessions, distributing
    // EKW proportionally by instruction occurrence counts rather than equal splits.
    // If a session has no lines, use GLOBAL occurrence weights built from sessions
    // that do have lines; if still empty, fall back to the currently loaded session.
    seasonInstructionCounts(mode: 'Scale' | 'Barcode') {
        const sessions: any[] = this.seasonSessions();
        const ekwByInstruction: Record<string, number> = {} as any;

        const getModeEkw = (r: any) => mode === 'Scale' ? (r?.weighedEkwEquivalent || 0) : (r?.scannedEkwEquivalent || 0);
        const hasActivity = (r: any) => getModeEkw(r) > 0
            || (mode === 'Scale' ? ((r?.totalWeighedWeight || r?.totalWeighedCount || 0) > 0)
                                  : ((r?.totalScannedWeight || r?.totalScannedCount || 0) > 0));

        // Normalise a name from a PackInstructionDTO-like object
        const getName = (instr: any): string | undefined => {
            if (!instr) return undefined;
            return instr.instructionName || instr.name || instr.code || instr.id || undefined;
        };

        // Build an occurrence map from a set of lines
        const occurrenceMapFromLines = (lines: any[]): Record<string, number> => {
            const map: Record<string, number> = {};
            for (const line of (lines || [])) {
                const g: any = (line as any)?.packInstructionGroupDTO || (line as any)?.group || {};
                const instrs = [g?.instruction1, g?.instruction2, g?.instruction3, g?.instruction4, g?.instruction5];
                for (const it of instrs) {
                    const nm = getName(it);
                    if (!nm) continue;
                    map[nm] = (map[nm] || 0) + 1;
                }
            }
            return map;
        };

        // Merge source map into target
        const mergeInto = (target: Record<string, number>, src: Record<string, number>) => {
            for (const k of Object.keys(src || {})) {
                target[k] = (target[k] || 0) + (src[k] || 0);
            }
        };

        // Build a GLOBAL occurrence map from season sessions that have lines
        const globalOcc: Record<string, number> = {};
        for (const s of sessions) {
            const lines: any[] = (s as any)?.lines || (s as any)?.packingSession?.lines || [];
            mergeInto(globalOcc, occurrenceMapFromLines(lines));
        }

        // If none found globally, fall back to current app session lines
        if (Object.keys(globalOcc).length === 0) {
            const appSess: any = (this as any)?.app?.packingSession || {};
            const appLines: any[] = appSess?.lines || [];
            mergeInto(globalOcc, occurrenceMapFromLines(appLines));
        }

        // If still no instructions, nothing to chart
        if (Object.keys(globalOcc).length === 0) {
            return [];
        }

        // Distribute each session's EKW proportionally to its own occurrence map,
        // else use the global occurrence weights
        for (const s of sessions) {
            const r: any = (s as any)?.results || {};
            if (!hasActivity(r)) continue;
            const sessionEkw = getModeEkw(r);
            if (sessionEkw <= 0) continue;

            const lines: any[] = (s as any)?.lines || (s as any)?.packingSession?.lines || [];
            const occ = occurrenceMapFromLines(lines);
            const useOcc = Object.keys(occ).length > 0 ? occ : globalOcc;

            // Sum of weights
            let total = 0;
            for (const k of Object.keys(useOcc)) total += (useOcc[k] || 0);
            if (total <= 0) continue;

            for (const k of Object.keys(useOcc)) {
                const weight = (useOcc[k] || 0) / total;
                const share = sessionEkw * weight;
                if (share > 0) {
                    ekwByInstruction[k] = (ekwByInstruction[k] || 0) + share;
                }
            }
        }

        // Final fallback: if still empty (e.g., no season sessions had activity),
        // use current app session ekw distributed across global occurrence weights
        if (Object.keys(ekwByInstruction).length === 0) {
            const appSess: any = (this as any)?.app?.packingSession || {};
            const r: any = appSess?.results || {};
            const sessionEkw = getModeEkw(r);
            if (sessionEkw > 0) {
                let total = 0;
                for (const k of Object.keys(globalOcc)) total += (globalOcc[k] || 0);
                if (total > 0) {
                    for (const k of Object.keys(globalOcc)) {
                        const weight = (globalOcc[k] || 0) / total;
                        const share = sessionEkw * weight;
                        if (share > 0) ekwByInstruction[k] = (ekwByInstruction[k] || 0) + share;
                    }
                }
            }
        }

        // Convert to array and sort desc
        const data = Object.keys(ekwByInstruction).map(k => ({ instruction: k, value: ekwByInstruction[k] }))
            .sort((a,b) => b.value - a.value);
        return data;
    }
"""),
        @NgMethod("""
    // Resolve a CSS variable to a concrete color string; fallback if not found
    __resolveCssVar(name: string, fallback: string): string {
        try {
            const v = getComputedStyle(document.documentElement).getPropertyValue(name).trim();
            return v && v.length > 0 ? v : fallback;
        } catch {
            return fallback;
        }
    }
"""),
        @NgMethod("""
    __seasonPalette(): string[] {
        // Resolve theme colors to absolute values to avoid Canvas var() issues
        const r = (n: string, f: string) => this.__resolveCssVar(n, f);
        return [
            r('--wa-color-brand-60', '#2f855a'),
            r('--wa-color-success-60', '#16a34a'),
            r('--wa-color-warning-60', '#f59e0b'),
            r('--wa-color-danger-60', '#ef4444'),
            r('--wa-color-neutral-60', '#64748b'),
            r('--wa-color-brand-40', '#68d391')
        ];
    }
"""),
        @NgMethod("""
    // Trim long labels to a maximum length for chart callouts
    __trimLabel(s: string, max: number = 20): string {
        try {
            const str = String(s ?? '');
            if (str.length <= max) return str;
            return str.slice(0, max) + '…';
        } catch {
            return String(s ?? '');
        }
    }
"""),
        @NgMethod("""
    // Build pie chart options for AG Charts Enterprise (no internal chart title)
    pieOptions(mode: 'Scale' | 'Barcode') {
        const data = this.seasonInstructionCounts(mode);
        // const fills = this.__seasonPalette();
        const common = {
            height: 280,
            background: { visible: false },
            legend: { enabled: false },
            series: [
                {
                    type: 'pie',
                    angleKey: 'value',
                    calloutLabelKey: 'instruction',
                    calloutLabel: {
                        formatter: (p: any) => this.__trimLabel(p?.datum?.instruction ?? '')
                    },
                    innerRadiusRatio: 0.4,
                    data,
                     stroke: '#ffffff',
                }
            ],
            tooltip: {
                enabled: true,
                renderer: (p: any) => {
                    const v = Number(p?.datum?.value || 0);
                    const name = p?.datum?.instruction || '';
                    return { content: `${name}: ${v.toFixed(2)} EKW` };
                }
            }
        } as any;
        return common;
    }

    // Aggregate season lines into per-line weighed/scanned EKW totals, with fallback to current session
    linesEkwData() {
        const sessions: any[] = this.seasonSessions();
        const perLine: Record<string, { line: string, weighed: number, scanned: number }> = {} as any;

        const addShare = (name: string, weighed: number, scanned: number) => {
            if (!name) return;
            if (!perLine[name]) perLine[name] = { line: name, weighed: 0, scanned: 0 };
            perLine[name].weighed += weighed;
            perLine[name].scanned += scanned;
        };

        const pushFromSession = (sess: any) => {
            const r: any = sess?.results || {};
            const weighedTotal = Number(r?.weighedEkwEquivalent || 0);
            const scannedTotal = Number(r?.scannedEkwEquivalent || 0);
            const lines: any[] = (sess?.lines || sess?.packingSession?.lines || []) as any[];
            if (!lines || lines.length === 0 || (weighedTotal + scannedTotal) === 0) return;
            const shareWeighed = weighedTotal / lines.length;
            const shareScanned = scannedTotal / lines.length;
            for (const line of lines) {
                const name = (line?.lineName || line?.name || line?.code || line?.id || 'Line');
                addShare(String(name), shareWeighed, shareScanned);
            }
        };

        for (const s of sessions) {
            pushFromSession(s);
        }

        // Fallback to current session if nothing aggregated
        if (Object.keys(perLine).length === 0) {
            const appSess: any = (this as any)?.app?.packingSession || {};
            const r: any = appSess?.results || {};
            const weighedTotal = Number(r?.weighedEkwEquivalent || 0);
            const scannedTotal = Number(r?.scannedEkwEquivalent || 0);
            const lines: any[] = (appSess?.lines || []) as any[];
            if (lines && lines.length > 0) {
                const shareWeighed = weighedTotal / lines.length;
                const shareScanned = scannedTotal / lines.length;
                for (const line of lines) {
                    const name = (line?.lineName || line?.name || line?.code || line?.id || 'Line');
                    addShare(String(name), shareWeighed, shareScanned);
                }
            }
        }

        return Object.values(perLine).sort((a: any, b: any) => (b.weighed + b.scanned) - (a.weighed + a.scanned));
    }

    // Build per-line, per-station data with targets; mode = 'Barcode' | 'Scale'
    linesStationsData(mode: 'Barcode' | 'Scale') {
        const sessions: any[] = this.seasonSessions();
        const perLine: Record<string, any> = {} as any; // { [lineName]: { line, target, stations: Record<seriesKey, value> } }

        const getEkw = (r: any) => mode === 'Scale' ? Number(r?.weighedEkwEquivalent || 0) : Number(r?.scannedEkwEquivalent || 0);
        const getTarget = (r: any) => Number(r?.target || 0);

        const addFromSession = (sess: any) => {
            const lines: any[] = (sess?.lines || sess?.packingSession?.lines || []) as any[];
            for (const line of (lines || [])) {
                const lineName = String(line?.lineName || line?.name || line?.code || line?.id || 'Line');
                const stations: any[] = (line?.stations || []) as any[];
                if (!perLine[lineName]) perLine[lineName] = { line: lineName, target: 0, stations: {} };
                let lineTargetSum = 0;
                let stationIndex = 1;
                for (const st of (stations || [])) {
                    const stName = String(st?.stationShortName || st?.stationFullName || `Station ${stationIndex}`);
                    const seriesKey = stName; // series per station name
                    const ekw = getEkw(st?.results || {});
                    const tgt = getTarget(st?.results || st || {});
                    lineTargetSum += (tgt || 0);
                    perLine[lineName].stations[seriesKey] = (perLine[lineName].stations[seriesKey] || 0) + ekw;
                    stationIndex++;
                }
                // accumulate targets per session for same line
                perLine[lineName].target += lineTargetSum;
            }
        };

        for (const s of sessions) addFromSession(s);

        // Fallback to current app session if season meta lacks lines
        if (Object.keys(perLine).length === 0) {
            const appSess: any = (this as any)?.app?.packingSession || {};
            addFromSession(appSess);
        }

        // Build flat data and discover all station series keys
        const allSeries = new Set<string>();
        for (const ln of Object.keys(perLine)) {
            for (const k of Object.keys(perLine[ln].stations)) allSeries.add(k);
        }
        const seriesKeys = Array.from(allSeries);

        const rows: any[] = [];
        for (const ln of Object.keys(perLine)) {
            const row: any = { line: ln, target: perLine[ln].target };
            for (const k of seriesKeys) row[k] = perLine[ln].stations[k] || 0;
            rows.push(row);
        }

        // Also return the series list so caller can build dynamic series
        return { rows, seriesKeys };
    }

    // Radial stacked chart with series per station; axis max based on sum of station targets per line (global max)
    radialStationsOptions(mode: 'Barcode' | 'Scale') {
        const dataObj = this.linesStationsData(mode);
        const data = dataObj.rows;
        const seriesKeys: string[] = dataObj.seriesKeys;
        const fills = this.__seasonPalette();

        // Compute global maximum target EKW per line; use as radius max (outer ring)
        const targetMax = Math.max(1, ...data.map((r: any) => Number(r?.target || 0)));
        const radiusMax = targetMax;

        const series = seriesKeys.map((k: string, idx: number) => ({
           type: 'radial-column',
           angleKey: 'line',
           radiusKey: k,
           radiusName: k,
           stacked: true,
           fill: fills[idx % fills.length],
           stroke: '#ffffff',
           tooltip: { renderer: (p: any) => ({ content: `${p?.datum?.line} • ${k}: ${Number(p?.datum?.[k]||0).toFixed(2)} EKW (${mode})` }) }
       }));

        return {
            height: 340,
            background: { visible: false },
            legend: { enabled: false },
            data,
            axes: [
                { type: 'angle-category', position: 'angle', label: { formatter: (p: any) => this.__trimLabel(p?.value ?? '', 12) } },
                { type: 'radius-number', position: 'radius', min: 0, max: radiusMax }
            ],
            series
        } as any;
    }
"""),
        @NgMethod(
"""
public seasonInstructionNames(): string[] {
    try {
        const sr: any = (this as any)?.sessionReportProvider?.sessionReport;
        const names = new Set<string>();
        const per = (sr?.perInstructionResults || []) as any[];
        for (const p of per) {
            const n = String(p?.packInstructionName ?? p?.instructionName ?? '').trim();
            if (n) { names.add(n); }
        }
        return Array.from(names).sort();
    } catch (e) { return []; }
}
""")
})
public class SeasonOverviewContent
        extends DefaultContents<SeasonOverviewContent>
{
	// Adds two sibling blocks gated by *ngIf on app.selectedScreenTab being 'season'. The overview
	// block shows when selectedSeasonTab is unset (falsy) or 'overview', and the analytics block
	// shows only when it is 'analytics', so the two never render together.
	public SeasonOverviewContent()
	{
		// Each card calls seasonAggregate again, so the season list is filtered and summed once
		// per card on every change-detection pass. The pipe arguments are Angular decimal formats:
		// '1.0' allows zero fraction digits and '1.2' requires at least two. Total pallets, boxes
		// and bonus cents are scanned plus weighed sums. The session count is 0 when the loaded
		// list is empty.
		add(new WaStack()
				.addAttribute("*ngIf", "app.selectedScreenTab === 'season' && (!app.selectedSeasonTab || app.selectedSeasonTab === 'overview')")
				.add(new WaCluster()
						.add(new DivSimple()
								.addClass("wa-grid")
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Sessions").add("{{seasonAggregate().sessions}}"))
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Total Pallets").add("{{seasonAggregate().totalPallets | number:'1.0'}}"))
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Total Boxes").add("{{seasonAggregate().totalBoxes | number:'1.0'}}"))
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Weighed Count").add("{{seasonAggregate().totalWeighedCount | number:'1.0'}}"))
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Scanned Count").add("{{seasonAggregate().totalScannedCount | number:'1.0'}}"))
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Weighed Weight (kg)").add("{{seasonAggregate().totalWeighedWeight | number:'1.2'}}"))
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Scanned Weight (kg)").add("{{seasonAggregate().totalScannedWeight | number:'1.2'}}"))
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Bonus (cents)").add("{{seasonAggregate().totalBonusCents | number:'1.0'}}"))
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Weighed EKW").add("{{seasonAggregate().weighedEkwEquivalent | number:'1.2'}}"))
								.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Scanned EKW").add("{{seasonAggregate().scannedEkwEquivalent | number:'1.2'}}"))
						)
				)
		);

		// The heading interpolates seasonYear(), and the table's packingSessions input is bound to
		// seasonSessions(). Because seasonSessions hands back its cached array while the matching
		// sessions are unchanged, the input keeps the same reference between passes.
		add(new DivSimple()
				.addAttribute("*ngIf", "app.selectedScreenTab === 'season' && app.selectedSeasonTab === 'analytics'")
				.add(new com.jwebmp.webawesome.components.card.WaCard().withHeader("Sessions in {{seasonYear()}}")
						.add(new WaCluster()
								.add((GlobalChildren) new PackingSessionsTable()
										.addAttribute("[packingSessions]", "seasonSessions()")
								)
						)
				)
		);
	}
}
