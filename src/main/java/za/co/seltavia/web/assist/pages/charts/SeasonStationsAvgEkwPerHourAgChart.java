/*
 * Generates an Angular component that charts average EKW per hour by station for the selected
 * season sessions, with its client logic written as TypeScript strings in the annotations.
 * initialize, run on init, records the app's scaleOrBarcode, the mode input and a normalized
 * session key, fetches over REST when the key is non-empty, loads dashboard config and attaches a
 * theme observer. ngDoCheck recomputes those three values on each change-detection pass and
 * refetches when one differs. Each REST response is cached in __lastData and set into
 * chartOptions, and a class change on html or body rebuilds themed options from that cache.
 * Destroy drops both subscriptions and disconnects the observer.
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

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.DashboardConfigService;
import za.co.uweassist.web.dto.DashboardConfigDTO;

/**
 * initialize, ngDoCheck and __loadFromRest build the same session key. They wrap a single
 * non-array value in an array, trim each entry, drop empty or null ones, sort, and join with
 * commas, so ['b ', null, 'a'] becomes 'a,b' and merely reordering the same ids does not trigger a
 * refetch. ngDoCheck counts a scaleOrBarcode change only when the new value is non-empty. Any
 * change of mode or key, even to empty, updates the stored values. An empty key then makes
 * __loadFromRest return before it touches the previous request.
 */
@NgComponent("season-stations-avg-ekw-per-hour-ag-chart")
@NgInputs({
        // mode selects the list: the REST handler takes dto.bottom only when mode is exactly
        // 'bottom' and dto.top otherwise, while __buildOptions lowercases mode and checks whether
        // it contains 'bottom'. sessionIds is bound from the selectedSeasonSessionIds attribute,
        // and its joined key is URL-encoded into the request, so 'a,b' is sent as
        // sessionIds=a%2Cb. The previous REST subscription is unsubscribed before each new
        // request, so a response for an older key is no longer delivered. _fetching goes true
        // before the call and false on success, on error or when setup throws.
        @NgInput(value = "dashboardConfig", type = DashboardConfigDTO.class),
        @NgInput(value = "mode", type = string.class),
        @NgInput(value = "sessionIds", attributeReference = "selectedSeasonSessionIds", mandatory = true, type = string.class, array = true)})
