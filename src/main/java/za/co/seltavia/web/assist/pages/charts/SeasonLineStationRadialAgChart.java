/*
 * Defines an Angular chart component, written as TypeScript inside annotations, that draws a
 * radial bar chart of per-station totals fetched over REST. On init it applies options from
 * __buildOptions, watches the class attribute of the html and body elements, and loads data if the
 * session ids give a non-empty key. ngDoCheck checks at most once every 333 ms for changes in
 * this.app.scaleOrBarcode, the mode input and the session ids, then calls __loadFromRest, where
 * _fetching blocks overlapping requests. Each response is sorted by time, cached in _lastStations
 * and turned into options by __stationOptions. Theme changes rebuild the options from that cache,
 * and destroy releases the subscriptions and the observer.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgInputs;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnInit;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.client.services.tstypes.string;
import com.jwebmp.plugins.agcharts.AgChart;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;

import io.smallrye.mutiny.Uni;

import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.DashboardConfigDTO;

/**
 * Radial line chart: one radius per production line, one angle per station.
 */
@NgComponent("uwe-season-line-station-radial-agchart")
@NgInputs({
        // The TypeScript reads these inputs as functions (this.mode(), this.sessionIds(),
        // this.dashboardConfig?.()). sessionIds is a mandatory string array bound through the
        // selectedSeasonSessionIds attribute reference. It is the only input that decides whether
        // a REST load happens: an empty or missing array gives an empty session key, and
        // __loadFromRest then returns before any request. mode only serves as a change trigger in
        // ngDoCheck. dashboardConfig is read only inside __buildOptions, for its startStation and
        // endStation range.
        @NgInput(value = "dashboardConfig", type = DashboardConfigDTO.class),
        @NgInput(value = "mode", type = string.class),
        @NgInput(value = "sessionIds", type = string.class, array = true, attributeReference = "selectedSeasonSessionIds", mandatory = true)
})
@NgImportReferences({
        // These references give the generated component the AgCharts module from
        // ag-charts-angular, plus HttpClient and inject from Angular. The http field below is
        // built with inject(HttpClient), so inject has to be available when the field is
        // initialised. __loadFromRest checks that this.http is set before it sends the GET
        // request.
        @NgImportReference(value = "AgCharts", reference = "ag-charts-angular"),
        @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
        @NgImportReference(value = "inject", reference = "@angular/core")
})
@NgImportModule("AgCharts")
@NgComponentReference(AppProvider.class)
@NgFields({
        // These fields hold all the state the methods share. _fetching is set just before the GET
        // and cleared on success, on error or on a thrown exception, so only one request runs at a
        // time. _lastScaleOrBarcode, _lastMode and _lastSessionKey are the last seen values that
        // ngDoCheck compares against. _lastStations caches the sorted stations so the theme
        // observer can rebuild the same chart without refetching. _themeToken stores 'dark' or
        // 'light' plus the root class string. _nextCheckAt is the throttle time for ngDoCheck, and
        // _restSub and _themeObserver are released in the destroy hook.
        @NgField("private http = inject(HttpClient);"),
        @NgField("private _sub: any = null;"),
        @NgField("private _restSub: any = null;"),
        @NgField("private _lastScaleOrBarcode: string = '';"),
        @NgField("private _lastMode: string = '';"),
        @NgField("private _lastSessionKey: string = '';"),
        @NgField("private _fetching: boolean = false;"),
        @NgField("private _lastStations: any[] = [];"),
        @NgField("private _themeObserver: any = null;"),
        @NgField("private _themeToken: string = '';"),
        @NgField("private __dc: any = null;"),
        @NgField("private _nextCheckAt: number = 0;")
})
@NgMethods({
        // sessionKey turns the sessionIds input into a stable string: a single value is wrapped in
        // an array, null becomes empty, and each item is stringified and trimmed. Blanks are
        // dropped and the rest are sorted and comma-joined, so order does not matter and
        // duplicates stay. For example [' b', 'a', null, 'b'] gives 'a,b,b', and null or [] gives
        // ''. ngDoCheck reloads when this key differs from _lastSessionKey while no fetch is
        // running. During a fetch it leaves _lastSessionKey alone, so a later check after the
        // fetch notices the change. Stations with a finite time sort first, ascending.
        @NgMethod("""
    private sessionKey(arr: any): string {
        try {
            const a = Array.isArray(arr) ? arr : (arr ? [arr] : []);
            return a.map(x => (x ?? '').toString().trim()).filter(x => !!x).sort().join(',');
        } catch { return ''; }
    }
"""),
        @NgMethod("""
    initialize(): void {
        this._lastScaleOrBarcode = (this.app.scaleOrBarcode || '').toString();
        this._lastMode = (this.mode() || '').toString();
        const opts = this.__buildOptions();
        if (opts && this.chartOptions && typeof this.chartOptions.set === 'function') {
            this.chartOptions.set(opts);
        }
        // provider removed — chart is driven by REST loader and theme observer
        this.attachThemeObserver();
        try {
            const key = this.sessionKey(this.sessionIds());
            if (key) { this._lastSessionKey = key; this.__loadFromRest(); }
        } catch {}
    }
"""),
        @NgMethod("""
    private attachThemeObserver(): void {
        try {
            if (this._themeObserver) return;
            const computeToken = () => {
                const root = document.documentElement;
                const body = document.body;
                const isDark = !!(root?.classList?.contains('wa-dark') || body?.classList?.contains('wa-dark'));
                const themeClass = (root?.className || body?.className || '').toString();
                return (isDark ? 'dark' : 'light') + '|' + themeClass;
            };
            this._themeToken = computeToken();
            this._themeObserver = new MutationObserver(() => {
                const next = computeToken();
                if (next === this._themeToken) return;
                this._themeToken = next;
                const opts = this._lastStations.length > 0 ? this.__stationOptions(this._lastStations) : this.__buildOptions();
                if (opts && this.chartOptions && typeof this.chartOptions.set === 'function') {
                    this.chartOptions.set(opts);
                }
            });
            const root = document.documentElement;
            const body = document.body;
            if (root) this._themeObserver.observe(root, { attributes: true, attributeFilter: ['class'] });
            if (body) this._themeObserver.observe(body, { attributes: true, attributeFilter: ['class'] });
        } catch (e) {
            // no-op
        }
    }
"""),
        @NgMethod("""
    ngDoCheck(): void {
        try {
            const nowTs = Date.now();
            if (nowTs < (this._nextCheckAt || 0)) { return; }
            this._nextCheckAt = nowTs + 333;
            const now = (this.app.scaleOrBarcode || '').toString();
            const mode = (this.mode() || '').toString();
            const key = this.sessionKey(this.sessionIds());
            if ((now && now !== this._lastScaleOrBarcode) || (mode !== this._lastMode)) {
                this._lastScaleOrBarcode = now;
                this._lastMode = mode;
                this.__loadFromRest();
            }
            if (key !== this._lastSessionKey && !this._fetching) {
                this._lastSessionKey = key;
                this.__loadFromRest();
            }
        } catch (e) {
            // no-op
        }
    }
"""),
        @NgMethod("""
    private __loadFromRest(): void {
        try {
            if (!this.http) return;
            const key = this.sessionKey(this.sessionIds());
            if (!key) return;
            if (this._fetching) return;
            this._fetching = true;
            const url = `/rest/season/current/line-radial?sessionIds=${encodeURIComponent(key)}`;
            this._restSub = this.http.get<any>(url).subscribe({
                next: (dto: any) => {
                    this._fetching = false;
                    try {
                        const stations = Array.isArray(dto?.stations) ? dto.stations.slice() : [];
                        // Order by time if timestamps/dates are present on items
                        const getTime = (o: any): number => {
                            try {
                                if (!o) return Number.NaN;
                                const candidates = [
                                    o.time, o.timestamp, o.date, o.datetime, o.ts, o.at,
                                    o?.meta?.time, o?.meta?.timestamp, o?.meta?.date
                                ];
                                for (const c of candidates) {
                                    if (c === undefined || c === null) continue;
                                    if (typeof c === 'number' && isFinite(c)) return Number(c);
                                    const d = new Date(c as any);
                                    const t = d.getTime();
                                    if (isFinite(t)) return t;
                                }
                            } catch {}
                            return Number.NaN;
                        };
                        stations.sort((a: any, b: any) => {
                            const ta = getTime(a);
                            const tb = getTime(b);
                            const aValid = isFinite(ta);
                            const bValid = isFinite(tb);
                            if (aValid && bValid) return ta - tb; // ascending
                            if (aValid && !bValid) return -1;
                            if (!aValid && bValid) return 1;
                            return 0;
                        });
                        this._lastStations = stations;
                        if (this.chartOptions && typeof this.chartOptions.set === 'function') {
                            this.chartOptions.set(this.__stationOptions(stations));
                        }
                    } catch {}
                },
                error: () => { this._fetching = false; }
            });
        } catch { this._fetching = false; }
    }
"""),
        // Each REST station becomes one radial bar: its name on the radius, its summed point
        // values on the angle.
        @NgMethod("""
    private __stationOptions(stations: any[]): any {
        const data = (stations || []).map((s: any) => ({
            station: ((s?.name ?? s?.stationId ?? '') + ''),
            value: (s?.points || []).reduce((sum: number, p: any) => sum + (Number(p?.value) || 0), 0)
        }));
        return {
            background: { fill: 'transparent' },
            data,
            legend: { enabled: false },
            axes: {
                angle: { type: 'angle-number' },
                radius: { type: 'radius-category', innerRadiusRatio: 0.25 }
            },
            series: [{ type: 'radial-bar', radiusKey: 'station', angleKey: 'value', angleName: 'EKW' }]
        };
    }
"""),
        @NgMethod("""
    private __buildOptions(): any {
        try {
            const getWAColor = (varName: string, fallback: string) => {
                try {
                    if (typeof window !== 'undefined' && window.getComputedStyle) {
                        const root = document.documentElement;
                        const body = document.body;
                        const isDark = !!(root?.classList?.contains('wa-dark') || body?.classList?.contains('wa-dark'));
                        const themeSelector = isDark
                                ? '.wa-dark .wa-theme-active, .wa-dark [class*="wa-theme-"], .wa-theme-active.wa-dark, [class*="wa-theme-"].wa-dark'
                                : '.wa-light .wa-theme-active, .wa-light [class*="wa-theme-"], .wa-theme-active.wa-light, [class*="wa-theme-"].wa-light';
                        const themeEl = document.querySelector(themeSelector) || document.querySelector('.wa-theme-active, [class*="wa-theme-"]');
                        const readVar = (el: any, name: string) => {
                            try {
                                if (!el) return '';
                                return window.getComputedStyle(el).getPropertyValue(name).trim();
                            } catch (e) {
                                return '';
                            }
                        };
                        const resolveVar = (name: string, depth: number): string => {
                            if (depth > 4) return '';
                            const raw = readVar(root, name) || readVar(body, name) || readVar(themeEl, name);
                            if (!raw) return '';
                            const match = raw.match(/var\\((--[^,\\s)]+)[^)]*\\)/);
                            if (match && match[1]) {
                                const nested = resolveVar(match[1], depth + 1);
                                return nested || raw;
                            }
                            return raw;
                        };
                        const v = resolveVar(varName, 0);
                        if (v) return v;
                    }
                } catch (e) {}
                return fallback;
            };
            const labelColor = getWAColor('--wa-color-text-normal', '#000000');
            const root = document.documentElement;
            const body = document.body;
            const isDark = !!(root?.classList?.contains('wa-dark') || body?.classList?.contains('wa-dark'));
            const lowFill = getWAColor(isDark ? '--wa-color-red-40' : '--wa-color-red-70', isDark ? '#ef4444' : '#f87171');
            const highFill = getWAColor(isDark ? '--wa-color-blue-40' : '--wa-color-blue-70', isDark ? '#3b82f6' : '#60a5fa');
            const lowStroke = getWAColor(isDark ? '--wa-color-red-60' : '--wa-color-red-50', isDark ? '#f87171' : '#fca5a5');
            const highStroke = getWAColor(isDark ? '--wa-color-blue-60' : '--wa-color-blue-50', isDark ? '#60a5fa' : '#93c5fd');

            const clamp01 = (n: number) => Math.max(0, Math.min(1, n));
            const toRgb = (input: string): { r: number, g: number, b: number } | null => {
                try {
                    if (!input) return null;
                    const s = (input + '').trim();
                    const hex = s.startsWith('#') ? s.substring(1) : '';
                    if (hex.length === 3) {
                        const r = parseInt(hex[0] + hex[0], 16);
                        const g = parseInt(hex[1] + hex[1], 16);
                        const b = parseInt(hex[2] + hex[2], 16);
                        return { r, g, b };
                    }
                    if (hex.length === 6) {
                        const r = parseInt(hex.substring(0, 2), 16);
                        const g = parseInt(hex.substring(2, 4), 16);
                        const b = parseInt(hex.substring(4, 6), 16);
                        return { r, g, b };
                    }
                    const m = s.match(/rgba?\\((\\d+),\\s*(\\d+),\\s*(\\d+)/i);
                    if (m) {
                        return { r: Number(m[1]), g: Number(m[2]), b: Number(m[3]) };
                    }
                } catch {}
                return null;
            };
            const lerp = (a: number, b: number, t: number) => Math.round(a + (b - a) * t);
            const mixColor = (from: string, to: string, t: number, fallback: string): string => {
                const fr = toRgb(from);
                const tr = toRgb(to);
                if (!fr || !tr) return fallback || from || to || '#888888';
                const k = clamp01(t);
                const r = lerp(fr.r, tr.r, k);
                const g = lerp(fr.g, tr.g, k);
                const b = lerp(fr.b, tr.b, k);
                return 'rgb(' + r + ',' + g + ',' + b + ')';
            };
            const rows = [] as any[]; // provider removed; REST loader sets series directly
            if (!rows || rows.length === 0) {
                return { data: [], series: [] };
            }

            const selRaw = ((this.app.scaleOrBarcode ?? '') + '').toUpperCase();
            const sel = selRaw.startsWith('BARCODE') ? 'BARCODE' : (selRaw.startsWith('SCALE') ? 'SCALE' : selRaw);
            const dc: any = this.dashboardConfig?.();

            let filtered = rows.filter((r: any) => {
                const t = ((r.type ?? '') + '').toUpperCase();
                if (!t) return false;
                if (t === 'INTAKE') return false;
                if (!(t === sel || t === (sel + 'S'))) return false;
                if (r.intake) return false;
                if (!r.isStationTruth) return false;
                return true;
            });
            const parseInstructionFilter = (raw: any): string[] => {
                try {
                    const v = (raw ?? '').toString().trim();
                    if (!v) return [];
                    if (v.startsWith('[')) {
                        const parsed = JSON.parse(v);
                        if (Array.isArray(parsed)) {
                            const out: string[] = [];
                            const seen = new Set<string>();
                            for (const item of parsed) {
                                const s = (item ?? '').toString().trim();
                                if (!s) continue;
                                const key = s.toLowerCase();
                                if (seen.has(key)) continue;
                                seen.add(key);
                                out.push(s);
                            }
                            return out;
                        }
                    }
                    return [v];
                } catch (e) {
                    return [];
                }
            };
            const instructionFilters = parseInstructionFilter(this.app.selectedSeasonInstruction);
            if (instructionFilters.length > 0) {
                const instrSet = new Set(instructionFilters.map((s: any) => (s ?? '').toString().trim().toLowerCase()).filter((s: any) => !!s));
                filtered = filtered.filter((r: any) => {
                    const nm = (r.packInstructionName ?? '').toString().trim().toLowerCase();
                    return instrSet.has(nm);
                });
            }

            const start = Number(dc?.startStation);
            const end = Number(dc?.endStation);
            if (isFinite(start) && isFinite(end) && (start > 0 || end > 0)) {
                filtered = filtered.filter((r: any) => {
                    const sn = Number(r.stationNumber || r.station);
                    if (!isFinite(sn)) return true;
                    return sn >= start && sn <= end;
                });
            }

            const pad3 = (n: number) => {
                try { return Math.max(0, Math.floor(n)).toString().padStart(3, '0'); } catch { return '000'; }
            };
            const deriveStationLabel = (r: any): string => {
                const raw = r.stationNumber || r.station || r.stationName;
                const num = Number(raw);
                if (String(raw ?? '').trim() !== '' && isFinite(num)) return pad3(num);
                const s = (raw + '');
                const m = s.match(/(\\d{1,3})/);
                if (m && m[1]) {
                    const n2 = Number(m[1]);
                    if (isFinite(n2)) return pad3(n2);
                }
                const alt = r.stationName || r.packInstructionName || r.station || 'Station';
                return (alt + '').trim();
            };
            const deriveLineName = (r: any): string => {
                const lineName = ((r.lineName ?? r.lineNumber ?? 'Unknown Line') + '').trim();
                return lineName || 'Unknown Line';
            };

            let fallbackTarget = 0;
            try {
                const cfg: any = null;
                const fb = Number(cfg?.numberOfUnitsOfTargetReachEKW);
                if (isFinite(fb)) fallbackTarget = fb;
            } catch {}
            const targetStationKeys = new Set<string>();
            const lineTargetTotals = new Map<string, number>();
            const getSessionKey = (r: any): string => {
                const rid = (r.rowId ?? '').toString();
                const m = rid.match(/^(.*)-\\d+$/);
                if (m && m[1]) return m[1];
                const sn = (r.sessionName ?? '').toString().trim();
                return sn || rid;
            };
            const getStationTarget = (r: any): number => {
                const stRaw = Number(r.stationTargetEkw);
                if (isFinite(stRaw) && stRaw > 0) return stRaw;
                const tRaw = Number(r.targetEkw ?? r.target ?? r.targetEKW);
                if (isFinite(tRaw) && tRaw > 0) return tRaw;
                if (isFinite(fallbackTarget) && fallbackTarget > 0) return fallbackTarget;
                return 0;
            };
            for (const r of filtered) {
                const lineName = deriveLineName(r);
                const stationLabel = deriveStationLabel(r);
                if (!lineName || !stationLabel) continue;
                const sessionKey = getSessionKey(r);
                const targetKey = sessionKey + '|' + lineName + '|' + stationLabel;
                const targetVal = getStationTarget(r);
                if (!isFinite(targetVal) || targetVal <= 0) continue;
                if (targetStationKeys.has(targetKey)) continue;
                targetStationKeys.add(targetKey);
                lineTargetTotals.set(lineName, (lineTargetTotals.get(lineName) || 0) + targetVal);
            }

            const stationMap = new Map<string, any>();
            for (const r of filtered) {
                const lineName = deriveLineName(r);
                const stationLabel = deriveStationLabel(r);
                if (!stationLabel) continue;
                let val = Number(r.ekwCount);
                const weightRaw = Number(r.weight);
                if ((!isFinite(val) || val <= 0) && isFinite(weightRaw) && weightRaw > 0) {
                    val = weightRaw / 4.5;
                }
                if (!isFinite(val) || val <= 0) continue;
                const key = lineName + '|' + stationLabel;
                const existing = stationMap.get(key);
                if (existing) {
                    existing.value += val;
                } else {
                    stationMap.set(key, { key, line: lineName, station: stationLabel, value: val });
                }
            }

            const stations = Array.from(stationMap.values());
            if (!stations || stations.length === 0) {
                return { data: [], series: [] };
            }

            const labelCounts = new Map<string, number>();
            for (const s of stations) {
                const base = (s.station || '').toString();
                labelCounts.set(base, (labelCounts.get(base) || 0) + 1);
            }

            const lineTotals = new Map<string, number>();
            const stationsByLine = new Map<string, any[]>();
            for (const s of stations) {
                const cur = lineTotals.get(s.line) || 0;
                lineTotals.set(s.line, cur + (Number(s.value) || 0));
                const list = stationsByLine.get(s.line) || [];
                list.push(s);
                stationsByLine.set(s.line, list);
            }
            let maxLineTotal = 0;
            for (const v of lineTotals.values()) {
                const n = Number(v) || 0;
                if (n > maxLineTotal) maxLineTotal = n;
            }
            let maxLineTarget = 0;
            for (const v of lineTargetTotals.values()) {
                const n = Number(v) || 0;
                if (n > maxLineTarget) maxLineTarget = n;
            }
            const baseMax = Math.max(maxLineTotal, maxLineTarget);
            const angleAxisMax = (isFinite(baseMax) && baseMax > 0)
                ? baseMax + (baseMax <= 10 ? 1 : Math.max(1, baseMax * 0.05))
                : undefined;
            const lineSortKey = (label: any) => {
                try {
                    const n = Number(label);
                    if (isFinite(n)) return n;
                    const m = (label + '').match(/(\\d{1,3})/);
                    if (m && m[1]) {
                        const n2 = Number(m[1]);
                        if (isFinite(n2)) return n2;
                    }
                } catch {}
                return Number.POSITIVE_INFINITY;
            };
            const lineOrder = Array.from(lineTotals.keys())
                .sort((a: any, b: any) => {
                    const av = lineSortKey(a);
                    const bv = lineSortKey(b);
                    if (av !== bv) return av - bv;
                    return (a + '').localeCompare(b + '');
                })
                .reverse();

            const toStationSort = (label: any) => {
                try {
                    const n = Number(label);
                    if (isFinite(n)) return n;
                    const m = (label + '').match(/(\\d{1,3})/);
                    if (m && m[1]) {
                        const n2 = Number(m[1]);
                        if (isFinite(n2)) return n2;
                    }
                } catch {}
                return Number.POSITIVE_INFINITY;
            };

            const orderedStations: any[] = [];
            for (const line of lineOrder) {
                const list = stationsByLine.get(line) || [];
                list.sort((a: any, b: any) => {
                    const av = Number(a.value) || 0;
                    const bv = Number(b.value) || 0;
                    if (av !== bv) return bv - av;
                    const as = toStationSort(a.station);
                    const bs = toStationSort(b.station);
                    if (as !== bs) return as - bs;
                    return (a.station + '').localeCompare(b.station + '');
                });
                orderedStations.push(...list);
            }

            const lineRanges = new Map<string, { min: number, max: number }>();
            for (const [line, list] of stationsByLine.entries()) {
                let min = Number.POSITIVE_INFINITY;
                let max = Number.NEGATIVE_INFINITY;
                for (const s of list) {
                    const v = Number(s.value) || 0;
                    if (v < min) min = v;
                    if (v > max) max = v;
                }
                if (!isFinite(min)) min = 0;
                if (!isFinite(max)) max = 0;
                lineRanges.set(line, { min, max });
            }

            const colorFor = (line: string, value: number) => {
                const range = lineRanges.get(line) || { min: 0, max: 0 };
                const span = range.max - range.min;
                const t = span > 0 ? (value - range.min) / span : 0.5;
                return {
                    fill: mixColor(lowFill, highFill, t, lowFill),
                    stroke: mixColor(lowStroke, highStroke, t, lowStroke)
                };
            };

            const seriesDefs = orderedStations.map((s: any, idx: number) => {
                const base = (s.station || '').toString();
                const needsLine = (labelCounts.get(base) || 0) > 1;
                const label = needsLine ? (base + ' (' + s.line + ')') : base;
                const colors = colorFor(s.line, Number(s.value) || 0);
                return { key: 's' + idx, label, line: s.line, value: s.value, fill: colors.fill, stroke: colors.stroke };
            });

            const lineMap = new Map<string, any>();
            for (const line of lineOrder) {
                lineMap.set(line, { line });
            }
            for (const s of seriesDefs) {
                const row = lineMap.get(s.line) || { line: s.line };
                row[s.key] = s.value;
                lineMap.set(s.line, row);
            }

            const data = lineOrder.map((line: any) => {
                const row = lineMap.get(line) || { line };
                for (const s of seriesDefs) {
                    if (row[s.key] === undefined) row[s.key] = 0;
                }
                return row;
            });

            const series = seriesDefs.map((s: any) => ({
                type: 'radial-bar',
                radiusKey: 'line',
                angleKey: s.key,
                angleName: s.label,
                legendItemName: s.label,
                stacked: true,
                fill: s.fill,
                stroke: s.stroke,
                strokeWidth: 1
            }));

            const angleAxis: any = { type: 'angle-number', label: { color: labelColor } };
            if (angleAxisMax !== undefined) angleAxis.max = angleAxisMax;
            return {
                background: { fill: 'transparent' },
                data,
                legend: { enabled: false },
                axes: {
                    angle: angleAxis,
                    radius: { type: 'radius-category', label: { color: labelColor }, innerRadiusRatio: 0.25 }
                },
                series
            };
        } catch (e) {
            return { data: [], series: [] };
        }
    }
""")
})
@NgOnInit("""
    this.initialize();
""")
@NgOnDestroy("""
    if (this._sub) {
        this._sub.unsubscribe();
    }
    if (this._restSub) {
        this._restSub.unsubscribe();
    }
    if (this._themeObserver) {
        this._themeObserver.disconnect();
        this._themeObserver = null;
    }
""")
public class SeasonLineStationRadialAgChart extends AgChart<SeasonLineStationRadialAgChart> implements INgComponent<SeasonLineStationRadialAgChart> {

