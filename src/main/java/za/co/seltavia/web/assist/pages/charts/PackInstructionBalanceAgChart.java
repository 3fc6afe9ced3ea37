/*
 * Declares an Angular component that draws one horizontal AG Charts bar comparing the session's
 * total intake weight with the packout weight of each pack instruction, stacked and normalised to
 * 100. The TypeScript in the annotations does the work in the browser: after the view starts it
 * loads dashboard config and session rows from the two services, the instructionBalanceOptions
 * getter turns the rows into chart options, and both a row-change subscription and a throttled
 * ngDoCheck push fresh options into chartOptions. Options are only pushed while rows are
 * non-empty. Colours and fonts come from wa- CSS custom properties, with nested var() references
 * followed up to four levels and fixed hex fallbacks. The Java side supplies host styles and a
 * skeleton of initial options with no data or series.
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
 * After view init, loadRows runs before loadDashboardConfig, so the first row fetch sees __dc as
 * null and passes no station bounds; a bound is used only when startStation or endStation is a
 * finite number above zero. Each loader reads its cache once and, if it is empty, reads again
 * after a short timeout (60 ms for rows, 50 ms for config) before calling refreshOptions. The
 * changesFor subscription is created only when a session id exists, is stored once in __rowsSub,
 * and the OnDestroy hook unsubscribes it. Every error is swallowed, so a failed load leaves the
 * previous chart.
 */
@NgComponent("uwe-pack-instruction-balance-agchart")
@NgComponentTagAttribute(key = "style", value = "width:100%")
@NgComponentReferences({
        // AppProvider supplies this.app, read for packingSessionId and scaleOrBarcode; the two
        // services are marked referenceOnly, and the fields below create their own instances with
        // new.
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(value = DashboardConfigService.class, referenceOnly = true),
        @NgComponentReference(value = SessionRowsService.class, referenceOnly = true)
})
@NgAfterViewInit("""
          // Align with IntakeVsPackoutAgChart: load rows and dashboard config from REST
          const refreshOptions = () => {
            try {
              // Only refresh the chart when we actually have data rows to avoid flicker to 0's
              if (Array.isArray(this.seasonRows) && this.seasonRows.length > 0) {
                const opts = this.instructionBalanceOptions;
                if (opts && typeof opts === 'object') {
                  this.chartOptions.set(opts);
                }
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
                if (!this.__rowsSub) {
                  this.__rowsSub = this.sessionRowsService.changesFor(sid).subscribe((_e:any) => {
                    try {
                      const curSid = (this.app && this.app.packingSessionId) ? ('' + this.app.packingSessionId) : '';
                      const cdc: any = this.__dc || {};
                      const cs = Number(cdc?.startStation); const ce = Number(cdc?.endStation);
                      const csArg = (isFinite(cs) && cs > 0) ? cs : undefined;
                      const ceArg = (isFinite(ce) && ce > 0) ? ce : undefined;
                      const latest = this.sessionRowsService.getRows(curSid, csArg, ceArg) || [];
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
                    refreshOptions();
                  } catch { /* noop */ }
                }, 50);
              } else {
                refreshOptions();
              }
            } catch { /* noop */ }
          };

          loadRows();
          loadDashboardConfig();
        """)
@NgOnDestroy("""
      try { if (this.__rowsSub) { this.__rowsSub.unsubscribe?.(); this.__rowsSub = null; } } catch { /* noop */ }
    """)