@NgImportReferences(value = {
        @NgImportReference(value = "AgCharts", reference = "ag-charts-angular"),
        @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
        @NgImportReference(value = "inject", reference = "@angular/core"),
        @NgImportReference(value = "Input", reference = "@angular/core")
})
@NgImportModule(value = "AgCharts")
@NgComponentReferences(value = {
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(referenceOnly = true, value = DashboardConfigService.class)
})
@NgFields(value = {
        @NgField  (value = "private http = inject(HttpClient);"),
        @NgField(value = "private _sub: any = null;"),
        @NgField(value = "private _restSub: any = null;"),
        @NgField(value = "private _lastScaleOrBarcode: string = '';"),
        @NgField(value = "private _lastMode: string = '';"),
        @NgField(value = "private _lastSessionKey: string = '';"),
        @NgField(value = "private _fetching: boolean = false;"),
        @NgField(value = "private _themeObserver: any = null;"),
        @NgField(value = "private _themeToken: string = '';"),
        @NgField(value = "private __dc: any = null;"),
        @NgField(value = "private __lastData: any[] = [];"),
        @NgField(value = "private dashboardConfigService = new DashboardConfigService();")
})
@NgMethods(
        value = {
                @NgMethod(value = "    initialize(): void {\n" +
                        "        this._lastScaleOrBarcode = (this.app.scaleOrBarcode || '').toString();\n" +
                        "        this._lastMode = (this.mode() || '').toString();\n" +
                        "        // Initial REST load (if session ids are already available)\n" +
                        "        try {\n" +
                        "            const key = (Array.isArray(this.sessionIds()) ? this.sessionIds() : (this.sessionIds() ? [this.sessionIds()] : []))\n" +
                        "              .map(x => (x??'').toString().trim()).filter(x=>!!x).sort().join(',');\n" +
                        "            this._lastSessionKey = key;\n" +
                        "            if (key) { this.__loadFromRest(); }\n" +
                        "        } catch {}\n" +
                        "        // Always load dashboard-config via centralized service (monitor/slide aware if provided)\n" +
                        "        try {\n" +
                        "            this.dashboardConfigService.loadIfAbsent();\n" +
                        "            this.__dc = this.dashboardConfigService.getConfig() || {};\n" +
                        "            if (!this.__dc || Object.keys(this.__dc).length === 0) {\n" +
                        "                setTimeout(() => { try { this.__dc = this.dashboardConfigService.getConfig() || {}; } catch {} }, 50);\n" +
                        "            }\n" +
                        "        } catch {}\n" +
                        "        this.attachThemeObserver();\n" +
                        "    }\n"),
                @NgMethod(value = "    private attachThemeObserver(): void {\n" +
                        "        try {\n" +
                        "            if (this._themeObserver) return;\n" +
                        "            const computeToken = () => {\n" +
                        "                const root = document.documentElement;\n" +
                        "                const body = document.body;\n" +
                        "                const isDark = !!(root?.classList?.contains('wa-dark') || body?.classList?.contains('wa-dark'));\n" +
                        "                const themeClass = (root?.className || body?.className || '').toString();\n" +
                        "                return (isDark ? 'dark' : 'light') + '|' + themeClass;\n" +
                        "            };\n" +
                        "            this._themeToken = computeToken();\n" +
                        "            this._themeObserver = new MutationObserver(() => {\n" +
                        "                const next = computeToken();\n" +
                        "                if (next === this._themeToken) return;\n" +
                        "                this._themeToken = next;\n" +
                        "                const opts = this.__buildOptions();\n" +
                        "                if (opts && this.chartOptions && typeof this.chartOptions.set === 'function') {\n" +
                        "                    this.chartOptions.set(opts);\n" +
                        "                }\n" +
                        "            });\n" +
                        "            const root = document.documentElement;\n" +
                        "            const body = document.body;\n" +
                        "            if (root) this._themeObserver.observe(root, { attributes: true, attributeFilter: ['class'] });\n" +
                        "            if (body) this._themeObserver.observe(body, { attributes: true, attributeFilter: ['class'] });\n" +
                        "        } catch (e) {\n" +
                        "            // no-op\n" +
                        "        }\n" +
                        "    }\n"),
                @NgMethod(value = "    ngDoCheck(): void {\n" +
                        "        try {\n" +
                        "            const now = (this.app.scaleOrBarcode || '').toString();\n" +
                        "            const mode = (this.mode() || '').toString();\n" +
                        "            const key = (Array.isArray(this.sessionIds()) ? this.sessionIds() : (this.sessionIds() ? [this.sessionIds()] : [])).map(x => (x??'').toString().trim()).filter(x=>!!x).sort().join(',');\n" +
                        "            if ((now && now !== this._lastScaleOrBarcode) || (mode !== this._lastMode) || (key !== this._lastSessionKey)) {\n" +
                        "                this._lastScaleOrBarcode = now;\n" +
                        "                this._lastMode = mode;\n" +
                        "                this._lastSessionKey = key;\n" +
                        "                this.__loadFromRest();\n" +
                        "                // Refresh dashboard-config as well on changes\n" +
                        "                try {\n" +
                        "                    this.dashboardConfigService.refresh();\n" +
                        "                    this.__dc = this.dashboardConfigService.getConfig() || {};\n" +
                        "                } catch {}\n" +
                        "            }\n" +
                        "        } catch (e) {\n" +
                        "            // no-op\n" +
                        "        }\n" +
                        "    }\n"),
                @NgMethod(value = "    private __loadFromRest(): void {\n" +
                        "        try {\n" +
                        "            if (!this.http) return;\n" +
                        "            const key = (Array.isArray(this.sessionIds()) ? this.sessionIds() : (this.sessionIds() ? [this.sessionIds()] : []))\n" +
                        "              .map(x => (x??'').toString().trim()).filter(x=>!!x).sort().join(',');\n" +
                        "            if (!key) return;\n" +
                        "            if (this._restSub) { try { this._restSub.unsubscribe(); } catch {} }\n" +
                        "            this._fetching = true;\n" +
                        "            const url = `/rest/season/current/stations-avg-ekw?sessionIds=${encodeURIComponent(key)}`;\n" +
                        "            this._restSub = this.http.get<any>(url).subscribe({\n" +
                        "                next: (dto: any) => {\n" +
                        "                    this._fetching = false;\n" +
                        "                    try {\n" +
                        "                        const list = (this.mode() === 'bottom') ? (dto?.bottom || []) : (dto?.top || []);\n" +
                        "                        this.__lastData = Array.isArray(list) ? list : [];\n" +
                        "                        const options: any = {\n" +
                        "                            data: this.__lastData,\n" +
                        "                            series: [{ type: 'bar', xKey: 'stationName', yKey: 'avgEkwPerHour', yName: 'Avg EKW/hr' }],\n" +
                        "                            axes: [ { type: 'category', position: 'bottom' }, { type: 'number', position: 'left' } ]\n" +
                        "                        };\n" +
                        "                        if (this.chartOptions && typeof this.chartOptions.set === 'function') {\n" +
                        "                            this.chartOptions.set(options);\n" +
                        "                        }\n" +
                        "                    } catch {}\n" +
                        "                },\n" +
                        "                error: () => { this._fetching = false; }\n" +
                        "            });\n" +
                        "        } catch { this._fetching = false; }\n" +
                        "    }\n"),
                @NgMethod(value = "    private toggleStationFilter(station: string): void {\n" +
                        "        try {\n" +
                        "            const next = (station || '').toString().trim();\n" +
                        "            if (!next) return;\n" +
                        "            const current = (this.app.selectedSeasonStation || '').toString().trim();\n" +
                        "            if (current && current.toLowerCase() === next.toLowerCase()) {\n" +
                        "                this.app.selectedSeasonStation = '';\n" +
                        "            } else {\n" +
                        "                this.app.selectedSeasonStation = next;\n" +
                        "            }\n" +
                        "            // No provider notifications; charts are REST-driven now\n" +
                        "        } catch (e) { /* noop */ }\n" +
                        "    }\n"),
                @NgMethod(value = "    private __buildOptions(): any {\n" +
                        "        try {\n" +
                        "            const getWAColor = (varName: string, fallback: string) => {\n" +
                        "                try {\n" +
                        "                    if (typeof window !== 'undefined' && window.getComputedStyle) {\n" +
                        "                        const root = document.documentElement;\n" +
                        "                        const body = document.body;\n" +
                        "                        const isDark = !!(root?.classList?.contains('wa-dark') || body?.classList?.contains('wa-dark'));\n" +
                        "                        const themeSelector = isDark\n" +
                        "                                ? '.wa-dark .wa-theme-active, .wa-dark [class*=\\\"wa-theme-\\\"], .wa-theme-active.wa-dark, [class*=\\\"wa-theme-\\\"].wa-dark'\n" +
                        "                                : '.wa-light .wa-theme-active, .wa-light [class*=\\\"wa-theme-\\\"], .wa-theme-active.wa-light, [class*=\\\"wa-theme-\\\"].wa-light';\n" +
                        "                        const themeEl = document.querySelector(themeSelector) || document.querySelector('.wa-theme-active, [class*=\"wa-theme-\"]');\n" +
                        "                        const readVar = (el: any, name: string) => {\n" +
                        "                            try {\n" +
                        "                                if (!el) return '';\n" +
                        "                                return window.getComputedStyle(el).getPropertyValue(name).trim();\n" +
                        "                            } catch (e) {\n" +
                        "                                return '';\n" +
                        "                            }\n" +
                        "                        };\n" +
                        "                        const resolveVar = (name: string, depth: number): string => {\n" +
                        "                            if (depth > 4) return '';\n" +
                        "                            const raw = readVar(root, name) || readVar(body, name) || readVar(themeEl, name);\n" +
                        "                            if (!raw) return '';\n" +
                        "                            const match = raw.match(/var\\((--[^,\\s)]+)[^)]*\\)/);\n" +
                        "                            if (match && match[1]) {\n" +
                        "                                const nested = resolveVar(match[1], depth + 1);\n" +
                        "                                return nested || raw;\n" +
                        "                            }\n" +
                        "                            return raw;\n" +
                        "                        };\n" +
                        "                        const v = resolveVar(varName, 0);\n" +
                        "                        if (v) return v;\n" +
                        "                    }\n" +
                        "                } catch (e) {}\n" +
                        "                return fallback;\n" +
                        "            };\n" +
                        "            const labelColor = getWAColor('--wa-color-text-normal', '#000000');\n" +
                        "            const quietColor = getWAColor('--wa-color-text-quiet', '#666666');\n" +
                        "            const labelFont = getWAColor('--wa-font-family-body', 'sans-serif');\n" +
                        "\n" +
                        "            const root = document.documentElement;\n" +
                        "            const body = document.body;\n" +
                        "            const isDark = !!(root?.classList?.contains('wa-dark') || body?.classList?.contains('wa-dark'));\n" +
                        "            const fillTint = isDark ? '30' : '80';\n" +
                        "            const strokeTint = isDark ? '50' : '60';\n" +
                        "            const modeRaw = (this.mode() || '').toString().toLowerCase();\n" +
                        "            const isBottom = modeRaw.includes('bottom');\n" +
                        "            const barFill = isBottom\n" +
                        "                ? getWAColor(`--wa-color-orange-${fillTint}`, isDark ? '#7c2d12' : '#fcd34d')\n" +
                        "                : getWAColor(`--wa-color-green-${fillTint}`, isDark ? '#14532d' : '#6ee7b7');\n" +
                        "            const barStroke = isBottom\n" +
                        "                ? getWAColor(`--wa-color-orange-${strokeTint}`, isDark ? '#f97316' : '#f59e0b')\n" +
                        "                : getWAColor(`--wa-color-green-${strokeTint}`, isDark ? '#22c55e' : '#10b981');\n" +
                        "\n" +
                        "            // Options are primarily set by REST loader; rebuild with theming using cached REST data\n" +
                        "            const raw = Array.isArray(this.__lastData) ? this.__lastData.slice() : [];\n" +
                        "            const base = raw.map((d: any) => ({\n" +
                        "                station: (d?.stationName ?? '').toString(),\n" +
                        "                avgEkw: Number(d?.avgEkwPerHour ?? 0)\n" +
                        "            })).filter((d: any) => d.station);\n" +
                        "            const take = 5;\n" +
                        "            const positives = base.filter((it: any) => Number(it.avgEkw) > 0);\n" +
                        "            const pool = isBottom ? base : (positives.length > 0 ? positives : base);\n" +
                        "            pool.sort((a: any, b: any) => isBottom ? (a.avgEkw - b.avgEkw) : (b.avgEkw - a.avgEkw));\n" +
                        "            const data = pool.slice(0, take);\n" +
                        "\n" +
                        "            return {\n" +
                        "                background: { fill: 'transparent' },\n" +
                        "                data,\n" +
                        "                legend: { enabled: false },\n" +
                        "                listeners: {\n" +
                        "                    seriesNodeClick: (event: any) => {\n" +
                        "                        const station = event?.datum?.station || '';\n" +
                        "                        this.toggleStationFilter(station);\n" +
                        "                    }\n" +
                        "                },\n" +
                        "                axes: {\n" +
                        "                    x: { type: 'number', position: 'bottom', title: { text: 'Avg EKW / Hour', color: quietColor }, label: { color: labelColor } },\n" +
                        "                    y: { type: 'category', position: 'left', title: { text: 'Station', color: quietColor }, label: { color: labelColor } }\n" +
                        "                },\n" +
                        "                series: [\n" +
                        "                    {\n" +
                        "                        type: 'bar',\n" +
                        "                        direction: 'horizontal',\n" +
                        "                        xKey: 'station',\n" +
                        "                        yKey: 'avgEkw',\n" +
                        "                        yName: isBottom ? 'Bottom Avg EKW / Hour' : 'Top Avg EKW / Hour',\n" +
                        "                        fill: barFill,\n" +
                        "                        stroke: barStroke,\n" +
                        "                        strokeWidth: 1,\n" +
                        "                        label: {\n" +
                        "                            enabled: true,\n" +
                        "                            fontFamily: labelFont,\n" +
                        "                            color: labelColor,\n" +
                        "                            placement: 'inside-end',\n" +
                        "                            formatter: (params: any) => {\n" +
                        "                                const v = Number(params.value || 0);\n" +
                        "                                return v > 0 ? v.toFixed(1) : '';\n" +
                        "                            }\n" +
                        "                        },\n" +
                        "                        tooltip: {\n" +
                        "                            renderer: (params: any) => ({\n" +
                        "                                title: params?.datum?.station || '',\n" +
                        "                                content: 'Average: ' + (Number(params.value || 0).toFixed(2)) + ' EKW/hr'\n" +
                        "                            })\n" +
                        "                        }\n" +
                        "                    }\n" +
                        "                ]\n" +
                        "            };\n" +
                        "        } catch (e) {\n" +
                        "            return { data: [], series: [] };\n" +
                        "        }\n" +
                        "    }\n")
        }
)
@NgOnInit("    this.initialize();\n")
@NgOnDestroy("    try { if (this._sub) { this._sub.unsubscribe(); } } catch {}\n" +
        "    try { if (this._restSub) { this._restSub.unsubscribe(); } } catch {}\n" +
        "    if (this._themeObserver) { this._themeObserver.disconnect(); this._themeObserver = null; }\n" )
