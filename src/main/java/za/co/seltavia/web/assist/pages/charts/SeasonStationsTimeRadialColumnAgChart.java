/*
 * Renders a stacked radial column chart of per-station values, grouped into time-of-day buckets,
 * for the selected season sessions; its Angular behaviour is written as TypeScript inside the
 * annotations. On init the component records the scale/barcode selection and mode, starts watching
 * theme classes, loads dashboard config and fetches the time-radial REST payload when session ids
 * exist. ngDoCheck re-reads those inputs no more than once per 333 ms and refetches when they
 * change. Each response is stored, turned into options by __buildOptions and written to
 * chartOptions, and a theme change rebuilds from the stored payload. The Java class only sizes the
 * host and serves empty initial options.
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
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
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
import za.co.seltavia.web.assist.services.DashboardConfigService;
import za.co.uweassist.web.dto.DashboardConfigDTO;

/**
 * attachThemeObserver returns early if an observer already exists, so repeated calls do not stack.
 * It watches class changes on root and body but rebuilds options only when a token made of
 * dark/light plus the root class string changes; a root class of 'wa-dark' gives 'dark|wa-dark'.
 * The rebuild is needed because __buildOptions reads colours only once per build. getWAColor reads
 * a CSS variable from root, then body, then a wa-theme element, follows nested var(--x) references
 * up to four levels, and otherwise uses the literal fallback. In light mode fills use the hue's 80
 * shade and strokes its 60 shade, so station 0 gets --wa-color-green-80 as its fill.
 */
