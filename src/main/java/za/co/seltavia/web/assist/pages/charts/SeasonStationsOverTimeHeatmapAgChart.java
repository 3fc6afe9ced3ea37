/*
 * Renders an AG Charts heatmap of EKW counts by station and time of day for the selected season
 * sessions, as an Angular component whose browser logic is held in annotation strings. The Java
 * side only sizes the host element and supplies starting options with navigator and zoom off and
 * no series. In the browser, initialize runs on init and ngDoCheck watches both the session ids
 * input and app.scaleOrBarcode. A change to either calls __loadFromRest, which fetches rows over
 * HTTP and pushes new options into chartOptions. A MutationObserver on the root and body class
 * attributes tracks theme changes, and ngOnDestroy releases the subscriptions and disconnects that
 * observer.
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
import com.jwebmp.plugins.agcharts.options.navigator.AgNavigatorOptions;
import com.jwebmp.plugins.agcharts.options.zoom.AgChartZoomOptions;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.DashboardConfigDTO;

/**
 * Heatmap component: EKW count per station (rows) at time of day (columns).
 * Uses sessionIds to scope the data loaded over REST.
 */
@NgComponent("season-stations-overtime-heatmap-ag-chart")
@NgInputs({
        // sessionIds is declared as a string array input bound to the parent's
        // selectedSeasonSessionIds. The client code reads it by calling sessionIds() and always
        // passes the result through sessionKey, so a single value, null or undefined is also
        // accepted. An empty result is treated as "no selection": initialize does not fetch, and
        // __loadFromRest clears the chart instead of calling the server.
        @NgInput(value = "dashboardConfig", type = DashboardConfigDTO.class),
        @NgInput(value = "sessionIds", type = string.class, attributeReference = "selectedSeasonSessionIds", array = true)
})
@NgImportReferences({
        // HttpClient and inject are imported so the http field can be filled by inject() in its
        // initializer rather than by constructor injection; __loadFromRest returns at once if that
        // field is empty. The heatmap series that __loadFromRest builds uses xKey timeBucket, yKey
        // stationName and colorKey value, so each element of the response's data array must carry
        // those properties for cells to appear. If dto.data is not an array, an empty data list is
        // set and the chart shows no cells.
        @NgImportReference(value = "AgCharts", reference = "ag-charts-angular"),
        @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
        @NgImportReference(value = "inject", reference = "@angular/core"),
        @NgImportReference(value = "Input", reference = "@angular/core")
})
@NgImportModule("AgCharts")
@NgComponentReference(AppProvider.class)
@NgFields({
        // The fields below share state between the lifecycle hooks. _lastScaleOrBarcode and
        // _lastSessionKey hold the last values seen, so ngDoCheck reloads only on a real change.
        // _restSub holds the open HTTP subscription, and _fetching marks it as in flight; a new
        // load cancels it first, and both the next and error callbacks clear the flag.
        // _themeObserver doubles as a guard so attachThemeObserver never attaches twice.
        // _themeToken is 'dark' or 'light', a bar, then the root's class string (or the body's if
        // the root has none), and it triggers a rebuild only when it changes.
        @NgField("private http = inject(HttpClient);"),
        @NgField("private _sub: any = null;"),
        @NgField("private _restSub: any = null;"),
        @NgField("private _lastScaleOrBarcode: string = '';"),
        @NgField("private _lastSessionKey: string = '';"),
        @NgField("private _fetching: boolean = false;"),
        @NgField("private _themeObserver: any = null;"),
        @NgField("private _themeToken: string = '';")
})
@NgMethods({
        // sessionKey turns any input into an order-independent key: it wraps a single value in an
        // array, trims each entry, drops blanks, sorts and joins with commas. For example [' 7',
        // '3', null, ''] gives '3,7', so reordering the same ids never refetches. Any thrown error
        // yields ''. ngDoCheck runs on every change-detection pass. A new non-empty scaleOrBarcode
        // reloads, but an empty one is ignored and not recorded. A changed session key reloads,
        // and this includes a change to '', which clears the chart. If both change in one pass,
        // two loads run, and the second cancels the first.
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
        this.attachThemeObserver();
        // Kick off REST load if session ids already present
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
                if (opts && Array.isArray(opts.series) && opts.series.length > 0 && this.chartOptions && typeof this.chartOptions.set === 'function') {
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
            const now = (this.app.scaleOrBarcode || '').toString();
            const key = this.sessionKey(this.sessionIds());
            if (now && now !== this._lastScaleOrBarcode) {
                this._lastScaleOrBarcode = now;
                this.__loadFromRest();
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
    private toggleStationFilter(station: string): void {
        try {
            const next = (station || '').toString().trim();
            if (!next) return;
            const current = (this.app.selectedSeasonStation || '').toString().trim();
            if (current && current.toLowerCase() === next.toLowerCase()) {
                this.app.selectedSeasonStation = '';
            } else {
                this.app.selectedSeasonStation = next;
            }
        } catch (e) { /* noop */ }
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
            const quietColor = getWAColor('--wa-color-text-quiet', '#666666');
            const season = null as any; // provider removed; REST loader drives data
            const reports = Array.isArray(season?.sessionReports) ? season.sessionReports : [];
            if (!reports || reports.length === 0) return { data: [], series: [], navigator: { enabled: false }, zoom: { enabled: false } };

            const selRaw = ((this.app.scaleOrBarcode ?? '') + '').toUpperCase();
            const sel = selRaw.startsWith('BARCODE') ? 'BARCODE' : (selRaw.startsWith('SCALE') ? 'SCALE' : selRaw);

            const stationToTime = new Map<string, Map<string, number>>();
            const timeKeyToDate = new Map<string, Date>();

            const pad2 = (n: number) => {
                try { return Math.max(0, Math.floor(n)).toString().padStart(2, '0'); } catch { return '00'; }
            };
            const pad3 = (n: number) => {
                try { return Math.max(0, Math.floor(n)).toString().padStart(3, '0'); } catch { return '000'; }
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

            for (const dto of reports) {
                if (!dto || !Array.isArray(dto.scaleOrBarcode)) continue;
                const sobList = dto.scaleOrBarcode;
                const sob = sobList.find((s: any) => ((s?.id ?? '') + '').toUpperCase() === sel);
                if (!sob) continue;

                const perInstruction = Array.isArray(sob.perInstructionReports) ? sob.perInstructionReports : [];
                for (const pir of perInstruction) {
                    const lines = Array.isArray(pir.lineReports) ? pir.lineReports : [];
                    for (const line of lines) {
                        const stations = Array.isArray(line.stationResults) ? line.stationResults : [];
                        for (const st of stations) {
                            const stationName = (st.stationName || '').toString().trim();
                            if (!stationName) continue;
                            const timed = Array.isArray(st.stationResults?.timed) ? st.stationResults.timed : [];
                            const bucket = stationToTime.get(stationName) || new Map<string, number>();
                            stationToTime.set(stationName, bucket);
                            for (const t of timed) {
                                const rawTime = t?.date;
                                if (!rawTime) continue;
                                const timeKey = (rawTime instanceof Date) ? rawTime.toISOString() : ('' + rawTime);
                                if (!timeKey) continue;
                                const d = toDate(rawTime);
                                if (!d) continue;
                                const ekw = Number(t?.timeResult?.ekwCount || 0);
                                const nextVal = (bucket.get(timeKey) || 0) + (isFinite(ekw) ? ekw : 0);
                                bucket.set(timeKey, nextVal);
                                timeKeyToDate.set(timeKey, d);
                            }
                        }
                    }
                }
            }

            if (stationToTime.size === 0) {
                return { data: [], series: [], navigator: { enabled: false }, zoom: { enabled: false } };
            }

            const dayKeyToTime = new Map<string, Date>();
            const stationToDayTime = new Map<string, Map<string, number>>();
            const dayKeySet = new Set<string>();

            const normalizeTimeKey = (d: Date) => {
                const hh = d.getHours();
                const mm = d.getMinutes();
                const ss = d.getSeconds();
                const ms = d.getMilliseconds();
                const key = pad2(hh) + ':' + pad2(mm) + ':' + pad2(ss) + '.' + pad3(ms);
                let norm = dayKeyToTime.get(key);
                if (!norm) {
                    norm = new Date(2000, 0, 1, hh, mm, ss, ms);
                    dayKeyToTime.set(key, norm);
                }
                return key;
            };

            stationToTime.forEach((timeBucket, stationName) => {
                const bucket = new Map<string, number>();
                timeBucket.forEach((val, tk) => {
                    const d = timeKeyToDate.get(tk) || toDate(tk);
                    if (!d) return;
                    const dayKey = normalizeTimeKey(d);
                    const nextVal = (bucket.get(dayKey) || 0) + (isFinite(val) ? val : 0);
                    bucket.set(dayKey, nextVal);
                    dayKeySet.add(dayKey);
                });
                stationToDayTime.set(stationName, bucket);
            });

            const dayKeys = Array.from(dayKeySet.values()).sort((a, b) => {
                const at = dayKeyToTime.get(a)?.getTime() || 0;
                const bt = dayKeyToTime.get(b)?.getTime() || 0;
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
            const stationNames = Array.from(stationToDayTime.keys())
                .sort((a, b) => {
                    const an = toNum(a);
                    const bn = toNum(b);
                    if (an !== bn) return an - bn;
                    return (a + '').localeCompare(b + '');
                });

            const maxByDayKey = new Map<string, number>();
            stationToDayTime.forEach((bucket) => {
                dayKeys.forEach((dk) => {
                    const val = bucket.get(dk) || 0;
                    const prev = maxByDayKey.get(dk) || 0;
                    if (val > prev) maxByDayKey.set(dk, val);
                });
            });

            const lowColor = 'transparent';
            const midColor = getWAColor('--wa-color-yellow-60', '#eab308');
            const highColor = getWAColor('--wa-color-green-60', '#22c55e');
            const heatData: any[] = [];
            stationNames.forEach((stationName) => {
                const bucket = stationToDayTime.get(stationName);
                dayKeys.forEach((dk) => {
                    const ekw = bucket ? (bucket.get(dk) || 0) : 0;
                    const maxVal = maxByDayKey.get(dk) || 0;
                    const ratio = maxVal > 0 ? (ekw / maxVal) : 0;
                    const timeLabel = dk ? (dk + '').slice(0, 5) : '';
                    heatData.push({
                        station: stationName,
                        dayKey: dk,
                        timeLabel,
                        ekw,
                        ratio
                    });
                });
            });

            return {
                background: { fill: 'transparent' },
                data: heatData,
                legend: { enabled: true, position: 'right' },
                navigator: { enabled: false },
                zoom: { enabled: false },
                listeners: {
                    seriesNodeClick: (event: any) => {
                        const station = event?.datum?.station || '';
                        this.toggleStationFilter(station);
                    }
                },
                axes: {
                    x: { type: 'category', position: 'bottom', title: { text: 'Time of Day', color: quietColor }, label: { color: labelColor,
                      formatter: (params: any) => {
                        try {
                            const v = (params && params.value) ? params.value.toString() : '';
                            return v.length >= 5 ? v.slice(0, 5) : v;
                        } catch { return ''; }
                      }
                    } },
                    y: { type: 'category', position: 'left', title: { text: 'Station', color: quietColor }, label: { color: labelColor } }
                },
                series: [
                    {
                        type: 'heatmap',
                        xKey: 'dayKey',
                        yKey: 'station',
                        colorKey: 'ratio',
                        colorName: 'Relative EKW',
                        colorDomain: [0, 1],
                        colorRange: [lowColor, midColor, highColor],
                        tooltip: {
                            renderer: (params: any) => {
                                const datum = params?.datum || {};
                                const label = datum.timeLabel || '';
                                const ekwVal = Number(datum.ekw || 0);
                                const pct = Math.round((datum.ratio || 0) * 100);
                                return {
                                    title: datum.station || '',
                                    content: `${label} - ${ekwVal} EKW (${pct}%)`
                                };
                            }
                        }
                    }
                ]
            };
        } catch (e) {
            return { data: [], series: [] };
        }
    }
"""),
        @NgMethod("""
    private __loadFromRest(): void {
        try {
            if (!this.http) return;
            const key = this.sessionKey(this.sessionIds());
            if (!key) {
                try { if (this._restSub) { this._restSub.unsubscribe(); this._restSub = null; } } catch {}
                this._fetching = false;
                if (this.chartOptions && typeof this.chartOptions.set === 'function') {
                    this.chartOptions.set({ data: [], navigator: { enabled: false }, zoom: { enabled: false } });
                }
                return;
            }
            if (this._fetching) { try { if (this._restSub) { this._restSub.unsubscribe(); } } catch {} }
            this._fetching = true;
            const url = `/rest/season/current/stations-heatmap?sessionIds=${encodeURIComponent(key)}`;
            this._restSub = this.http.get<any>(url).subscribe({
                next: (dto: any) => {
                    this._fetching = false;
                    try {
                        const data = Array.isArray(dto?.data) ? dto.data : [];
                        const options: any = {
                            data,
                            navigator: { enabled: false },
                            zoom: { enabled: false },
                            axes: { x: { type: 'category', position: 'bottom' }, y: { type: 'category', position: 'left' } },
                            series: [{ type: 'heatmap', xKey: 'timeBucket', yKey: 'stationName', colorKey: 'value', colorName: 'EKW' }]
                        };
                        if (this.chartOptions && typeof this.chartOptions.set === 'function') {
                            this.chartOptions.set(options);
                        }
                    } catch {}
                },
                error: () => { this._fetching = false; }
            });
        } catch { this._fetching = false; }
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
public class SeasonStationsOverTimeHeatmapAgChart extends AgChart<SeasonStationsOverTimeHeatmapAgChart>
        implements INgComponent<SeasonStationsOverTimeHeatmapAgChart> {

    // The host element's size is fixed here because the chart draws into whatever box its element
    // gets.
    public SeasonStationsOverTimeHeatmapAgChart() {
        // The string is handed unchanged to the AgChart base constructor.
        super("seasonStationsOverTimeHeatmapAgChart");
        // Full width lets the time-of-day category axis spread across the parent container.
        addStyle("width", "100%");
        // A fixed height is shared by every station row on the y category axis, so more stations
        // mean thinner rows.
        addStyle("height", "600px");
        // A custom element host is inline by default, and inline boxes ignore width and height, so
        // block is needed for the two styles above to take effect.
        addStyle("display", "block");
    }

    // Server-side starting options, resolved before any browser code runs. The call and response
    // arguments are not read, so every instance starts from the same options. The browser's
    // __loadFromRest later replaces these wholesale through chartOptions.set once the session ids
    // yield a non-empty key.
    @Override
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response) {
        // Navigator and zoom are disabled to match every options object the browser code sets
        // later. No data or series are given, so the chart starts empty until the first REST
        // response arrives.
        AgChartOptions<?> opts = new AgChartOptions()
                .setNavigator(new AgNavigatorOptions().setEnabled(false))
                .setZoom(new AgChartZoomOptions().setEnabled(false));
        // The Uni is created already holding the options, so subscribers receive them at once,
        // with no deferred work or failure path.
        return Uni.createFrom().item(opts);
    }
}