public class SeasonStationsAvgEkwPerHourAgChart extends AgChart<SeasonStationsAvgEkwPerHourAgChart>
        implements INgComponent<SeasonStationsAvgEkwPerHourAgChart> {

    // Sizes the host element with inline styles: full width, a fixed height and block display, so
    // the chart container gets a definite box to draw into.
    public SeasonStationsAvgEkwPerHourAgChart() {
        // Passes the camelCase form of the component name to AgChart; templates use the hyphenated
        // selector from the NgComponent annotation instead.
        super("seasonStationsAvgEkwPerHourAgChart");
        // Full width lets the horizontal bars stretch with the page. Bar fill is green in top mode
        // and orange in bottom mode, at shade 30 in dark mode and 80 in light, with a matching
        // stroke at shade 50 or 60.
        this.addStyle("width", "100%");
        // Every instance gets this height, and the themed layout from __buildOptions fits at most
        // five bars into it, one per station.
        this.addStyle("height", "320px");
        this.addStyle("display", "block");
    }

    // Returns only the server's starting options. The chart's content is set later on the client
    // through chartOptions.set: first by the REST handler, with vertical bars keyed on stationName
    // and avgEkwPerHour, then by __buildOptions whenever the theme token changes. That token is
    // 'dark' or 'light' plus the class string of html, or of body when html has none. The observer
    // compares it after each class mutation and rebuilds only on a difference. __buildOptions
    // reads colors from CSS variables on html, body or a theme element, follows nested var()
    // references and gives up past depth four, then falls back to fixed hex colors.
    @Override
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response) {
        // An empty AgChartOptions draws nothing until data arrives. On rebuild, __buildOptions
        // maps cached rows to station and avgEkw, drops rows with no station, and keeps five. Top
        // mode uses only positive values when any exist, sorted descending, and bottom mode sorts
        // all rows ascending. With A=3, B=0, C=7, D=-1, top shows C then A, and bottom shows D, B,
        // A, C. Bar labels show one decimal only for positive values, tooltips two. Clicking a bar
        // toggles app.selectedSeasonStation: the same station, compared case-insensitively, clears
        // it, and any other replaces it.
        return Uni.createFrom().item(new AgChartOptions());
    }
}
