/*
 * Renders, as an Angular component generated from the annotations below, a stacked horizontal bar
 * chart that compares summed target EKW with achieved EKW for each session of a season. On init
 * the browser code draws options built from an empty cache, starts a theme watcher, records the
 * normalized selection key and requests the season report. ngDoCheck requests the report again
 * whenever that key changes. Each response, or an empty report on failure, is cached in
 * _seasonReport and turned into chart options by __buildOptions, which also reads theme colours
 * from CSS variables. The Java class only sets host sizing, styles and a bare set of initial
 * options.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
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
import com.jwebmp.plugins.agcharts.options.AgChartBackground;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgAxesOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgCategoryAxisOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgNumberAxisOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgChartLegendOptions;
import com.jwebmp.plugins.agcharts.options.series.AgBarSeriesOptions;

import io.smallrye.mutiny.Uni;

import java.util.List;

import za.co.uweassist.web.dto.reports.SeasonReportDTO;
import za.co.uweassist.web.dto.reports.SessionReportDTO;

/**
 * NgOnInit runs initialize, Angular calls ngDoCheck on every change-detection pass, and
 * NgOnDestroy disconnects the theme observer and clears it. Initialize stores the selection key
 * before its first fetch, so the next ngDoCheck sees an equal key and sends no duplicate request.
 * The theme observer watches the class attribute of the root and body elements. It rebuilds
 * options only when a token changes; the token combines the dark flag (wa-dark on either element)
 * with the root's class string, or the body's if the root has none. Rewriting the same classes
 * therefore causes no rebuild, and a second attach returns early while an observer exists.
 */
