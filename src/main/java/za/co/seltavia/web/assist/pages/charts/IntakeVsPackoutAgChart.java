/*
 * Draws one horizontal stacked bar that compares total intake kilograms with total packout
 * kilograms for the current packing session. It is an Angular component generated from the
 * annotations on an AgChart subclass. The TypeScript getter intakePackoutOptions turns the cached
 * session rows in seasonRows into a complete chart configuration. The view-init code, a
 * SessionRowsService change subscription and a throttled ngDoCheck load those rows and push the
 * result into chartOptions. The Java side fixes the host size and returns a skeletal initial
 * options object, and packoutAllOptions simply returns the same getter result.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.plugins.agcharts.AgChart;
import com.jwebmp.plugins.agcharts.options.AgChartBackground;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgAxesOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgCategoryAxisOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgNumberAxisOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgChartLegendOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgPadding;
import com.jwebmp.plugins.agcharts.options.series.AgBarSeriesOptions;
import com.jwebmp.plugins.agcharts.options.theme.AgChartTheme;
import com.jwebmp.plugins.agcharts.options.theme.AgChartThemeOverrides;
import com.jwebmp.plugins.agcharts.options.theme.AgChartThemeSeriesGroupOverride;
import com.jwebmp.plugins.agcharts.options.theme.AgChartThemeSeriesOverride;

import io.smallrye.mutiny.Uni;

import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.DashboardConfigService;
import za.co.seltavia.web.assist.services.SessionRowsService;

/**
 * After the view initialises, the dashboard config is loaded first. Session rows are then read
 * from SessionRowsService for the current packing session and for any positive start and end
 * stations in that config. If the config is still empty, it is re-read after 50 ms and the rows
 * are reloaded so they pick up the station range. If the rows are empty, they are re-read after 60
 * ms. One subscription to changed() refreshes rows only for changes whose sessionId equals the
 * current session, and ngOnDestroy unsubscribes it. Each refresh recomputes the getter and sets
 * chartOptions only when the getter yields an object.
 */