@NgComponent("uwe-season-stations-time-radial-column-agchart")
@NgInputs({
                // Inputs are read by calling them, as mode() and sessionIds(). ngDoCheck returns
                // at once until Date.now() passes _nextCheckAt, then moves that mark 333 ms ahead.
                // It refetches when the scale/barcode changes to a different non-empty value or
                // when mode changes at all; clearing the selection to empty does nothing. It also
                // refetches whenever the session key changes, so ids that arrive after initialize
                // found none still trigger a load. If both change in one check, __loadFromRest
                // runs twice and the second call cancels the first request. A null mode reads as
                // '', so null and '' compare equal.
                @NgInput(value = "dashboardConfig", type = DashboardConfigDTO.class),
                @NgInput(value = "mode", type = string.class),
                @NgInput(value = "sessionIds", type = string.class, array = true, attributeReference = "selectedSeasonSessionIds", mandatory = true)
})
@NgImportReferences({
                // HttpClient and inject feed the http field, and __loadFromRest returns without a
                // request when http is falsy or the session key is empty. A response that is not
                // an object, such as null, is stored as empty byHour and byHourPerStation lists,
                // so the rebuilt chart goes blank. An error only clears _fetching and leaves the
                // previous payload and chart in place. Options are applied only if chartOptions
                // exposes a set function. When byHourPerStation is empty, byHour rows become one
                // unstacked series of positive finite values, sorted largest first and coloured
                // with the first palette entry.
                @NgImportReference(value = "AgCharts", reference = "ag-charts-angular"),
                @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
                @NgImportReference(value = "inject", reference = "@angular/core"),
                @NgImportReference(value = "Input", reference = "@angular/core")
})
@NgImportModule("AgCharts")
@NgComponentReferences({
                // AppProvider supplies this.app, whose scaleOrBarcode is both a change trigger and
                // a request filter. __loadFromRest upper-cases it and sends sob=BARCODE or
                // sob=SCALE only when the text starts with that word. For example, 'scale-3'
                // becomes 'SCALE-3', starts with SCALE and adds &sob=SCALE; any other value sends
                // no sob. DashboardConfigService is referenced only, and a field below creates its
                // own instance. initialize calls loadIfAbsent, caches getConfig() in __dc and
                // retries once after 50 ms if the result is empty. ngDoCheck calls refresh and
                // re-caches the config on selection or mode changes.
                @NgComponentReference(AppProvider.class),
                @NgComponentReference(value = DashboardConfigService.class, referenceOnly = true)
})
@NgFields({
                // State shared by the lifecycle methods. _restSub and _fetching guard the REST
                // call: a call made while a request is in flight unsubscribes that request and
                // starts a new one, so only the latest response is applied. A success, an error
                // and an exception during setup each clear _fetching. _radialPayload keeps the
                // last response, so a theme change can rebuild the chart without a request.
                // NgOnDestroy unsubscribes _sub and _restSub and disconnects and clears the theme
                // observer, so no late response or class change touches the chart after destroy.
                @NgField("private http = inject(HttpClient);"),
                @NgField("private _sub: any = null;"),
                @NgField("private _restSub: any = null;"),
                @NgField("private _lastScaleOrBarcode: string = '';"),
                @NgField("private _lastMode: string = '';"),
                @NgField("private _lastSessionKey: string = '';"),
                @NgField("private _fetching: boolean = false;"),
                @NgField("private _themeObserver: any = null;"),
                @NgField("private _themeToken: string = '';"),
                @NgField("private __dc: any = null;"),
                @NgField("private dashboardConfigService = new DashboardConfigService();"),
                // Last payload received from the time-radial REST endpoint
                @NgField("private _radialPayload: any = null;"),
                // rate limit heavy checks
                @NgField("private _nextCheckAt: number = 0;")
})
@NgMethods({
                // sessionKey turns the sessionIds input into one canonical string. A single
                // non-array value is wrapped, and null or undefined becomes an empty list. Each id
                // is trimmed, blanks are dropped, and the rest are string-sorted and comma-joined,
                // with duplicates kept. For example, [' 12', null, '7', '12'] gives '12','7','12',
                // which sorts to '12,12,7'. Because the ids are sorted, the same ids in any order
                // give the same key, so reordering alone triggers no refetch. An empty result
                // means no sessions and blocks fetching, and any exception also returns ''. The
                // key is both the change detector and the sessionIds query value.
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
                                        this.attachThemeObserver();
                                        // Load dashboard-config via centralized service (monitor/slide aware if provided)
                                        try {
                                            this.dashboardConfigService.loadIfAbsent();
                                            this.__dc = this.dashboardConfigService.getConfig() || {};
                                            if (!this.__dc || Object.keys(this.__dc).length === 0) {
                                                setTimeout(() => { try { this.__dc = this.dashboardConfigService.getConfig() || {}; } catch {} }, 50);
                                            }
                                        } catch {}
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
                                                const opts = this.__buildOptions();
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
                                                // Refresh dashboard-config on changes
                                                try {
                                                    this.dashboardConfigService.refresh();
                                                    this.__dc = this.dashboardConfigService.getConfig() || {};
                                                } catch {}
                                            }
                                            if (key !== this._lastSessionKey) {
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
                                            if (this._fetching && this._restSub) {
                                                try { this._restSub.unsubscribe(); } catch {}
                                                this._fetching = false;
                                            }
                                            if (this._fetching) return;
                                            this._fetching = true;
                                            // Request 30-minute bucket granularity from the backend
                                            // Include current scale/barcode selection so backend can filter accordingly
                                            const selRaw = ((this.app?.scaleOrBarcode ?? '') + '').toUpperCase();
                                            const sob = selRaw.startsWith('BARCODE') ? 'BARCODE' : (selRaw.startsWith('SCALE') ? 'SCALE' : '');
                                            let url = `/rest/season/current/time-radial?sessionIds=${encodeURIComponent(key)}&bucket=30`;
                                            if (sob) {
                                                url += `&sob=${encodeURIComponent(sob)}`;
                                            }
                                            this._restSub = this.http.get<any>(url).subscribe({
                                                next: (dto: any) => {
                                                    this._fetching = false;
                                                    try {
                                                        this._radialPayload = (dto && typeof dto === 'object') ? dto : { byHour: [], byHourPerStation: [] };
                                                        const opts = this.__buildOptions();
                                                        if (opts && this.chartOptions && typeof this.chartOptions.set === 'function') {
                                                            this.chartOptions.set(opts);
                                                        }
                                                    } catch {}
                                                },
                                                error: () => { this._fetching = false; }
                                            });
                                        } catch { this._fetching = false; }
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
                                                                ? '.wa-dark .wa-theme-active, .wa-dark [class*=\\\"wa-theme-\\\"], .wa-theme-active.wa-dark, [class*=\\\"wa-theme-\\\"].wa-dark'
                                                                : '.wa-light .wa-theme-active, .wa-light [class*=\\\"wa-theme-\\\"], .wa-theme-active.wa-light, [class*=\\\"wa-theme-\\\"].wa-light';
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
                                            const fillTint = isDark ? '30' : '80';
                                            const strokeTint = isDark ? '50' : '60';
                                            const paletteEntry = (hue: string, lightFill: string, darkFill: string, lightStroke: string, darkStroke: string) => ({
                                                fill: getWAColor(`--wa-color-${hue}-${fillTint}`, isDark ? darkFill : lightFill),
                                                stroke: getWAColor(`--wa-color-${hue}-${strokeTint}`, isDark ? darkStroke : lightStroke)
                                            });
                                            const palette = [
                                                paletteEntry('green', '#6ee7b7', '#14532d', '#10b981', '#22c55e'),
                                                paletteEntry('blue', '#93c5fd', '#1e3a8a', '#3b82f6', '#3b82f6'),
                                                paletteEntry('purple', '#d8b4fe', '#581c87', '#a855f7', '#a855f7'),
                                                paletteEntry('cyan', '#67e8f9', '#164e63', '#06b6d4', '#06b6d4'),
                                                paletteEntry('orange', '#fcd34d', '#7c2d12', '#f97316', '#f97316'),
                                                paletteEntry('yellow', '#fde68a', '#713f12', '#eab308', '#eab308'),
                                                paletteEntry('indigo', '#c7d2fe', '#312e81', '#6366f1', '#6366f1'),
                                                paletteEntry('pink', '#f9a8d4', '#831843', '#ec4899', '#ec4899'),
                                                paletteEntry('red', '#fda4af', '#7f1d1d', '#f87171', '#f87171')
                                            ];

                                            // Build directly from REST payload when available
                                            const payload = (this._radialPayload && typeof this._radialPayload === 'object') ? this._radialPayload : { byHour: [], byHourPerStation: [] };
                                            const perSt: any[] = Array.isArray(payload.byHourPerStation) ? payload.byHourPerStation : [];
                                            const overall: any[] = Array.isArray(payload.byHour) ? payload.byHour : [];

                                            if (perSt.length > 0) {
                                                const pad2 = (n: number) => { try { return Math.max(0, Math.floor(n)).toString().padStart(2, '0'); } catch { return '00'; } };
                                                // Build bucket label as HH:MM using hour + minute (defaults minute to 0)
                                                const labelOf = (r: any) => `${pad2(Number(r?.hour ?? 0))}:${pad2(Number(r?.minute ?? 0))}`;
                                                const bucketSet = new Set<string>(perSt.map((r: any) => labelOf(r)));
                                                const stationNames = Array.from(new Set(perSt.map((r: any) => (r?.stationId ?? r?.station ?? '') + ''))).filter(s => !!s);

                                                // bucket -> station -> value, and totals per bucket for sorting by largest \u2192 smallest
                                                const byBucketStation = new Map<string, Map<string, number>>();
                                                const bucketTotals = new Map<string, number>();
                                                for (const r of perSt) {
                                                    const bk = labelOf(r);
                                                    const st = (r?.stationId ?? r?.station ?? '') + '';
                                                    const v = Number(r?.value ?? 0) || 0;
                                                    const m = byBucketStation.get(bk) || new Map<string, number>();
                                                    byBucketStation.set(bk, m);
                                                    m.set(st, (m.get(st) || 0) + v);
                                                    bucketTotals.set(bk, (bucketTotals.get(bk) || 0) + v);
                                                }

                                                const bucketKeys = Array.from(bucketSet.values())
                                                    .sort((a, b) => (bucketTotals.get(b) || 0) - (bucketTotals.get(a) || 0));

                                                const seriesKeys: string[] = [];
                                                const data = bucketKeys.map((bk) => {
                                                    const row: any = { bucket: bk };
                                                    stationNames.forEach((name, idx) => {
                                                        const key = seriesKeys[idx] || `s${idx}`;
                                                        if (!seriesKeys[idx]) seriesKeys[idx] = key;
                                                        const m = byBucketStation.get(bk);
                                                        row[key] = m ? (m.get(name) || 0) : 0;
                                                    });
                                                    return row;
                                                });

                                                const series = stationNames.map((name, idx) => {
                                                    const key = seriesKeys[idx] || `s${idx}`;
                                                    const colors = palette[idx % palette.length];
                                                    return {
                                                        type: 'radial-column',
                                                        angleKey: 'bucket',
                                                        radiusKey: key,
                                                        radiusName: name,
                                                        legendItemName: name,
                                                        stacked: true,
                                                        fill: colors.fill,
                                                        stroke: colors.stroke,
                                                        strokeWidth: 1,
                                                        label: { enabled: false }
                                                    };
                                                });

                                                return {
                                                    background: { fill: 'transparent' },
                                                    data,
                                                    legend: { enabled: false },
                                                    axes: {
                                                        angle: { type: 'angle-category', label: { color: labelColor }, paddingInner: 0.5, paddingOuter: 0.15 },
                                                        radius: { type: 'radius-number', label: { enabled: false }, min: 0, innerRadiusRatio: 0.2 }
                                                    },
                                                    series
                                                };
                                            }

                                            if (overall.length > 0) {
                                                const pad2 = (n: number) => { try { return Math.max(0, Math.floor(n)).toString().padStart(2, '0'); } catch { return '00'; } };
                                                const labelOf = (r: any) => `${pad2(Number(r?.hour ?? 0))}:${pad2(Number(r?.minute ?? 0))}`;
                                                const data = overall
                                                    .map((r: any) => ({ bucket: labelOf(r), value: Number(r?.value ?? 0) || 0 }))
                                                    .filter((d: any) => isFinite(d.value) && d.value > 0)
                                                    .sort((a: any, b: any) => b.value - a.value);
                                                return {
                                                    background: { fill: 'transparent' },
                                                    data,
                                                    legend: { enabled: false },
                                                    axes: {
                                                        angle: { type: 'angle-category', label: { color: labelColor }, paddingInner: 0.5, paddingOuter: 0.15 },
                                                        radius: { type: 'radius-number', label: { enabled: false }, min: 0, innerRadiusRatio: 0.2 }
                                                    },
                                                    series: [
                                                        { type: 'radial-column', angleKey: 'bucket', radiusKey: 'value', stacked: false, label: { enabled: false }, fill: palette[0].fill, stroke: palette[0].stroke }
                                                    ]
                                                };
                                            }

                                            const season = null as any; // REST-only: provider removed
                                            const reports = Array.isArray(season?.sessionReports) ? season.sessionReports : [];
                                            if (!reports || reports.length === 0) {
                                                return { data: [], series: [] };
                                            }

                                            const selRaw = ((this.app.scaleOrBarcode ?? '') + '').toUpperCase();
                                            const sel = selRaw.startsWith('BARCODE') ? 'BARCODE' : (selRaw.startsWith('SCALE') ? 'SCALE' : selRaw);
                                            const dc: any = (this.__dc && typeof this.__dc === 'object') ? this.__dc : {};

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
                                            const instructionSet = new Set(instructionFilters.map((s: any) => (s ?? '').toString().trim().toLowerCase()).filter((s: any) => !!s));

                                            const start = Number(dc?.startStation);
                                            const end = Number(dc?.endStation);
                                            const pad2 = (n: number) => {
                                                try { return Math.max(0, Math.floor(n)).toString().padStart(2, '0'); } catch { return '00'; }
                                            };
                                            const toDate = (raw: any) => {
                                                try {
                                                    if (!raw) return null;
                                                    if (raw instanceof Date) {
                                                        const t = raw.getTime();
                                                        return isFinite(t) ? raw : null;
                                                    }
                                                    const d = new Date(raw);
                                                    return isFinite(d.getTime()) ? d : null;
                                                } catch {
                                                    return null;
                                                }
                                            };
                                            const toStationNumber = (raw: any): number => {
                                                try {
                                                    const n = Number(raw);
                                                    if (isFinite(n)) return n;
                                                    const m = (raw + '').match(/(\\d{1,3})/);
                                                    if (m && m[1]) {
                                                        const n2 = Number(m[1]);
                                                        if (isFinite(n2)) return n2;
                                                    }
                                                } catch {}
                                                return Number.NaN;
                                            };
                                            const inStationRange = (name: any): boolean => {
                                                if (!isFinite(start) || !isFinite(end) || (start <= 0 && end <= 0)) return true;
                                                const sn = toStationNumber(name);
                                                if (!isFinite(sn)) return true;
                                                return sn >= start && sn <= end;
                                            };

                                            const bucketKeyToDate = new Map<string, Date>();
                                            const toBucketKey = (d: Date) => {
                                                const hh = d.getHours();
                                                const mm = d.getMinutes();
                                                const bucket = Math.floor(mm / 30) * 30;
                                                const key = pad2(hh) + ':' + pad2(bucket);
                                                if (!bucketKeyToDate.has(key)) {
                                                    bucketKeyToDate.set(key, new Date(2000, 0, 1, hh, bucket, 0, 0));
                                                }
                                                return key;
                                            };

                                            const stationToBucket = new Map<string, Map<string, number>>();
                                            const bucketSet = new Set<string>();

                                            for (const dto of reports) {
                                                if (!dto || !Array.isArray(dto.scaleOrBarcode)) continue;
                                                const sobList = dto.scaleOrBarcode;
                                                const sob = sobList.find((s: any) => ((s?.id ?? '') + '').toUpperCase() === sel);
                                                if (!sob) continue;

                                                const perInstruction = Array.isArray(sob.perInstructionReports) ? sob.perInstructionReports : [];
                                                for (const pir of perInstruction) {
                                                    const piName = (pir?.name ?? '').toString().trim();
                                                    if (instructionSet.size > 0 && !instructionSet.has(piName.toLowerCase())) continue;
                                                    const lines = Array.isArray(pir.lineReports) ? pir.lineReports : [];
                                                    for (const line of lines) {
                                                        const stations = Array.isArray(line.stationResults) ? line.stationResults : [];
                                                        for (const st of stations) {
                                                            const stationName = (st.stationName || '').toString().trim();
                                                            if (!stationName) continue;
                                                            if (!inStationRange(stationName)) continue;
                                                            const timed = Array.isArray(st.stationResults?.timed) ? st.stationResults.timed : [];
                                                            if (timed.length === 0) continue;
                                                            const bucket = stationToBucket.get(stationName) || new Map<string, number>();
                                                            stationToBucket.set(stationName, bucket);
                                                            for (const t of timed) {
                                                                const rawTime = t?.date;
                                                                if (!rawTime) continue;
                                                                const d = toDate(rawTime);
                                                                if (!d) continue;
                                                                const key = toBucketKey(d);
                                                                let val = Number(t?.timeResult?.ekwCount);
                                                                if ((!isFinite(val) || val <= 0)) {
                                                                    const weightRaw = Number(t?.timeResult?.weight);
                                                                    if (isFinite(weightRaw) && weightRaw > 0) {
                                                                        val = weightRaw / 4.5;
                                                                    }
                                                                }
                                                                if (!isFinite(val)) val = 0;
                                                                bucket.set(key, (bucket.get(key) || 0) + val);
                                                                bucketSet.add(key);
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (stationToBucket.size === 0 || bucketSet.size === 0) {
                                                return { data: [], series: [] };
                                            }

                                            const bucketKeys = Array.from(bucketSet.values()).sort((a, b) => {
                                                const at = bucketKeyToDate.get(a)?.getTime() || 0;
                                                const bt = bucketKeyToDate.get(b)?.getTime() || 0;
                                                return at - bt;
                                            });

                                            const toNum = (s: any) => {
                                                try {
                                                    const n = Number(s);
                                                    if (isFinite(n)) return n;
                                                    const m = (s + '').match(/(\\d{1,3})/);
                                                    if (m && m[1]) {
                                                        const n2 = Number(m[1]);
                                                        if (isFinite(n2)) return n2;
                                                    }
                                                } catch {}
                                                return Number.POSITIVE_INFINITY;
                                            };
                                            const stationTotals = new Map<string, number>();
                                            stationToBucket.forEach((bucket, stationName) => {
                                                let total = 0;
                                                bucket.forEach((val) => {
                                                    const n = Number(val) || 0;
                                                    total += n;
                                                });
                                                stationTotals.set(stationName, total);
                                            });

                                            const stationNames = Array.from(stationToBucket.keys())
                                                .sort((a, b) => {
                                                    const at = stationTotals.get(a) || 0;
                                                    const bt = stationTotals.get(b) || 0;
                                                    if (at !== bt) return bt - at;
                                                    const an = toNum(a);
                                                    const bn = toNum(b);
                                                    if (an !== bn) return an - bn;
                                                    return (a + '').localeCompare(b + '');
                                                });

                                            const seriesKeys: string[] = [];
                                            const data = bucketKeys.map((bk) => {
                                                const row: any = { bucket: bk };
                                                stationNames.forEach((name, idx) => {
                                                    const key = seriesKeys[idx] || `s${idx}`;
                                                    if (!seriesKeys[idx]) seriesKeys[idx] = key;
                                                    const bucket = stationToBucket.get(name);
                                                    row[key] = bucket ? (bucket.get(bk) || 0) : 0;
                                                });
                                                return row;
                                            });

                                            const series = stationNames.map((name, idx) => {
                                                const key = seriesKeys[idx] || `s${idx}`;
                                                const colors = palette[idx % palette.length];
                                                return {
                                                    type: 'radial-column',
                                                    angleKey: 'bucket',
                                                    radiusKey: key,
                                                    radiusName: name,
                                                    legendItemName: name,
                                                    stacked: true,
                                                    fill: colors.fill,
                                                    stroke: colors.stroke,
                                                    strokeWidth: 1,
                                                    label: { enabled: false }
                                                };
                                            });

                                            return {
                                                background: { fill: 'transparent' },
                                                data,
                                                legend: { enabled: false },
                                                axes: {
                                                    angle: { type: 'angle-category', label: { color: labelColor }, paddingInner: 0.5, paddingOuter: 0.15 },
                                                    radius: { type: 'radius-number', label: { enabled: false }, min: 0, innerRadiusRatio: 0.2 }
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
                    try { if (this._sub) { this._sub.unsubscribe(); } } catch {}
                    try { if (this._restSub) { this._restSub.unsubscribe(); } } catch {}
                    if (this._themeObserver) { this._themeObserver.disconnect(); this._themeObserver = null; }
                """)
public class SeasonStationsTimeRadialColumnAgChart extends AgChart<SeasonStationsTimeRadialColumnAgChart>
                implements INgComponent<SeasonStationsTimeRadialColumnAgChart> {
        // The inline styles set here match the :host rules in styles(), so the element gets the
        // same size from either source.
        public SeasonStationsTimeRadialColumnAgChart() {
                super("seasonStationsTimeRadialColumnAgChart");
                addStyle("width", "100%");
                // height: 100% resolves only when the parent has a definite height, so this floor
                // keeps the chart at least 350px tall inside an auto-height container.
                addStyle("min-height", "350px");
                addStyle("height", "100%");
                // Block display is needed because a custom element is inline by default, and an
                // inline box ignores width and height.
                addStyle("display", "block");
        }

        // __buildOptions first uses byHourPerStation. Each row is labelled HH:MM from its hour and
        // minute, where a missing minute is 0 and negatives clamp to 00. Values are summed per
        // bucket and station, and buckets are ordered by bucket total, largest first, not by time.
        // Stations keep first-appearance order, map to keys s0, s1… and become stacked series. For
        // example, rows (9:00, A, 3), (9:30, B, 5) and (9:00, B, 1) give 09:30 a total of 5 and
        // 09:00 a total of 4, so data is [{bucket '09:30', s0 0, s1 5}, {bucket '09:00', s0 3, s1
        // 1}].
        public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response) {
                // Empty defaults; the client-side component builds the actual options from the REST payload
                return Uni.createFrom().item(new AgChartOptions());
        }

        // super.styles() is called first so the base rules are kept and these are appended after
        // them; later rules win when specificity is equal.
        @Override
        public List<String> styles() {
                List<String> out = super.styles();
                // Sizes the component element itself to fill its container, with the same 350px
                // floor as the inline styles from the constructor.
                out.add(":host {display:block;width: 100%;height: 100%;min-height: 350px;}");
                // The chart's wrapper and canvas elements are forced to 100% with !important so
                // they stretch to the host instead of keeping their own computed size. The :host
                // prefix limits these rules to elements inside this component.
                out.add(":host .ag-charts-wrapper, :host .ag-charts-canvas-center, :host .ag-charts-canvas {width: 100% !important;height: 100% !important;}");
                // The list returned by super.styles() is extended in place and returned, so
                // callers get the base rules followed by the two added here.
                return out
                                ;
        }

}