    // Sizes the chart host to fill its container with a floor of 350 px height. The same rules
    // appear in styles(), as inline styles here and as :host CSS there.
    public SeasonLineStationRadialAgChart() {
        // The string is the identifier handed to the AgChart base constructor. The Java class name
        // and the component selector are separate values.
        super("seasonLineStationRadialAgChart");
        // Inline style on the host element. Together with height 100% and display block it lets
        // the chart canvas stretch inside the parent layout.
        this.addStyle("width", "100%");
        this.addStyle("min-height", "350px");
        this.addStyle("height", "100%");
        this.addStyle("display", "block");
    }

    // The server side supplies only an empty AgChartOptions, wrapped in an already resolved Uni.
    // The real options come from the client-side TypeScript, first from __buildOptions in
    // initialize and then from __stationOptions after each REST response or theme change.
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response) {
        return Uni.createFrom().item(new AgChartOptions());
    }

    // Adds component-scoped CSS to the list from the base class, so base styles come first and
    // these rules follow them.
    @Override
    public List<String> styles() {
        // The list from super.styles() is changed in place with add, so it must be a mutable list.
        List<String> out = super.styles();
        // Sets the :host rule so the custom element behaves as a full-size block with a 350 px
        // minimum. Without it the element's default display could give the chart no height.
        out.add(":host {display:block;width: 100%;height: 100%;min-height: 350px;}");
        // Forces the AG Charts wrapper and canvas elements to full width and height with
        // !important, so inline sizes set by the library do not shrink the chart inside the host.
        out.add(":host .ag-charts-wrapper, :host .ag-charts-canvas-center, :host .ag-charts-canvas {width: 100% !important;height: 100% !important;}");
        return out;
    }
}