@NgComponent("uwe-intake-vs-packout-agchart")
@NgComponentTagAttribute(key = "style", value = "width:100%")
@NgComponentReferences({@NgComponentReference(AppProvider.class),
    @NgComponentReference(value = DashboardConfigService.class, referenceOnly = true),
		@NgComponentReference(value = SessionRowsService.class, referenceOnly = true)
})
@NgImportReferences({
    // HttpClient is injected for the bar click handler. Clicking a node whose yKey is intake sums
    // totalScannedWeight, totalWeight or weight over the rows matching the current mode into
    // app.totalPackedKgForSession. When window.selectedSeasonSessionIds or app.packingSessionId
    // gives at least one id, it requests the intake-blocks-pie endpoint with the comma-joined ids
    // and the lower-cased mode. It stores payload.blocks in app.intakeBlocksData, or an empty list
    // on error. It then sets open on the element with id intakeDetailsDialog. Clicks on the
    // packout segment return at once.
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core")
})
@NgFields({
    // The intakePackoutOptions getter rebuilds the whole config from seasonRows on every read.
    // Intake rows are those whose type upper-cases to INTAKE, summed by weight. Packout rows match
    // the Scale or Barcode mode, singular or plural, and are summed by weightVsScale or
    // weightVsBarcode, falling back to weight, plus wasteKg. Example: intake 600 and packout 400
    // give 60% and 40%, so the status is warning. The status is success from 45% to 55% intake,
    // which draws a width-2 stroke instead of 1. A zero total shows 50/50, and a segment's label
    // appears only above 5%.
    @NgField("private __http = inject(HttpClient);"),
    @NgField("public seasonRows: any[] = [];"),
    @NgField("public __dc: any = null;"),
    @NgField("private dashboardConfigService = new DashboardConfigService();"),
	@NgField("private sessionRowsService = new SessionRowsService();"),
		@NgField("private __rowsSub: any = null;"),
    @NgField("private __lastSel: string = '';"),
    @NgField("private __lastSid: string = '';"),
		@NgField("private __lastRowsHash: string = '';"),
    @NgField("private __nextCheckAt: number = 0;"),
    @NgField(value = """
  get intakePackoutOptions(): any {
    if (!this.seasonRows) return {};

    const dcIn = this.__dc;
    // Be defensive: app.scaleOrBarcode may be undefined during first render; default to 'Scale'
    const rawSel = ((this.app && this.app.scaleOrBarcode) ? ('' + this.app.scaleOrBarcode) : 'Scale').toUpperCase();
    const selection = rawSel.startsWith('BARCODE') ? 'Barcode' : (rawSel.startsWith('SCALE') ? 'Scale' : 'Scale');
    const rows = this.seasonRows;

    // Intake rows can arrive with type in various casings from REST; do not rely on isStationTruth for intake
    const intakeRows = rows.filter((r: any) => (('' + (r.type ?? '')).toUpperCase() === 'INTAKE'));
    const selUC = selection.toUpperCase();
    const packoutRows = rows.filter((r: any) => {
      const t = ('' + (r?.type ?? '')).toUpperCase();
      // Session-level rows: do not gate by isStationTruth
      return (t === selUC || t === (selUC + 'S'));
    });

    // Use correct weight depending on selected mode
    const getPackoutWeight = (r: any) => {
      if (selection === 'Barcode') {
        const v = (r.weightVsBarcode ?? r.weight);
        return Number(isFinite(Number(v)) ? v : 0);
      }
      if (selection === 'Scale') {
        const v = (r.weightVsScale ?? r.weight);
        return Number(isFinite(Number(v)) ? v : 0);
      }
      return Number(r.weight || 0);
    };

    // Extract waste kg from packout rows (wasteKg is per-station on each row)
    const getWasteKg = (r: any) => {
      const v = Number(r?.wasteKg ?? r?.waste ?? 0);
      return isFinite(v) ? v : 0;
    };

    let totalIntake = 0;
    intakeRows.forEach((r: any) => {
      // Intake values always use actual weight (kg), never EKW
      const kg = Number(isFinite(Number(r.weight)) ? r.weight : 0);
      totalIntake += kg;
    });

    let totalPackout = 0;
    packoutRows.forEach((r: any) => {
      totalPackout += getPackoutWeight(r) + getWasteKg(r);
    });

    const dc = dcIn || {};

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
    const labelFont = getWAColor('--wa-font-family-body', 'sans-serif');
    const formatKg = (value: any) => Number(isFinite(Number(value)) ? value : 0).toFixed(1) + ' kg';
    const formatPct = (value: any) => Number(isFinite(Number(value)) ? value : 0).toFixed(0) + '%';

    const root = document.documentElement;
    const body = document.body;
    const isDark = !!(root?.classList?.contains('wa-dark') || body?.classList?.contains('wa-dark'));
    const fillTint = isDark ? '30' : '80';
    const strokeTint = isDark ? '50' : '60';
    const paletteEntry = (hue: string, lightFill: string, darkFill: string, lightStroke: string, darkStroke: string) => ({
      fill: getWAColor(`--wa-color-${hue}-${fillTint}`, isDark ? darkFill : lightFill),
      stroke: getWAColor(`--wa-color-${hue}-${strokeTint}`, isDark ? darkStroke : lightStroke)
    });

    const nicePalette = [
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

    const total = totalIntake + totalPackout;
    const intakePct = total > 0 ? (totalIntake / total) * 100 : 50;
    const packoutPct = total > 0 ? (totalPackout / total) * 100 : 50;

    let currentStatus = 'warning';
    if (intakePct >= 45 && intakePct <= 55) currentStatus = 'success';
    else if (intakePct > 85 || intakePct < 15) currentStatus = 'danger';
    const packoutLabel = (selection === 'Barcode' ? 'Barcode' : (selection === 'Scale' ? 'Scale' : 'Packout'));

    const intakeFill = getWAColor(`--wa-color-gray-${fillTint}`, isDark ? '#1f2937' : '#cbd5e1');
    const intakeStroke = getWAColor(`--wa-color-gray-${strokeTint}`, isDark ? '#64748b' : '#94a3b8');

    // Default packout colors to the first "nice" palette entry (success-like green).
    const packoutFill = nicePalette[0].fill;
    const packoutStroke = nicePalette[0].stroke;


    const target: any = {
      height: 100,
      padding: { top: 10, bottom: 10, left: 10, right: 10 },
      background: { fill: 'transparent' },
      legend: { enabled: false },
      theme: {
        overrides: {
          bar: {
            series: {
              label: {
                enabled: true,
                fontWeight: 'bold',
                fontFamily: labelFont,
                color: labelColor
              }
            }
          }
        }
      },
      data: [{
        category: 'Intake vs Packout',
        intake: totalIntake,
        packout: totalPackout,
        intakePct: intakePct,
        packoutPct: packoutPct
      }],
      listeners: {
        seriesNodeClick: (event: any) => {
          try {
            const yKey = event?.yKey || '';
            if (yKey !== 'intake') { return; }
            // Compute packed totals from cached seasonRows for the packed KG display
            let rows = Array.isArray(this.seasonRows) ? this.seasonRows : [];
            const selUC = (this.app && this.app.scaleOrBarcode ? ('' + this.app.scaleOrBarcode).toUpperCase() : '');
            const packoutRowsSel = rows.filter((r: any) => {
              const t = ('' + (r?.type ?? '')).toUpperCase();
              return (t === selUC || t === (selUC + 'S'));
            });
            const getPackoutKg = (r: any) => {
              const v = (r?.totalScannedWeight ?? r?.totalWeight ?? r?.weight ?? 0);
              return Number(isFinite(Number(v)) ? v : 0);
            };
            // @ts-ignore
            const effectivePackedRows = (Array.isArray(packoutRowsSel) && packoutRowsSel.length) ? packoutRowsSel : (typeof __tmpPack !== 'undefined' ? __tmpPack : []);
            try {
              const totalPackedKg = (Array.isArray(effectivePackedRows) ? effectivePackedRows : [])
                .reduce((s: number, r: any) => s + getPackoutKg(r), 0);
              this.app.totalPackedKgForSession = Number(isFinite(Number(totalPackedKg)) ? totalPackedKg : 0);
            } catch {}
            // Fetch block-based intake breakdown from REST endpoint
            try {
              const w: any = (window as any);
              const ids = w?.selectedSeasonSessionIds;
              const idsStr = Array.isArray(ids) && ids.length > 0
                ? ids.filter((x: any) => !!x).map((x: any) => String(x)).join(',')
                : (this.app?.packingSessionId ? String(this.app.packingSessionId) : '');
              if (idsStr) {
                const mode = (this.app && this.app.scaleOrBarcode ? ('' + this.app.scaleOrBarcode).toLowerCase() : 'scale');
                const url = `/rest/season/current/intake-blocks-pie?sessionIds=${encodeURIComponent(idsStr)}&mode=${encodeURIComponent(mode)}`;
                this.__http.get<any>(url).subscribe({
                  next: (payload: any) => {
                    try {
                      const blocks = Array.isArray(payload?.blocks) ? payload.blocks : [];
                      this.app.intakeBlocksData = blocks;
                    } catch {
                      this.app.intakeBlocksData = [];
                    }
                  },
                  error: () => { this.app.intakeBlocksData = []; }
                });
              }
            } catch { /* noop */ }
            // Open dialog by setting the `open` property as requested
            const dlg = document.getElementById('intakeDetailsDialog') as any;
            try { if (dlg) { dlg.open = true; } } catch {}
          } catch { /* noop */ }
        }
      },
      series: [
        {
          type: 'bar',
          direction: 'horizontal',
          stacked: true,
          normalizedTo: 100,
          xKey: 'category',
          yKey: 'intake',
          yName: 'Intake Kg',
          fill: intakeFill,
          stroke: intakeStroke,
          strokeWidth: currentStatus === 'success' ? 2 : 1,
          tooltip: { enabled: false },
          itemStyler: (params: any) => {
            return {
              fill: intakeFill,
              stroke: intakeStroke,
              strokeWidth: currentStatus === 'success' ? 2 : 1
            };
          },
          label: {
            enabled: true,
            color: labelColor,
            fontFamily: labelFont,
            placement: 'inside-center',
            fontSize: 20,
            fontWeight: 'bold',
            formatter: (params: any) => params.datum.intakePct > 5 ? params.datum.intake.toFixed(1) + 'kg (' + params.datum.intakePct.toFixed(0) + '%)' : ''
          }
        },
        {
          type: 'bar',
          direction: 'horizontal',
          stacked: true,
          normalizedTo: 100,
          xKey: 'category',
          yKey: 'packout',
          yName: packoutLabel + ' Kg',
          fill: packoutFill,
          stroke: packoutStroke,
          strokeWidth: currentStatus === 'success' ? 2 : 1,
          tooltip: { enabled: false },
          itemStyler: (params: any) => {
            return {
              fill: packoutFill,
              stroke: packoutStroke,
              strokeWidth: currentStatus === 'success' ? 2 : 1
            };
          },
          label: {
            enabled: true,
            color: labelColor,
            fontFamily: labelFont,
            placement: 'inside-center',
            fontSize: 14,
            fontWeight: 'bold',
            formatter: (params: any) => params.datum.packoutPct > 5 ? params.datum.packout.toFixed(1) + 'kg (' + params.datum.packoutPct.toFixed(0) + '%)' : ''
          }
        }
      ],
      axes: {
        x: {
          type: 'number',
          position: 'bottom',
          label: { enabled: false },
          min: 0,
          max: 100
        },
        y: {
          type: 'category',
          position: 'left',
          line: { enabled: false },
          label: { enabled: false },
          tick: { enabled: false }
        }
      }
    };

    return target;
  }

  get packoutAllOptions(): any {
    return this.intakePackoutOptions;
  }
""")
})
@NgAfterViewInit(value = """
  // Load session rows from REST and cache locally for this chart
  const refreshOptions = () => {
    try {
      // Recompute options from current cached data/config
      const opts = this.intakePackoutOptions;
      if (opts && typeof opts === 'object') {
        // Bind directly to AgCharts via chartOptions signal used by the base AgChart wrapper
        this.chartOptions.set(opts);
      }
    } catch { /* noop */ }
  };
  const loadRows = () => {
    try {
      const sid = (this.app && this.app.packingSessionId) ? ('' + this.app.packingSessionId) : '';
      if (!sid) { return; }
      const dc: any = this.__dc || {};
      const s = Number(dc?.startStation); const e = Number(dc?.endStation);
      const sArg = (isFinite(s) && s > 0) ? s : undefined;
      const eArg = (isFinite(e) && e > 0) ? e : undefined;
      this.sessionRowsService.loadIfAbsent(sid, sArg, eArg);
      const cached = this.sessionRowsService.getRows(sid, sArg, eArg) || [];
      this.seasonRows = Array.isArray(cached) ? cached : [];
      // If not present yet, schedule a near-term refresh of options when data arrives
      if (!this.seasonRows || this.seasonRows.length === 0) {
        setTimeout(() => {
          try {
            const later = this.sessionRowsService.getRows(sid, sArg, eArg) || [];
            this.seasonRows = Array.isArray(later) ? later : [];
            refreshOptions();
          } catch { /* noop */ }
        }, 60);
      } else {
        refreshOptions();
      }
      // Subscribe to reactive updates from SessionRowsService
      try {
        // One subscription for the chart's life. The session and station range are read when a
        // change arrives, so a later session switch or dashboard config is followed.
        if (!this.__rowsSub) {
          this.__rowsSub = this.sessionRowsService.changed().subscribe((change:any) => {
            try {
              const cur = (this.app && this.app.packingSessionId) ? ('' + this.app.packingSessionId) : '';
              if (!cur || change?.sessionId !== cur) return;
              const cdc: any = this.__dc || {};
              const cs = Number(cdc?.startStation); const ce = Number(cdc?.endStation);
              const latest = this.sessionRowsService.getRows(cur, (isFinite(cs) && cs > 0) ? cs : undefined, (isFinite(ce) && ce > 0) ? ce : undefined) || [];
              this.seasonRows = Array.isArray(latest) ? latest : [];
              refreshOptions();
            } catch { /* noop */ }
          });
        }
      } catch { /* noop */ }
    } catch { /* noop */ }
  };

  const loadDashboardConfig = () => {
    try {
      this.dashboardConfigService.loadIfAbsent();
      this.__dc = this.dashboardConfigService.getConfig() || {};
      if (!this.__dc || Object.keys(this.__dc).length === 0) {
        setTimeout(() => {
          try {
            this.__dc = this.dashboardConfigService.getConfig() || {};
            // Rows loaded before the config lack its station range
            loadRows();
          } catch { /* noop */ }
        }, 50);
      } else {
        refreshOptions();
      }
    } catch { /* noop */ }
  };

  // Initial load
  loadDashboardConfig();
  loadRows();
""")
@NgOnDestroy(value = """
  try { if (this.__rowsSub) { this.__rowsSub.unsubscribe?.(); this.__rowsSub = null; } } catch { /* noop */ }
""")
@NgMethods({
  // __rowsHash condenses the cached rows for the current session and station range into a row
  // count and a weight sum. For example, three rows with weights 10, 20.5 and a non-numeric string
  // give "3|30.50". It returns an empty string with no session or on error. ngDoCheck runs its
  // body at most once per 333 ms. If the mode or session id has changed, it records the new pair,
  // loads and reads rows for it, and returns. Otherwise, a non-empty hash that differs from the
  // last one triggers a re-read of the rows. Either path sets chartOptions only when rows are
  // non-empty, so an empty cache leaves the previous chart drawn.
  @NgMethod(value = """
  private __rowsHash(): string {
    try {
      const sid = (this.app && this.app.packingSessionId) ? ('' + this.app.packingSessionId) : '';
      if (!sid) return '';
      const dc: any = this.__dc || {};
      const s = Number(dc?.startStation); const e = Number(dc?.endStation);
      const sArg = (isFinite(s) && s > 0) ? s : undefined;
      const eArg = (isFinite(e) && e > 0) ? e : undefined;
      const rows = this.sessionRowsService.getRows(sid, sArg, eArg) || [];
      let n = Array.isArray(rows) ? rows.length : 0;
      let sum = 0;
      if (Array.isArray(rows)) {
        for (const r of rows) {
          const v = Number((r && r.weight) || 0);
          if (isFinite(v)) sum += v;
        }
      }
      return `${n}|${sum.toFixed(2)}`;
    } catch { return ''; }
  }
"""),
  @NgMethod(value = """
  /** Event-driven refresh: update on selection/session change or when cached rows change. */
  ngDoCheck(): void {
    try {
      const nowTs = Date.now();
      if (nowTs < (this.__nextCheckAt || 0)) { return; }
      this.__nextCheckAt = nowTs + 333;
      const curSel = (this.app && this.app.scaleOrBarcode ? '' + this.app.scaleOrBarcode : '');
      const curSid = (this.app && this.app.packingSessionId ? '' + this.app.packingSessionId : '');
      if (curSel !== this.__lastSel || curSid !== this.__lastSid) {
        this.__lastSel = curSel;
        this.__lastSid = curSid;
        // reload rows for new context and refresh chart
        try {
          const sid = curSid;
          if (sid) {
            const dc: any = this.__dc || {};
            const s = Number(dc?.startStation); const e = Number(dc?.endStation);
            const sArg = (isFinite(s) && s > 0) ? s : undefined;
            const eArg = (isFinite(e) && e > 0) ? e : undefined;
            this.sessionRowsService.loadIfAbsent(sid, sArg, eArg);
            const cached = this.sessionRowsService.getRows(sid, sArg, eArg) || [];
            this.seasonRows = Array.isArray(cached) ? cached : [];
          }
        } catch { /* noop */ }
        try {
          if (Array.isArray(this.seasonRows) && this.seasonRows.length > 0) {
            this.chartOptions.set(this.intakePackoutOptions);
          }
        } catch {}
        return;
      }

      // Detect data cache changes
      const h = this.__rowsHash();
      if (h && h !== this.__lastRowsHash) {
        this.__lastRowsHash = h;
        try {
          const sid = (this.app && this.app.packingSessionId) ? ('' + this.app.packingSessionId) : '';
          const dc: any = this.__dc || {};
          const s = Number(dc?.startStation); const e = Number(dc?.endStation);
          const sArg = (isFinite(s) && s > 0) ? s : undefined;
          const eArg = (isFinite(e) && e > 0) ? e : undefined;
          const cached = this.sessionRowsService.getRows(sid, sArg, eArg) || [];
          this.seasonRows = Array.isArray(cached) ? cached : [];
        } catch { /* noop */ }
        try {
          if (Array.isArray(this.seasonRows) && this.seasonRows.length > 0) {
            this.chartOptions.set(this.intakePackoutOptions);
          }
        } catch {}
      }
    } catch { /* noop */ }
  }
""")
})
public class IntakeVsPackoutAgChart
    extends AgChart<IntakeVsPackoutAgChart> {

  // Gives the host element a fixed 100 px high block spanning its container, matching the height:
  // 100 that the client-side options request.
  public IntakeVsPackoutAgChart() {
    // The id string is handed to the AgChart base class.
    super("intakeVsPackoutAgChart");
    addStyle("height", "100px");
    addStyle("width", "100%");
    addStyle("display", "block");
  }

  // Extends the component stylesheet so the host keeps at least 100 px of height; !important lets
  // this outrank ordinary declarations on the same element.
  @Override
  public java.util.List<String> styles() {
    // Starting from the parent's list keeps the base chart styles, and the extra rule is appended
    // to it.
    java.util.List<String> out = super.styles();
    // :host targets the component's own element rather than anything inside it.
    out.add(":host { min-height: 100px !important; }");
    return out;
  }

  // Supplies a skeleton of the same two-series stacked bar normalised to 100 that the client
  // getter produces, using matching xKey and yKey names. It has no data, colours, labels or click
  // handling; in the browser, the view-init code and ngDoCheck set chartOptions from the getter.
  // The call and response parameters are not read.
  public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call,
                                                  AjaxResponse<?> response) {
    // Numeric value axis; the client config places it at the bottom with min 0 and max 100 to fit
    // the normalised stack.
    AgNumberAxisOptions<?> xNumber = new AgNumberAxisOptions()
        .setType("number");
    // Category axis for the single category row; the client config hides its line, labels and
    // ticks.
    AgCategoryAxisOptions<?> yCategory = new AgCategoryAxisOptions()
        .setType("category");

    // Intake segment. Its yKey must equal the intake field of the data row the getter emits, and
    // normalising to 100 makes both stacked segments share one full-width bar.
    AgBarSeriesOptions<?> intakeSeries = new AgBarSeriesOptions()
        .setType("bar")
        .setStacked(true)
        .setNormalizedTo(100.0)
        .setXKey("category")
        .setYKey("intake")
        .setYName("Intake Kg");

    // Packout segment, labelled Packout Kg here; the client getter names it after the selected
    // mode instead, e.g. Scale Kg.
    AgBarSeriesOptions<?> packoutSeries = new AgBarSeriesOptions()
        .setType("bar")
        .setStacked(true)
        .setNormalizedTo(100.0)
        .setXKey("category")
        .setYKey("packout")
        .setYName("Packout Kg");

    // Transparent background, hidden legend and zero padding. The client options use 10 px padding
    // on each side and fill the bar theme override with bold label font and colour settings, which
    // this empty series override leaves out.
    AgChartOptions<?> options = new AgChartOptions()
        .setBackground(new AgChartBackground().setFill("transparent"))
        .setLegend(new AgChartLegendOptions().setEnabled(false))
        .setPadding(new AgPadding().setTop(0).setRight(0).setBottom(0).setLeft(0))
        .setTheme(new AgChartTheme()
            .setOverrides(new AgChartThemeOverrides()
                .setBar(new AgChartThemeSeriesGroupOverride()
                    .setSeries(new AgChartThemeSeriesOverride()))))
        .setSeries(List.of(intakeSeries, packoutSeries))
        .setAxes(new AgAxesOptions()
            .setCategory(yCategory)
            .setNumber(xNumber));

    // The options are already built, so the Uni emits them at once with no asynchronous work.
    return Uni.createFrom().item(options);
  }
}