@NgFields({
        // seasonRows holds the cached rows and __dc the dashboard config, while the four
        // __last/__next fields are ngDoCheck's change tracking. The getter defaults the selection
        // to Scale. Rows typed INTAKE add to total intake, and rows typed as the selection or its
        // plural (SCALE, SCALES, BARCODE, BARCODES) are packout, weighted by weightVsScale or
        // weightVsBarcode, falling back to weight, with non-finite values counted as 0. Rows with
        // no instruction name still count toward total intake but get no series; e.g. intake rows
        // A 400 and unnamed 100 give intake 500. Names are sorted and the nine colours repeat from
        // the tenth name.
        @NgField("public seasonRows: any[] = [];"),
        @NgField("public __dc: any = null;"),
        @NgField("private dashboardConfigService = new DashboardConfigService();"),
        @NgField("private sessionRowsService = new SessionRowsService();"),
        @NgField("private __rowsSub: any = null;"),
        @NgField("private __lastSel: string = '';"),
        @NgField("private __lastSid: string = '';"),
        @NgField("private __lastRowsHash: string = '';"),
        @NgField("private __nextCheckAt: number = 0;"),
        @NgField("""
  get instructionBalanceOptions(): any {
    if (!this.seasonRows) return {};

    // Defensive: app.scaleOrBarcode may be undefined during change detection. Default to 'Scale'.
    const rawSel = ((this.app && this.app.scaleOrBarcode) ? ('' + this.app.scaleOrBarcode) : 'Scale').toUpperCase();
    const selection = rawSel.startsWith('BARCODE') ? 'Barcode' : (rawSel.startsWith('SCALE') ? 'Scale' : 'Scale');
    const selUC = selection.toUpperCase();
    const rows = this.seasonRows;

    const intakeRows = rows.filter((r: any) => (('' + (r.type ?? '')).toUpperCase() === 'INTAKE'));
    const packoutRows = rows.filter((r: any) => {
      const t = ('' + (r?.type ?? '')).toUpperCase();
      return (t === selUC || t === (selUC + 'S'));
    });

    let totalIntakeKg = 0;
    intakeRows.forEach((r: any) => {
      totalIntakeKg += Number(isFinite(Number(r.weight)) ? r.weight : 0);
    });

    const getPackoutWeight = (r: any) => {
      if (selection === 'Barcode') {
        const v = (r.weightVsBarcode ?? r.weight);
        return Number(isFinite(Number(v)) ? v : 0);
      }
      if (selection === 'Scale') {
        const v = (r.weightVsScale ?? r.weight);
        return Number(isFinite(Number(v)) ? v : 0);
      }
      return Number(isFinite(Number(r.weight)) ? r.weight : 0);
    };

    const instructionDataMap = new Map();

    // Aggregate Intake per instruction (skip "No Instruction" as before)
    intakeRows.forEach((r: any) => {
      const piName = r.packInstructionName || 'No Instruction';
      if (piName === 'No Instruction') return;
      if (!instructionDataMap.has(piName)) {
        instructionDataMap.set(piName, { instruction: piName, intake: 0, packout: 0 });
      }
      const data = instructionDataMap.get(piName);
      data.intake += Number(isFinite(Number(r.weight)) ? r.weight : 0);
    });

    // Aggregate Packout per instruction
    packoutRows.forEach((r: any) => {
      const piName = r.packInstructionName || 'No Instruction';
      if (piName === 'No Instruction') return;
      if (!instructionDataMap.has(piName)) {
        instructionDataMap.set(piName, { instruction: piName, intake: 0, packout: 0 });
      }
      const data = instructionDataMap.get(piName);
      data.packout += getPackoutWeight(r);
    });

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
            try { if (!el) return ''; return window.getComputedStyle(el).getPropertyValue(name).trim(); } catch { return ''; }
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
      } catch {}
      return fallback;
    };

    const labelColor = getWAColor('--wa-color-text-normal', '#000000');
    const labelFont = getWAColor('--wa-font-family-body', 'sans-serif');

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

    const chartData: any[] = [];
    const piNames = Array.from(instructionDataMap.keys()).sort();

    const sessionRow: any = { group: 'SESSION BALANCE', intake: totalIntakeKg };
    piNames.forEach(name => { const d = instructionDataMap.get(name); sessionRow['packout_' + name] = d.packout; });
    chartData.push(sessionRow);

    const series: any[] = [];

    // Intake baseline
    series.push({
      type: 'bar', direction: 'horizontal', stacked: true, stackGroup: 'balance', normalizedTo: 100,
      xKey: 'group', yKey: 'intake', yName: 'Intake',
      fill: getWAColor(`--wa-color-gray-${fillTint}`, isDark ? '#1f2937' : '#cbd5e1'),
      stroke: getWAColor(`--wa-color-gray-${strokeTint}`, isDark ? '#64748b' : '#94a3b8'),
      label: { enabled: true, placement: 'inside', color: labelColor, fontFamily: labelFont, fontSize: 12, fontWeight: 'bold' }
    });

    // One series per instruction
    piNames.forEach((name, idx) => {
      const colorEntry = nicePalette[idx % nicePalette.length];
      series.push({
        type: 'bar', direction: 'horizontal', stacked: true, stackGroup: 'balance', normalizedTo: 100,
        xKey: 'group', yKey: 'packout_' + name, yName: name,
        fill: colorEntry.fill, stroke: colorEntry.stroke,
        label: { enabled: true, placement: 'inside', color: labelColor, fontFamily: labelFont, fontSize: 12, fontWeight: 'bold' }
      });
    });

    const target: any = {
      height: 120,
      padding: { top: 10, bottom: 10, left: 10, right: 10 },
      background: { fill: 'transparent' },
      legend: { enabled: true, position: 'bottom' },
      theme: {
        overrides: {
          bar: {
            series: {
              label: { enabled: true, fontWeight: 'bold', fontFamily: labelFont, color: labelColor }
            }
          }
        }
      },
      data: chartData,
      series: series,
      axes: {
        x: { type: 'number', position: 'bottom', min: 0, max: 100, label: { enabled: false, fontSize: 10 } },
        y: { type: 'category', position: 'left', line: { enabled: false }, label: { enabled: false }, tick: { enabled: false } }
      }
    };

    return target;
  }

  get packoutAllOptions(): any { return this.instructionBalanceOptions; }
""")
})
@NgMethods({
        // Runs at most once per 333 ms, gated by __nextCheckAt. A change of selection or session
        // id records the new values, loads and reads rows for that session, pushes options if rows
        // exist, and returns without the hash check. Otherwise __rowsHash builds a row count and
        // weight-sum key to two decimals, e.g. weights 10, 20.5 and 'x' give "3|30.50". Options
        // are rebuilt only when that key changes. With no session id the key is empty and nothing
        // refreshes. Edits that keep the count and the weight sum, such as changes to type or
        // weightVsScale alone, leave the key unchanged and are not picked up here.
        @NgMethod("""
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
            this.chartOptions.set(this.instructionBalanceOptions);
          }
        } catch {}
        return;
      }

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
            this.chartOptions.set(this.instructionBalanceOptions);
          }
        } catch {}
      }
    } catch { /* noop */ }
  }
"""),
        @NgMethod("""
  private __rowsHash(): string {
    try {
      const sid = (this.app && this.app.packingSessionId) ? ('' + this.app.packingSessionId) : '';
      if (!sid) return '';
      const dc: any = this.__dc || {};
      const s = Number(dc?.startStation); const e = Number(dc?.endStation);
      const sArg = (isFinite(s) && s > 0) ? s : undefined;
      const eArg = (isFinite(e) && e > 0) ? e : undefined;
      const rows = this.sessionRowsService.getRows(sid, sArg, eArg) || [];
      const n = Array.isArray(rows) ? rows.length : 0;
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
""")
})
public class PackInstructionBalanceAgChart extends AgChart<PackInstructionBalanceAgChart> {