@NgComponent(value = "uwe-season-overview-ag-chart", providedIn = "any")
@NgImportReference(value = "Injectable", reference = "@angular/core")
@NgImportReference(value = "AgCharts", reference = "ag-charts-angular")
@NgImportReference(value = "HttpClient", reference = "@angular/common/http")
@NgImportReference(value = "inject", reference = "@angular/core")
@NgComponentReferences({@NgComponentReference(value = SeasonReportDTO.class, referenceOnly = true), @NgComponentReference(value = SessionReportDTO.class, referenceOnly = true)})
@NgInput(value = "sessionIds", type = string.class, array = true, attributeReference = "selectedSeasonSessionIds", mandatory = true)
@NgImportModule("AgCharts")
@NgFields({
        // _fetchInFlight allows one GET at a time: ensureSeasonReport and fetchSeasonReport return
        // early while it is set, and it is cleared on success, on error and if sending throws. The
        // guard skips any selection change made during a request, so each request captures
        // _lastSessionKey as fetchKey and, once it settles either way, fetches again if the key
        // has moved on. _seasonReport holds the last response. After an error or a processing
        // failure it holds an empty report for the current year instead, so the chart then shows
        // no bars rather than old data.
        @NgField(value = "private http = inject(HttpClient);"),
        @NgField(value = "private _sub: any = null;"),
        @NgField(value = "private _seasonReport: any = null;"),
        @NgField(value = "private _fetchInFlight: boolean = false;"),
        @NgField(value = "private _fetchedOnce: boolean = false;"),
        @NgField(value = "private _lastSessionKey: string = '';"),
        @NgField(value = "private _themeObserver: any = null;"),
        @NgField(value = "private _themeToken: string = '';")

})
@NgMethods({
        // Input ids take precedence over the window.selectedSeasonSessionIds fallback. A single
        // value is wrapped, falsy entries are dropped and the rest are stringified, so [null, 'B',
        // 3] gives ['B', '3'], and any exception gives []. A non-empty list is sent comma-joined
        // and URI-encoded to /rest/seasonReportSelected; otherwise /rest/seasonReport is used.
        // sessionKey trims each id, drops blanks, sorts and comma-joins, so ['b ', 'a'] and ['a',
        // 'b'] both give 'a,b', and reordering the selection does not trigger a refetch; a thrown
        // error gives an empty key.
        @NgMethod("""
                        private getSelectedIds(): string[] {
                            try {
                              // Prefer Input() sessionIds when provided
                              const inputIds: any[] = Array.isArray(this.sessionIds())
                                ? this.sessionIds()
                                : (this.sessionIds() ? [this.sessionIds()] : []);
                              if (inputIds && inputIds.length) {
                                return inputIds.filter((x: any) => !!x).map((x: any) => String(x));
                              }
                              // Fallback to global selection (legacy)
                              const w: any = (window as any);
                              const ids = w?.selectedSeasonSessionIds;
                              if (Array.isArray(ids)) return ids.filter((x: any) => !!x).map((x: any) => String(x));
                            } catch {}
                            return [];
                          }
                        """),
        @NgMethod("""
                          private sessionKey(arr: any): string {
                            try {
                              const a = Array.isArray(arr) ? arr : (arr ? [arr] : []);
                              return a.map(x => (x ?? '').toString().trim()).filter(x => !!x).sort().join(',');
                            } catch { return ''; }
                          }
                        """),
        @NgMethod("""
                private ensureSeasonReport(): void {
                  try {
                    if (this._fetchInFlight) return;
                    this.fetchSeasonReport();
                  } catch {}
                }
                """),
        @NgMethod("""
                private fetchSeasonReport(): void {
                  try {
                    if (!this.http || this._fetchInFlight) return;
                    const ids = this.getSelectedIds();
                    const base = Array.isArray(ids) && ids.length > 0
                      ? `/rest/seasonReportSelected?sessionIds=${encodeURIComponent(ids.join(','))}`
                      : `/rest/seasonReport`;
                    this._fetchInFlight = true;
                    const fetchKey = this._lastSessionKey;
                    this.http.get<any>(base).subscribe({
                      next: (dto: any) => {
                        this._fetchInFlight = false;
                        try {
                          const safeReports = Array.isArray(dto?.sessionReports) ? dto.sessionReports : [];
                          this._seasonReport = Object.assign({ year: dto?.year || new Date().getFullYear(), sessionReports: safeReports }, dto || {});
                          const o = this.__buildOptions();
                          this.chartOptions?.set?.(o);
                        } catch {
                          this._seasonReport = { year: new Date().getFullYear(), sessionReports: [] } as any;
                          const o = this.__buildOptions();
                          this.chartOptions?.set?.(o);
                        }
                        if (this._lastSessionKey !== fetchKey) this.fetchSeasonReport();
                      },
                      error: () => {
                        this._fetchInFlight = false;
                        this._seasonReport = { year: new Date().getFullYear(), sessionReports: [] } as any;
                        const o = this.__buildOptions();
                        this.chartOptions?.set?.(o);
                        if (this._lastSessionKey !== fetchKey) this.fetchSeasonReport();
                      }
                    });
                  } catch (e) {
                    this._fetchInFlight = false;
                  }
                }
                """),
        @NgMethod(value = """
                
                initialize()
                {
                  // trigger initial REST fetch and render empty options first
                  const opts = this.__buildOptions();
                  if (opts && this.chartOptions && typeof this.chartOptions.set === 'function') {
                    this.chartOptions.set(opts);
                  }
                  // Watch theme changes for live restyle
                  this.attachThemeObserver();
                  // First fetch with current selection
                  try {
                    const key = this.sessionKey(this.sessionIds());
                    this._lastSessionKey = key;
                  } catch {}
                  this.ensureSeasonReport();
                }
                """),
        @NgMethod(value = """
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
                    } catch {}
                  }
                  """),
        @NgMethod(value = """
        ngDoCheck(): void {
          try {
            const key = this.sessionKey(this.sessionIds());
            if (key !== this._lastSessionKey) {
              this._lastSessionKey = key;
              this._fetchedOnce = false; // allow re-fetch
              this.fetchSeasonReport();
            }
          } catch {}
        }
        """),
        @NgMethod(value = """
        private __buildOptions() {
                            const getWAColor = (varName: string, fallback: string) => {
                                try {
                                    if (typeof window !== 'undefined' && window.getComputedStyle) {
                                        const themeEl = document.querySelector('.wa-theme-active, [class*="wa-theme-"]');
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
                                            const raw = readVar(themeEl, name) || readVar(document.body, name) || readVar(document.documentElement, name);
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
                            // Build data grouped by sessionName across season rows from REST cache
                            const season = this._seasonReport || {};
                            const list: SessionReportDTO[] = Array.isArray(season?.sessionReports) ? season.sessionReports : [];
                            const map: Record<string, { session: string; targetEkw: number; ekwEquivalent: number }> = {};
                            for (const dto of list) {
                                const scaleOrBarcode = Array.isArray((dto as any)?.scaleOrBarcode) ? (dto as any).scaleOrBarcode : [];
                                // Prefer station-truth rows if present
                                const rows: any[] = [];
                                for (const sob of scaleOrBarcode) {
                                    const perPi = Array.isArray(sob?.perInstructionReports) ? sob.perInstructionReports : [];
                                    for (const pir of perPi) {
                                        const lines = Array.isArray(pir?.lineReports) ? pir.lineReports : [];
                                        for (const line of lines) {
                                            const stations = Array.isArray(line?.stationResults) ? line.stationResults : [];
                                            for (const st of stations) {
                                                const r: any = {
                                                    sessionName: (dto as any)?.sessionName,
                                                    targetEkw: Number(st?.targetEkw ?? 0) || 0,
                                                    ekwEquivalent: Number(st?.ekwEquivalent ?? 0) || 0,
                                                    isStationTruth: true
                                                };
                                                rows.push(r);
                                            }
                                        }
                                    }
                                }
                                if (rows.length === 0) {
                                    // Fallback: aggregate at session level if no station details
                                    const sr = Array.isArray(scaleOrBarcode) && scaleOrBarcode.length > 0 ? (scaleOrBarcode[0]?.sessionReport || null) : null;
                                    const r: any = {
                                        sessionName: (dto as any)?.sessionName,
                                        targetEkw: Number(sr?.targetEkw ?? 0) || 0,
                                        ekwEquivalent: Number(sr?.ekwEquivalent ?? 0) || 0,
                                        isStationTruth: false
                                    };
                                    rows.push(r);
                                }
                                for (const r of rows) {
                                    const s = String(r.sessionName ?? '').trim();
                                    if (!s) { continue; }
                                    if (!map[s]) { map[s] = { session: s, targetEkw: 0, ekwEquivalent: 0 }; }
                                    const t = Number(r.targetEkw ?? 0) || 0;
                                    const e = Number(r.ekwEquivalent ?? 0) || 0;
                                    map[s].targetEkw += t;
                                    map[s].ekwEquivalent += e;
                                }
                            }
                            const data = Object.values(map).sort((a, b) => a.session < b.session ? 1 : -1);
                            // Compute max of stacked target plus achieved to ensure y-axis headroom
                            let maxVal = 0;
                            for (const d of data) {
                                const t = Number(d.targetEkw || 0) || 0;
                                const e = Number(d.ekwEquivalent || 0) || 0;
                                maxVal = Math.max(maxVal, t + e);
                            }
                            const pad = maxVal <= 10 ? 1 : Math.max(1, maxVal * 0.05);
                            const yMax = maxVal + pad;
                            const height = Math.max(260, Math.min(600, 60 + data.length * 28));
                            return {
                                height,
                                background: { visible: true, fill: 'var(--wa-color-surface-default)' },
                                legend: { enabled: true, item: { label: { color: labelColor } } },
                                data,
                                axes: {
                                    x: { type: 'number', position: 'bottom', title: { text: 'EKW', color: quietColor }, label: { color: labelColor }, min: 0, max: yMax },
                                    y: { type: 'category', position: 'left', title: { text: 'Session', color: quietColor }, label: { color: labelColor } }
                                },
                                series: [
                                    // For horizontal bars: xKey must be numeric, yKey the category label
                                    { type: 'bar', direction: 'horizontal', xKey: 'targetEkw', yKey: 'session', xName: 'Target EKW', stacked: true },
                                    { type: 'bar', direction: 'horizontal', xKey: 'ekwEquivalent', yKey: 'session', xName: 'EKW', stacked: true }
                                ]
                            };
                        }
                        """),
})
@NgOnDestroy(
        """
                  this._sub?.unsubscribe?.();
                  if (this._themeObserver) {
                    this._themeObserver.disconnect();
                    this._themeObserver = null;
                  }
                """
)
@NgOnInit("this.initialize();\n")
public class SeasonOverviewAgChart
        extends AgChart<SeasonOverviewAgChart>
        implements INgComponent<SeasonOverviewAgChart> {
    // Builds the server-side chart element; the fixed 700px height and full width are set inline
    // on the host, separately from the height value in the browser-built options.
    public SeasonOverviewAgChart() {
        super("season-overview-ag-chart");
        // The options height is 60 plus 28 per session, clamped to the range 260 to 600: 5
        // sessions give 200, raised to 260; 10 give 340; 20 give 620, capped at 600. The numeric
        // bottom axis gets headroom above the largest per-session target-plus-EKW total. The
        // headroom is 1 when that total is 10 or less, otherwise 5% of it with a floor of 1, so a
        // total of 25 gives an axis maximum of 26.25 and a total of 8 gives 9.
        addStyle("height", "700px");
        addStyle("width", "100%");
        addStyle("display", "block");
    }

    // Supplies server-side starting options with no data and one bar series keyed targetEkw by
    // session. In the browser, __buildOptions produces the data: for each session report it makes
    // one row per station result found under scaleOrBarcode, perInstructionReports and
    // lineReports. A report with no stations gets one row from the first scaleOrBarcode entry's
    // sessionReport, or zeros. Rows are summed by trimmed session name, and blank names are
    // skipped. Stations with targets 10 and 5 and EKW 4 and 6 give target 15 and EKW 10, and
    // sessions are ordered by name descending.
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response) {
        // The background fill uses the same CSS variable as the browser options. There, text
        // colours come from --wa-color-text-normal and --wa-color-text-quiet, read with
        // getComputedStyle from the first element with a wa-theme class, then body, then the root
        // element. A value of the form var(--other) is followed up to four levels deep, and
        // '#000000' and '#666666' are used when nothing resolves.
        AgChartOptions<?> opts = new AgChartOptions()
                .setBackground(new AgChartBackground().setVisible(true).setFill("var(--wa-color-surface-default)"))
                .setLegend(new AgChartLegendOptions().setEnabled(true))
                .setAxes(new AgAxesOptions()
                        .setCategory((AgCategoryAxisOptions) new AgCategoryAxisOptions().setType("category"))
                        .setNumber((AgNumberAxisOptions) new AgNumberAxisOptions().setType("number"))
                )
                .setSeries(java.util.List.of(
                        ((AgBarSeriesOptions) new AgBarSeriesOptions()
                                .setType("bar"))
                                .setXKey("targetEkw")
                                .setYKey("session")
                ));
        // Emits the already-built options as a completed Uni, with no asynchronous work.
        return Uni.createFrom().item(opts);
    }

    // Extends the inherited component styles rather than replacing them, so the host stays a
    // full-width, full-height block with a minimum height of 300px.
    @Override
    public List<String> styles() {
        // The :host rule is appended to the list returned by the parent, so the inherited rules
        // are kept ahead of it.
        List<String> out = super.styles();
        out.add(":host {display:block;width: 100%;height: 100%;min-height: 300px;}");
        return out;
    }
}
