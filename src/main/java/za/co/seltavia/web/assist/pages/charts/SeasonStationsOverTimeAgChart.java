/*
 * Renders an Angular chart component, declared through annotations on this class, that plots
 * station readings over time for a chosen set of season sessions. On the server the class only
 * returns base options, with the navigator off and zoom on. In the browser the component builds a
 * sorted session key, fetches series for it from a REST endpoint and pushes them into the chart's
 * options through their set method. A per-check hook compares the shared app's scale-or-barcode
 * value, the view mode and the session key with stored copies and refetches when one changes. A
 * class observer on the root and body elements follows theme switches, and destroy releases the
 * subscriptions and the observer.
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
 * Lifecycle order matters here. Init calls initialize, which first copies the current
 * scale-or-barcode value and view mode into the stored fields, so the first change check finds
 * nothing new. It then attaches the theme observer. It loads only when the session key is
 * non-empty, and it stores that key before loading so the change check does not fetch it a second
 * time. Destroy unsubscribes each subscription field that is set, each inside its own try block,
 * so one failing unsubscribe does not stop the next. It then disconnects and clears the observer,
 * so no mutation callback reaches a destroyed component.
 */
@NgComponent("season-stations-overtime-ag-chart")
/**
 * Stations over time per session.
 */
@NgInputs({
        // Client code reads the inputs by calling them, as this.viewMode() and this.sessionIds();
        // sessionIds is a mandatory string array bound from the selectedSeasonSessionIds
        // attribute. The option builder trims and lowercases the view mode. 'overview', 'range'
        // and 'micro' give one line of totals per timestamp, 'heatmap' gives a station by
        // time-of-day grid, and any other value gives one line per station. Readings from
        // different days are folded onto one time of day by keeping only the hours down to
        // milliseconds. In the grid a cell's ratio is its count over the largest station count at
        // that time, so 3 against a maximum of 12 gives 0.25, shown as 25%.
        @NgInput(value = "dashboardConfig",
                 type = DashboardConfigDTO.class),
        @NgInput(value = "viewMode",
                 type = string.class),
        @NgInput(value = "sessionIds",
                 type = string.class,
                 array = true,
                 attributeReference = "selectedSeasonSessionIds",
                 mandatory = true)
})
@NgImportReferences({
        // HttpClient, obtained through inject in the http field, drives the loader, which GETs
        // /rest/season/current/stations-over-time with the encoded session key; for example ids b
        // and a become sessionIds=a%2Cb. On success it clears the fetching flag. In 'pattern' mode
        // it maps each entry of dto.pattern to a line series on time and value, named by name,
        // else stationId, else empty, and each series carries its own data array. In any other
        // mode it wraps dto.overview in one series named Overview. Top-level data is set to
        // undefined so the per-series arrays supply the points, and an error only clears the flag.
        @NgImportReference(value = "AgCharts",
                           reference = "ag-charts-angular"),
        @NgImportReference(value = "HttpClient",
                           reference = "@angular/common/http"),
        @NgImportReference(value = "inject",
                           reference = "@angular/core"),
        @NgImportReference(value = "Input",
                           reference = "@angular/core")
})
@NgImportModule("AgCharts")
@NgComponentReference(AppProvider.class)
@NgFields({
        // _restSub holds the one in-flight request, so each new load unsubscribes it before
        // starting another; when two loads run in one check, only the second request's response is
        // applied. The _last fields hold the values the change check compares against. _themeToken
        // is 'dark' or 'light', a bar, then the class string of the root, or of the body when the
        // root has none. For example, a root with classes 'wa-dark wa-theme-x' gives 'dark|wa-dark
        // wa-theme-x'. The observer rebuilds the options only when this token changes, and applies
        // them only if they hold at least one series.
        @NgField("private http = inject(HttpClient);"),
        @NgField("private _sub: any = null;"),
        @NgField("private _restSub: any = null;"),
        @NgField("private _lastScaleOrBarcode: string = '';"),
        @NgField("private _lastViewMode: string = '';"),
        @NgField("private _lastSessionKey: string = '';"),
        @NgField("private _fetching: boolean = false;"),
        @NgField("private _themeObserver: any = null;"),
        @NgField("private _themeToken: string = '';")
})
@NgMethods({
        // sessionKey turns the sessionIds input into a key that ignores order. A single value is
        // wrapped in a list and null or undefined gives an empty list. Entries are trimmed, empty
        // ones dropped and the rest sorted and comma-joined, so [' b', 'a', null] gives 'a,b'; any
        // throw gives ''. ngDoCheck refetches when the scale-or-barcode value changes to a
        // non-empty value or the view mode changes, and separately when the key differs. An empty
        // new scale-or-barcode value is neither stored nor acted on, and an empty key makes the
        // loader return before fetching. toggleStationFilter ignores blank names, clears a
        // case-insensitive match and otherwise selects the name.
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
                              this._lastViewMode = (this.viewMode() || '').toString();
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
                                  const view = (this.viewMode() || '').toString();
                                  const key = this.sessionKey(this.sessionIds());
                                  if ((now && now !== this._lastScaleOrBarcode) || (view !== this._lastViewMode)) {
                                      this._lastScaleOrBarcode = now;
                                      this._lastViewMode = view;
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
                          const season = null as any; // provider removed; REST loader drives series directly
                          const reports = Array.isArray(season?.sessionReports) ? season.sessionReports : [];
                          const view = (this.viewMode() || '').toString().trim().toLowerCase();
                          const overviewMode = (view === 'overview' || view === 'range' || view === 'micro');
                          const heatmapMode = (view === 'heatmap');
                          if (!reports || reports.length === 0) return { data: [], series: [], navigator: { enabled: false }, zoom: { enabled: false } };
              
                          const selRaw = ((this.app.scaleOrBarcode ?? '') + '').toUpperCase();
                          const sel = selRaw.startsWith('BARCODE') ? 'BARCODE' : (selRaw.startsWith('SCALE') ? 'SCALE' : selRaw);
              
                          const stationToTime = new Map<string, Map<string, number>>();
                          const timeSet = new Set<string>();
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
                                              timeSet.add(timeKey);
                                              timeKeyToDate.set(timeKey, d);
                                          }
                                      }
                                  }
                              }
                          }
              
                          if (stationToTime.size === 0 || timeSet.size === 0) {
                              return { data: [], series: [], navigator: { enabled: false }, zoom: { enabled: false } };
                          }
              
                          const parseTime = (key: any) => {
                              const d = timeKeyToDate.get(key) || toDate(key);
                              const t = d ? d.getTime() : 0;
                              return isFinite(t) ? t : 0;
                          };
                          const timeKeys = Array.from(timeSet.values()).sort((a, b) => parseTime(a) - parseTime(b));
              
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
                          const stationNames = Array.from(stationToTime.keys())
                              .sort((a, b) => {
                                  const an = toNum(a);
                                  const bn = toNum(b);
                                  if (an !== bn) return an - bn;
                                  return (a + '').localeCompare(b + '');
                              });
              
                          if (overviewMode) {
                              const totalsByTime = new Map<string, number>();
                              stationToTime.forEach((bucket) => {
                                  bucket.forEach((val, tk) => {
                                      const nextVal = (totalsByTime.get(tk) || 0) + (isFinite(val) ? val : 0);
                                      totalsByTime.set(tk, nextVal);
                                  });
                              });
                              const data = timeKeys.map((tk) => ({
                                  time: timeKeyToDate.get(tk) || new Date(tk),
                                  total: totalsByTime.get(tk) || 0
                              }));
              
                              return {
                                  background: { fill: 'transparent' },
                                  data,
                                  legend: { enabled: false },
                                  navigator: { enabled: false },
                                  zoom: { enabled: false },
                                  axes: {
                                      x: { type: 'time', position: 'bottom', title: { text: 'Days', color: quietColor }, label: { color: labelColor, format: '%d %b' } },
                                      y: { type: 'number', position: 'left', title: { text: 'Total EKW', color: quietColor }, label: { color: labelColor } }
                                  },
                                  series: [
                                      {
                                          type: 'line',
                                          xKey: 'time',
                                          yKey: 'total',
                                          yName: 'Total',
                                          strokeWidth: 1,
                                          marker: { enabled: false }
                                      }
                                  ]
                              };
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
              
                          if (heatmapMode) {
                              const maxByDayKey = new Map<string, number>();
                              stationToDayTime.forEach((bucket) => {
                                  dayKeys.forEach((dk) => {
                                      const val = bucket.get(dk) || 0;
                                      const prev = maxByDayKey.get(dk) || 0;
                                      if (val > prev) maxByDayKey.set(dk, val);
                                  });
                              });
              
                              const lowColor = getWAColor('--wa-color-orange-60', '#f59e0b');
                              const highColor = getWAColor('--wa-color-blue-60', '#3b82f6');
                              const formatTime = (d: any) => {
                                  try {
                                      if (!d) return '';
                                      const dt = (d instanceof Date) ? d : new Date(d);
                                      if (!isFinite(dt.getTime())) return '';
                                      return pad2(dt.getHours()) + ':' + pad2(dt.getMinutes());
                                  } catch {
                                      return '';
                                  }
                              };
                              const heatData: any[] = [];
                              stationNames.forEach((stationName) => {
                                  const bucket = stationToDayTime.get(stationName);
                                  dayKeys.forEach((dk) => {
                                      const ekw = bucket ? (bucket.get(dk) || 0) : 0;
                                      const maxVal = maxByDayKey.get(dk) || 0;
                                      const ratio = maxVal > 0 ? (ekw / maxVal) : 0;
                                      const bucketTime = dayKeyToTime.get(dk);
                                      const timeLabel = formatTime(bucketTime) || (dk || '');
                                      heatData.push({
                                          station: stationName,
                                          bucketTime,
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
                                      x: { type: 'category', position: 'bottom', title: { text: 'Time of Day', color: quietColor }, label: { color: labelColor } },
                                      y: { type: 'category', position: 'left', title: { text: 'Station', color: quietColor }, label: { color: labelColor } }
                                  },
                                  series: [
                                      {
                                          type: 'heatmap',
                                          xKey: 'timeLabel',
                                          yKey: 'station',
                                          colorKey: 'ratio',
                                          colorDomain: [0, 1],
                                          colorRange: [lowColor, highColor],
                                          tooltip: {
                                              renderer: (params: any) => {
                                                  const datum = params?.datum || {};
                                                  const label = datum.timeLabel || formatTime(datum.bucketTime) || '';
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
                          }
              
                          const seriesKeys: string[] = [];
                          const data = dayKeys.map((dk) => {
                              const row: any = { bucketTime: dayKeyToTime.get(dk), bucketLabel: dk };
                              stationNames.forEach((name, idx) => {
                                  const key = seriesKeys[idx] || `s${idx}`;
                                  if (!seriesKeys[idx]) seriesKeys[idx] = key;
                                  const bucket = stationToDayTime.get(name);
                                  row[key] = bucket ? (bucket.get(dk) || 0) : 0;
                              });
                              return row;
                          });
              
                          const selected = (this.app.selectedSeasonStation || '').toString().trim().toLowerCase();
                          const series = stationNames.map((name, idx) => {
                              const key = seriesKeys[idx] || `s${idx}`;
                              const isSel = selected && name.toLowerCase() === selected;
                              return {
                                  type: 'line',
                                  xKey: 'bucketTime',
                                  yKey: key,
                                  yName: name,
                                  strokeWidth: isSel ? 3 : 1,
                                  strokeOpacity: selected ? (isSel ? 1 : 0.25) : 1,
                                  marker: { enabled: !!isSel }
                              };
                          });
              
                          return {
                              background: { fill: 'transparent' },
                              data,
                              legend: { enabled: false },
                              navigator: { enabled: false },
                              zoom: { enabled: true },
                              listeners: {
                                  seriesNodeClick: (event: any) => {
                                      const station = event?.series?.yName || '';
                                      this.toggleStationFilter(station);
                                  }
                              },
                              axes: {
                                  x: { type: 'time', position: 'bottom', title: { text: 'Time of Day', color: quietColor }, label: { color: labelColor, format: '%H:%M' },
                                    crosshair: { stroke: '#2b5c95', strokeWidth: 2, lineDash: [5, 10] } },
                                  y: { type: 'number', position: 'left', title: { text: 'EKW Count', color: quietColor }, label: { color: labelColor },
                                    crosshair: { stroke: '#2b5c95', strokeWidth: 2, lineDash: [5, 10] } }
                              },
                              series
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
                          if (!key) return;
                          if (this._restSub) { try { this._restSub.unsubscribe(); } catch {} this._restSub = null; }
                          this._fetching = true;
                          const url = `/rest/season/current/stations-over-time?sessionIds=${encodeURIComponent(key)}`;
                          this._restSub = this.http.get<any>(url).subscribe({
                              next: (dto: any) => {
                                  this._fetching = false;
                                  try {
                                      const view = (this.viewMode() || '').toString();
                                      if (view === 'pattern') {
                                          const pattern = Array.isArray(dto?.pattern) ? dto.pattern : [];
                                          const series = pattern.map((s: any) => ({
                                              type: 'line',
                                              xKey: 'time',
                                              yKey: 'value',
                                              yName: s?.name || s?.stationId || '',
                                              data: Array.isArray(s?.data) ? s.data : []
                                          }));
                                          if (this.chartOptions?.set) this.chartOptions.set({ data: undefined, series });
                                      } else {
                                          const data = Array.isArray(dto?.overview) ? dto.overview : [];
                                          const series = [{ type: 'line', xKey: 'time', yKey: 'value', yName: 'Overview', data }];
                                          if (this.chartOptions?.set) this.chartOptions.set({ data: undefined, series });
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
public class SeasonStationsOverTimeAgChart
        extends AgChart<SeasonStationsOverTimeAgChart>
        implements INgComponent<SeasonStationsOverTimeAgChart>
{
    // The constructor only names the chart and sizes its host; no data or series are set here,
    // since getInitialOptions and the client code supply them.
    public SeasonStationsOverTimeAgChart()
    {
        // Passes a fixed string to the AgChart base constructor, so every instance of this class
        // receives the same value.
        super("seasonStationsOverTimeAgChart");
        // Full width lets the chart follow the width of whatever container holds it.
        addStyle("width", "100%");
        // Fixes the vertical size at 250 pixels, whatever data or view mode is loaded later.
        addStyle("height", "250px");
        // Browsers display a custom element inline by default, and inline boxes ignore width and
        // height, so block display is needed for the two sizes above to apply.
        addStyle("display", "block");
    }

    /**
     * Returns minimal options without series; data and series are configured client-side.
     *
     * @return Uni of options
     */
    @Override
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response)
    {
        // Only base options are produced on the server: navigator off, zoom on, and no data or
        // series. The client builder sets its own values per mode. It turns zoom off for the
        // totals line and the heatmap, and on for the per-station lines, where it also draws
        // dashed crosshairs on both axes; the REST loader passes only data and series. In the
        // per-station view a selected station gets a width-3 line with markers while the others
        // drop to 0.25 opacity. Clicking a line toggles the selection by its series name.
        AgChartOptions<?> opts = new AgChartOptions()
                .setNavigator(new AgNavigatorOptions().setEnabled(false))
                .setZoom(new AgChartZoomOptions().setEnabled(true));
        // The options are ready at once, so they are wrapped in an already-resolved Uni; no
        // blocking or asynchronous work happens before subscribers receive them.
        return Uni.createFrom()
                  .item(opts);
    }
}