    // Builds the server-side host element; together with the min-height rule in styles(), the
    // inline styles below give the chart a full-width box before any options arrive.
    public PackInstructionBalanceAgChart() {
        super("packInstructionBalanceAgChart");
        // Width 100% here matches the style attribute set on the component tag, and display block
        // lets a custom element take that width and the min-height from styles().
        this.addStyle("width", "100%");
        this.addStyle("display", "block");
    }

    // Extends the superclass style list rather than replacing it, so styles that AgChart declares
    // stay in place.
    @Override
    public List<String> styles() {
        // The rule is appended to the list that super.styles() returns, and the same list is
        // returned.
        List<String> out = super.styles();
        // Keeps the host at least 100 px tall, so it holds space while options are empty; the
        // client options then set the chart height to 120.
        out.add(":host { min-height: 100px !important; }");
        return out;
    }

    // Returns starting options with a transparent background, a bottom legend, zero padding, an
    // empty bar-series theme override, and category and number axes, but no data or series. The
    // chart is empty until the browser getter sets chartOptions, and those client options use
    // padding 10, height 120 and their own axes in place of these values.
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> ajaxResponse) {
        // The category axis matches the client's left y axis, which carries the single SESSION
        // BALANCE group.
        AgCategoryAxisOptions<?> yAxis = new AgCategoryAxisOptions().setType("category");
        // The number axis matches the client's bottom x axis, which the client fixes to the 0–100
        // range because every series is normalised to 100.
        AgNumberAxisOptions<?> xAxis = new AgNumberAxisOptions().setType("number");
        // The theme override chain follows the same bar, series path as the client
        // theme.overrides, but with nothing set, so the client supplies the label font, colour and
        // bold weight.
        AgChartOptions<?> options = new AgChartOptions()
                .setBackground(new AgChartBackground().setFill("transparent"))
                .setLegend(new AgChartLegendOptions().setEnabled(true).setPosition("bottom"))
                .setPadding(new AgPadding().setTop(0).setRight(0).setBottom(0).setLeft(0))
                .setTheme(new AgChartTheme().setOverrides(new AgChartThemeOverrides().setBar(new AgChartThemeSeriesGroupOverride().setSeries(new AgChartThemeSeriesOverride()))))
                .setAxes(new AgAxesOptions().setCategory(yAxis).setNumber(xAxis));
        // Wraps options that are already built, so the Uni yields them as soon as it is
        // subscribed, with no further work.
        return Uni.createFrom().item(options);
    }
}
