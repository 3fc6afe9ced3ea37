/*
 * Draws one stacked bar per station for the current packing session, showing packed, bonus and
 * negative waste EKW, as an Angular component whose TypeScript is held in the annotations. After
 * the view initialises, loaders fill in the dashboard config (picked by a /monitor/{n}/{n} path,
 * otherwise the default), the station rows, the bonus config fetched over REST and the session
 * info. Each of them calls refreshOptions, which reads the packoutAllOptions getter and sets
 * chartOptions. A change of session id re-runs the row, bonus and session loaders, and the three
 * subscriptions are released on destroy. The Java class only sizes the host and returns
 * placeholder options.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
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
import za.co.seltavia.web.assist.services.SessionInfoService;
import za.co.seltavia.web.assist.services.SessionRowsStationService;

/**
 * Dashboard view of the Barcode Packout across all stations, using the AgCharts Angular adapter.
 * <p>
 * Packed, bonus and waste values are shown as stacked bars per station. Barcode/Scale selection is
 * determined by the dashboard config type, falling back to app.scaleOrBarcode ("Barcode" vs "Scale").
 */
@NgComponent("uwe-barcode-packout-allstations-agchart-dashboard")
@NgComponentTagAttribute(key = "style", value = "width:100%")
@NgImportReferences({
    // These imports give the generated TypeScript the AgCharts component and the grid and chart
    // modules that the constructor body passes to ModuleRegistry.registerModules, where
    // IntegratedChartsModule is combined with AgChartsEnterpriseModule through with(). The body
    // refers to each module by identifier, so every name it lists must also be imported here.
    // AgCharts is also added to the component's Angular imports by NgImportModule.
    @NgImportReference(value = "AgCharts", reference = "ag-charts-angular"),
    @NgImportReference(value = "ModuleRegistry", reference = "ag-grid-community"),
    @NgImportReference(value = "ClientSideRowModelModule", reference = "ag-grid-community"),
    @NgImportReference(value = "ValidationModule", reference = "ag-grid-community"),
    @NgImportReference(value = "RowSelectionModule", reference = "ag-grid-community"),
    @NgImportReference(value = "ClientSideRowModelApiModule", reference = "ag-grid-community"),
    @NgImportReference(value = "RowGroupingModule", reference = "ag-grid-enterprise"),
    @NgImportReference(value = "MenuModule", reference = "ag-grid-enterprise"),
    @NgImportReference(value = "ClipboardModule", reference = "ag-grid-enterprise"),
    @NgImportReference(value = "ExcelExportModule", reference = "ag-grid-enterprise"),
    @NgImportReference(value = "FiltersToolPanelModule", reference = "ag-grid-enterprise"),
    @NgImportReference(value = "NewFiltersToolPanelModule", reference = "ag-grid-enterprise"),
    @NgImportReference(value = "PivotModule", reference = "ag-grid-enterprise"),
    @NgImportReference(value = "AgChartsEnterpriseModule", reference = "ag-charts-enterprise"),
    @NgImportReference(value = "RowGroupingPanelModule", reference = "ag-grid-enterprise"),
    @NgImportReference(value = "AllEnterpriseModule", reference = "ag-grid-enterprise"),
    @NgImportReference(value = "IntegratedChartsModule ", reference = "ag-grid-enterprise")
})
@NgImportModule("AgCharts")
@NgComponentReferences({
    // AppProvider is referenced in full, while the three services are referenceOnly and the fields
    // below create each of them with new. The view-init code reads currentPackingSessionId,
    // currentPackingSessionId$ and scaleOrBarcode from this.app. For rows and session info it
    // calls refresh and then reads the cached value at once. Rows are read again after 60 ms only
    // when they come back empty, and session info is always read again after 60 ms. An empty
    // dashboard config is read again after 50 ms. Any earlier changesFor subscription is
    // unsubscribed before a new one is taken.
    @NgComponentReference(value = AppProvider.class),
    @NgComponentReference(value = DashboardConfigService.class, referenceOnly = true),
    @NgComponentReference(value = SessionRowsStationService.class, referenceOnly = true),
    @NgComponentReference(value = SessionInfoService.class, referenceOnly = true)
})
@NgConstructorBody(value = """
ModuleRegistry.registerModules([
RowSelectionModule,
  ClientSideRowModelModule,
  ClientSideRowModelApiModule,
  ExcelExportModule,
  MenuModule,
  ClipboardModule,
  RowGroupingModule,
  ClientSideRowModelModule,
  PivotModule,
	FiltersToolPanelModule,
	NewFiltersToolPanelModule,
	RowGroupingPanelModule,
  IntegratedChartsModule.with(AgChartsEnterpriseModule),
  ValidationModule
]);
""")
@NgFields({
    // seasonRows, __dc, __bonus and __session hold the latest rows, dashboard config, bonus config
    // and session info, and each is replaced by the loaders. The packoutAllOptions getter reads
    // only these fields. It drops intake rows, keeps rows whose type matches the Barcode or Scale
    // selection with or without a trailing S, and sums ekwCount and wasteKg per station. With a
    // session target of 10, a station at 12 EKW is over target, so all 12 go to the bonus bar and
    // packed is 0. A station at 8 EKW shows 8 as packed. Waste is drawn negative, and when
    // wasteAsEKW is set it is divided by targetReachEKW (default 4.5).
    @NgField(value = "public seasonRows: any[] = [];"),
    @NgField(value = "public __dc: any = null;"),
    @NgField(value = "private dashboardConfigService = new DashboardConfigService();"),
    @NgField(value = "private sessionRowsStationService = new SessionRowsStationService();"),
    @NgField(value = "public __bonus: any = null;"),
    @NgField(value = "public __session: any = null;"),
    @NgField(value = "private sessionInfoService = new SessionInfoService();"),
    @NgField(value = "private __sessionSub: any = null;"),
    @NgField(value = "private __rowsStationSub: any = null;"),
		@NgField(value = "private __currentSessionIdSub: any = null;"),
    /**
     * Robustly read a CSS variable from the current theme, checking html, body and the first matching theme element.
     */
    @NgField(value = """
  private getWAColor(varName: string, fallback: string): string {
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
  }
"""),
    /**
     * Computed getter building AgChart options.
     * Each call rebuilds fresh options from current data and styling.
     */
    @NgField(value = """
  get packoutAllOptions(): any {
    const rows = Array.isArray(this.seasonRows) ? this.seasonRows : [];
    const dc: any = this.__dc || {};
    const bonusCfg: any = this.__bonus || {};
    const sessionInfo: any = this.__session || {};
    // Determine data type from dashboard-config (dc.type) primarily; fallback to app.scaleOrBarcode
    const dcTypeRaw = (dc && dc.type != null) ? ('' + dc.type) : '';
    const sourceType = dcTypeRaw || (this.app && this.app.scaleOrBarcode ? ('' + this.app.scaleOrBarcode) : 'Scale');
    const rawSel = sourceType.toUpperCase();
    const selection = rawSel.includes('BARCODE') ? 'Barcode' : (rawSel.includes('SCALE') ? 'Scale' : sourceType);
    const selUC = selection.toUpperCase();

    // Filter to packout rows for the current selection, excluding Intake stations/rows
    const notIntake = (r: any) => {
      try {
        if (r?.intake === true) return false;
        if (r?.isIntake === true || r?.intakeStation === true) return false;
        if (r?.isStationTruth === false) return false;
        const t = ('' + (r?.type ?? '')).toUpperCase();
        if (t === 'INTAKE' || t === 'INTAKES') return false;
        const sn = ('' + (r?.stationName ?? '')).toUpperCase();
        if (sn.includes('INTAKE')) return false;
        const pin = ('' + (r?.packInstructionName ?? '')).toUpperCase();
        if (pin.includes('INTAKE')) return false;
      } catch {}
      return true;
    };

    const selectedRows = rows
      .filter(notIntake)
      .filter((r: any) => {
        const t = ('' + (r?.type ?? '')).toUpperCase();
        return (t === selUC || t === (selUC + 'S'));
      });

    // Group by station and aggregate EKW COUNTS (not equivalents) and waste
    const stationMap = new Map<string, any>();
    for (const r of selectedRows) {
      const key = (r.stationName ?? (r.stationNumber != null ? ('' + r.stationNumber).padStart(3, '0') : '')) + '';
      const name = (r.stationName ?? key) + '';
      const num = Number(r.stationNumber);
      const ekw = Number(isFinite(Number(r.ekwCount)) ? r.ekwCount : 0);
      const wasteKg = Number(isFinite(Number(r.wasteKg)) ? r.wasteKg : 0);
      // target is session-level; ignore any per-row target
      const cur = stationMap.get(key) || { name, stationNumber: isFinite(num) ? num : undefined, ekw: 0, wasteKg: 0 };
      cur.ekw += isFinite(ekw) ? ekw : 0;
      cur.wasteKg += isFinite(wasteKg) ? wasteKg : 0;
      stationMap.set(key, cur);
    }

    // Include stations with 0 values when configured via dashboard config
    try {
      const includeZeroStations = !!(dc && (dc.includeZeroStations === true || dc.includeZeroStations === 'true'));
      const s = Number(dc?.startStation);
      const e = Number(dc?.endStation);
      if (includeZeroStations && isFinite(s) && isFinite(e) && e >= s) {
        const presentNumbers = new Set(Array.from(stationMap.values()).map((v: any) => v?.stationNumber));
        for (let n = s; n <= e; n++) {
          const key = ('' + n).padStart(3, '0');
          if (!stationMap.has(key) && !presentNumbers.has(n)) {
            stationMap.set(key, { name: key, stationNumber: n, ekw: 0, wasteKg: 0 });
          }
        }
      }
    } catch {}

    let stationRows = Array.from(stationMap.values());

    // Optional sort by station number when enabled
    try {
      const orderByStation = (dc?.sortStationsByNumber !== false);
      if (orderByStation) {
        stationRows = stationRows.slice().sort((a: any, b: any) => {
          const an = Number(a?.stationNumber);
          const bn = Number(b?.stationNumber);
          if (isFinite(an) && isFinite(bn) && an !== bn) return an - bn;
          const as = (a?.name ?? '').toString();
          const bs = (b?.name ?? '').toString();
          return as.localeCompare(bs);
        });
      }
    } catch {}

    // Compute averages when configured (use total EKW per station)
    const showAverageEkw = !!(dc && (dc.showAverageEkw === true || dc.showAverageEkw === 'true'));
    const showWasteAverageLine = (() => {
      const dcFlag = !!(dc && (dc.showWasteAverageLine === true || dc.showWasteAverageLine === 'true'));
      const cfgFlag = !!(bonusCfg && (bonusCfg.showWasteAverageLine === true || bonusCfg.showWasteAverageLine === 'true'));
      return dcFlag || cfgFlag;
    })();
    let __avgEkwConst: number | undefined = undefined;
    if (showAverageEkw && Array.isArray(stationRows)) {
      let sum = 0, cnt = 0;
      for (const d of stationRows) {
        const v = Number(d?.ekw ?? 0);
        if (isFinite(v) && v > 0) { sum += v; cnt++; }
      }
      if (cnt > 0) __avgEkwConst = sum / cnt;
    }
    let __wasteAvgConst: number | undefined = undefined;
    if (showWasteAverageLine && Array.isArray(stationRows)) {
      const useWasteAsEkw = !!(bonusCfg && (bonusCfg.wasteAsEKW === true || bonusCfg.wasteAsEKW === 'true'));
      const targetReachEkw = (() => { const v = Number(bonusCfg?.targetReachEKW); return (isFinite(v) && v > 0) ? v : 4.5; })();
      let sum = 0, cnt = 0;
      for (const d of stationRows) {
        const wKg = Number(d?.wasteKg ?? 0);
        const wVal = useWasteAsEkw ? (wKg / targetReachEkw) : wKg;
        if (isFinite(wVal)) { sum += wVal; if (Math.abs(wVal) > 1e-9) cnt++; }
      }
      if (cnt === 0 && stationRows.length > 0) cnt = 1;
      if (cnt > 0) __wasteAvgConst = sum / cnt;
    }

    const packedColor = dc?.packedColour ?? this.getWAColor('--wa-color-green-80', '#10b981');
    const packedBorder = dc?.packedBorderColour ?? this.getWAColor('--wa-color-green-60', '#22c55e');
    const bonusColor = dc?.bonusColour ?? this.getWAColor('--wa-color-blue-80', '#3b82f6');
    const bonusBorder = dc?.bonusBorderColour ?? this.getWAColor('--wa-color-blue-60', '#3b82f6');
    const wasteColor = dc?.wasteColour ?? this.getWAColor('--wa-color-red-80', '#ef4444');
    const wasteBorder = dc?.wasteBorderColour ?? this.getWAColor('--wa-color-red-60', '#f87171');

    // Target EKW is defined at session level; sourced from full bonus-config DTO.
    // Prefer bonusCfg.numberOfUnitsOfTargetReachEKW, then dashboard fallback.
    // Ensure this is always a number to avoid TS2345 errors in Math operations.
    const unitsFromBonus = Number(bonusCfg?.numberOfUnitsOfTargetReachEKW);
    const unitsFromDc = Number(dc?.numberOfUnitsOfTargetReachEKW);
    const sessionTargetRaw = (isFinite(unitsFromBonus) && unitsFromBonus > 0) ? unitsFromBonus
                             : (isFinite(unitsFromDc) && unitsFromDc > 0) ? unitsFromDc
                             : 0;
    const sessionTarget = isFinite(sessionTargetRaw) ? sessionTargetRaw : 0;

    // Progress-by-hour required cumulative target at the current moment
    const trackByHour = !!(bonusCfg && (bonusCfg.trackProgressByHour === true || bonusCfg.trackProgressByHour === 'true'));
    const shiftDurationRaw = Number(bonusCfg?.shiftDuration ?? dc?.shiftDuration);
    const shiftDuration = (isFinite(shiftDurationRaw) && shiftDurationRaw > 0) ? shiftDurationRaw : 0;
    let requiredNowConst: number | undefined = undefined;
    if (trackByHour && shiftDuration > 0) {
      const startMsCandidate = Number(sessionInfo?.startEpochMs);
      const startMs = isFinite(startMsCandidate) && startMsCandidate > 0
        ? startMsCandidate
        : (sessionInfo?.startDateIso ? Date.parse(sessionInfo.startDateIso) : 0);
      if (isFinite(startMs) && startMs > 0) {
        const nowMs = Date.now();
        let elapsedHours = (nowMs - startMs) / 3600000;
        if (!isFinite(elapsedHours)) elapsedHours = 0;
        if (elapsedHours < 0) elapsedHours = 0;
        if (elapsedHours > shiftDuration) elapsedHours = shiftDuration;
        const fraction = (shiftDuration > 0) ? (elapsedHours / shiftDuration) : 0;
        requiredNowConst = sessionTarget * fraction;
      } else {
        requiredNowConst = 0;
      }
    }

    // Build chart data using EKW equivalents with swap visualization rule:
    // - Compute baseline packed=min(ekw, target), bonus=max(0, ekw - target)
    // - If bonus>0, show the entire EKW as Bonus (packed=0); else show entire EKW as Packed (bonus=0)
    const data = stationRows.map((d: any) => {
      const ekw = Number(d?.ekw ?? 0);
      // Always use the session-level target for all stations, even when ekw is 0
      const target = sessionTarget;
      const basePacked = Math.min(ekw, target);
      const baseBonus = Math.max(0, ekw - target);
      let packed = 0;
      let bonus = 0;
      if (baseBonus > 0) {
        bonus = basePacked + baseBonus; // full EKW in bonus bar
        packed = 0;
      } else {
        packed = basePacked + baseBonus; // full EKW in packed bar
        bonus = 0;
      }
      const useWasteAsEkw = !!(bonusCfg && (bonusCfg.wasteAsEKW === true || bonusCfg.wasteAsEKW === 'true'));
      const targetReachEkw = (() => { const v = Number(bonusCfg?.targetReachEKW); return (isFinite(v) && v > 0) ? v : 4.5; })();
      const wKg = Number(d?.wasteKg ?? 0);
      const wDisplay = useWasteAsEkw ? (wKg / targetReachEkw) : wKg;
      const wn = isFinite(wDisplay) ? (Math.abs(wDisplay) < 1e-9 ? 0 : -Math.abs(wDisplay)) : 0;
      const name = (d?.name ?? d?.stationName ?? (isFinite(Number(d?.stationNumber)) ? (('' + d.stationNumber).padStart(3,'0')) : '')) + '';
      return {
        name,
        packed,
        bonus,
        waste: wn,
        value: ekw,
        target: target,
        zeroLine: 0,
        requiredNow: requiredNowConst,
        avgEkw: __avgEkwConst,
        wasteAvgLine: Number.isFinite(__wasteAvgConst) ? -Math.abs(Number(__wasteAvgConst)) : undefined,
        packedColor: packedColor,
        packedBorder: packedBorder,
        bonusColor: bonusColor,
        bonusBorder: bonusBorder,
      };
    });

    const showLegend = !!(dc && (dc.showLegend === true || dc.showLegend === 'true'));
    const showTitle = !!(dc && (dc.showTitle === true || dc.showTitle === 'true'));
    const dashboardName = dc?.dashboardName || '';

    // Compute dynamic axis bounds based on EKW and Waste requirements
    let maxTargetVal = Number.NEGATIVE_INFINITY;
    let maxEkwVal = Number.NEGATIVE_INFINITY;
    let maxRequiredNow = Number.NEGATIVE_INFINITY;
    let minWasteVal = 0; // waste defaults to 0 if none
    for (const d of data) {
      const v = Number(d?.value ?? 0);
      if (isFinite(v)) maxEkwVal = Math.max(maxEkwVal, v);
      const t = Number(d?.target);
      if (isFinite(t)) maxTargetVal = Math.max(maxTargetVal, t);
      const rn = Number(d?.requiredNow);
      if (isFinite(rn)) maxRequiredNow = Math.max(maxRequiredNow, rn);
      const w = Number(d?.waste ?? 0);
      if (isFinite(w)) minWasteVal = Math.min(minWasteVal, w);
    }
    if (!isFinite(maxTargetVal)) maxTargetVal = 0;
    if (!isFinite(maxEkwVal)) maxEkwVal = 0;
    if (!isFinite(maxRequiredNow)) maxRequiredNow = 0;
    const graphMax = Math.max(maxTargetVal + 20, maxEkwVal + 20, maxRequiredNow + 20);
    const graphMin = Math.min(minWasteVal - 20, -20);

    const series: any[] = [
      { type: 'bar', xKey: 'name', yKey: 'packed', yName: 'Packed', stacked: true, highlight : {unhighlightedSeries : {opacity:1}},
        fill: packedColor, stroke: packedBorder, strokeWidth: 1,
        itemStyler: (p: any) => ({ fill: p?.datum?.packedColor || packedColor, stroke: p?.datum?.packedBorder || packedBorder }) },
      { type: 'bar', xKey: 'name', yKey: 'bonus', yName: 'Bonus', stacked: true,highlight : {unhighlightedSeries : {opacity:1}},
        fill: bonusColor, stroke: bonusBorder, strokeWidth: 1,
        itemStyler: (p: any) => ({ fill: p?.datum?.bonusColor || bonusColor, stroke: p?.datum?.bonusBorder || bonusBorder }) },
      { type: 'bar', xKey: 'name', yKey: 'waste', yName: 'Waste', stacked: true, fill: wasteColor, stroke: wasteBorder, strokeWidth: 1,highlight : {unhighlightedSeries : {opacity:1}} }
    ];

    // Add a black zero line across the chart (slightly thinner)
    series.push({ type: 'line', xKey: 'name', yKey: 'zeroLine', yName: '0', stroke: '#000000', marker: { enabled: false }, strokeWidth: 1,highlight : {unhighlightedSeries : {opacity:1}} });

    if (dc && (dc.showTargetLine === true || dc.showTargetLine === 'true')) {
      series.push({ type: 'line', xKey: 'name', yKey: 'target', yName: 'Target', stroke: (dc.targetLineBorderColour || dc.targetLineColour), marker: { enabled: false }, strokeWidth: 2,highlight : {unhighlightedSeries : {opacity:1}} });
    }
    if (showAverageEkw) {
      series.push({ type: 'line', xKey: 'name', yKey: 'avgEkw', yName: 'Average EKW', stroke: (dc.packedBorderColour || '#0000ff'), marker: { enabled: false }, strokeWidth: 2,highlight : {unhighlightedSeries : {opacity:1}} });
    }
    if (showWasteAverageLine) {
      series.push({ type: 'line', xKey: 'name', yKey: 'wasteAvgLine', yName: 'Waste Avg', stroke: (dc.wasteAverageLineColour || '#999999'), marker: { enabled: false }, strokeWidth: 2,highlight : {unhighlightedSeries : {opacity:1}} });
    }

    // Progress-by-hour required line (cumulative expected EKW at current time)
    if (trackByHour && typeof requiredNowConst === 'number') {
      const progressColour = dc?.trackingProgressLineColour || dc?.progressLineColour || dc?.requiredRateLineColour || dc?.secondaryTargetLineColour || this.getWAColor('--wa-color-purple-60', '#a855f7');
      series.push({ type: 'line', xKey: 'name', yKey: 'requiredNow', yName: 'Tracking Rate', stroke: progressColour, marker: { enabled: false }, strokeWidth: 2,highlight : {unhighlightedSeries : {opacity:1}} });
    }

    // Axis options from dashboard config
    const xAxisPosition = (dc?.xAxisPosition || dc?.xAxisLocation || 'bottom');
    const xGrid = (dc?.showXGridLines !== undefined) ? !!dc.showXGridLines : !!dc?.showGridLines;
    const yGrid = (dc?.showYGridLines !== undefined) ? !!dc.showYGridLines : !!dc?.showGridLines;

    const target: any = {
      height: '100vh',
      padding: { top: 10, bottom: 10, left: 10, right: 10 },
      background: { fill: 'transparent' },
      legend: { enabled: showLegend, position: 'bottom' },
      data: data,
      series: series,
      axes: {
        // Stations (categories) along configured position with labels; EKW on the left WITH labels
        x: { type: 'category', position: xAxisPosition, label: { enabled: true }, gridLine: { enabled: xGrid } },
        y: { type: 'number', position: 'left', label: { enabled: true }, gridLine: { enabled: yGrid }, min: graphMin, max: graphMax }
      },
      theme: {
        overrides: {
          bar: { series: { label: { enabled: false } } }
        }
      },
      title: (showTitle && dashboardName) ? { text: dashboardName, enabled: true } : { enabled: false }
    };

    return target;
  }
""")
})
@NgAfterViewInit(value = """
  const refreshOptions = () => {
    try {
      const opts = this.packoutAllOptions;
      if (opts && typeof opts === 'object') {
        this.chartOptions.set(opts);
      }
    } catch { /* noop */ }
  };

  const loadRows = () => {
    try {
      const sid = (this.app && this.app.currentPackingSessionId) ? ('' + this.app.currentPackingSessionId) : '';
      if (!sid) { return; }
      const dc: any = this.__dc || {};
      const s = Number(dc?.startStation); const e = Number(dc?.endStation);
      const sArg = (isFinite(s) && s > 0) ? s : undefined;
      const eArg = (isFinite(e) && e > 0) ? e : undefined;
      // Use refresh() to force re-fetch data
      this.sessionRowsStationService.refresh(sid, sArg, eArg);
      const cached = this.sessionRowsStationService.getRows(sid, sArg, eArg) || [];
      this.seasonRows = Array.isArray(cached) ? cached : [];
      if (!this.seasonRows || this.seasonRows.length === 0) {
        setTimeout(() => {
          try {
            const later = this.sessionRowsStationService.getRows(sid, sArg, eArg) || [];
            this.seasonRows = Array.isArray(later) ? later : [];
            refreshOptions();
          } catch { /* noop */ }
        }, 60);
      } else {
        refreshOptions();
      }
      // Subscribe to reactive updates from SessionRowsStationService
      try {
        if (this.__rowsStationSub) { try { this.__rowsStationSub.unsubscribe?.(); } catch {} }
        this.__rowsStationSub = this.sessionRowsStationService.changesFor(sid).subscribe((_e:any) => {
          try {
            const latest = this.sessionRowsStationService.getRows(sid, sArg, eArg) || [];
            this.seasonRows = Array.isArray(latest) ? latest : [];
            refreshOptions();
          } catch { /* noop */ }
        });
      } catch { /* noop */ }
    } catch { /* noop */ }
  };

  const loadDashboardConfig = () => {
    try {
      const getMonitorAndSlide = () => {
        try {
          const path = (typeof window !== 'undefined' && window.location && window.location.pathname)
            ? window.location.pathname
            : '';
          // Expecting patterns like: /monitor/{monitor}/{slide}
          const m = path.match(/\\/monitor\\/(\\d+)\\/(\\d+)/i);
          if (m) {
            return { monitor: Number(m[1]), slide: Number(m[2]) };
          }
        } catch { /* noop */ }
        return { monitor: undefined, slide: undefined };
      };

      const ms = getMonitorAndSlide();
      if (ms && (ms.monitor != null)) {
        this.dashboardConfigService.loadIfAbsent(ms.monitor, ms.slide);
        this.__dc = this.dashboardConfigService.getConfig(ms.monitor, ms.slide) || {};
        if (!this.__dc || Object.keys(this.__dc).length === 0) {
          setTimeout(() => {
            try {
              this.__dc = this.dashboardConfigService.getConfig(ms.monitor, ms.slide) || {};
              refreshOptions();
            } catch { /* noop */ }
          }, 50);
        } else {
          refreshOptions();
        }
      } else {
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
      }
    } catch { /* noop */ }
  };

  const loadBonusConfig = () => {
    try {
      const sid = (this.app && this.app.currentPackingSessionId) ? ('' + this.app.currentPackingSessionId) : '';
      if (!sid) { return; }
      fetch(`/rest/bonus-config?sessionId=${encodeURIComponent(sid)}`, { headers: { 'Accept': 'application/json' }})
        .then(r => r.ok ? r.json() : Promise.resolve({}))
        .then(cfg => { this.__bonus = (cfg && typeof cfg === 'object') ? cfg : {}; refreshOptions(); })
        .catch(() => { /* noop */ });
    } catch { /* noop */ }
  };

  const loadSessionInfo = () => {
    try {
      const sid = (this.app && this.app.currentPackingSessionId) ? ('' + this.app.currentPackingSessionId) : '';
      if (!sid) { return; }
      // Use refresh() to force re-fetch data
      this.sessionInfoService.refresh(sid);
      try {
        const cur = this.sessionInfoService.getInfo(sid) || {};
        this.__session = (cur && typeof cur === 'object') ? cur : {};
        refreshOptions();
      } catch { /* noop */ }
      setTimeout(() => {
        try {
          const later = this.sessionInfoService.getInfo(sid) || {};
          this.__session = (later && typeof later === 'object') ? later : {};
          refreshOptions();
        } catch { /* noop */ }
      }, 60);
      try {
        if (this.__sessionSub) { try { this.__sessionSub.unsubscribe?.(); } catch {} }
        this.__sessionSub = this.sessionInfoService.changesFor(sid).subscribe((_e:any) => {
          try {
            const latest = this.sessionInfoService.getInfo(sid) || {};
            this.__session = (latest && typeof latest === 'object') ? latest : {};
            refreshOptions();
          } catch { /* noop */ }
        });
      } catch { /* noop */ }
    } catch { /* noop */ }
  };

  const reloadAll = () => {
    loadRows();
    loadBonusConfig();
    loadSessionInfo();
  };

  // Subscribe to current session ID changes from AppProvider
  try {
    if (this.app && this.app.currentPackingSessionId$) {
      this.__currentSessionIdSub = this.app.currentPackingSessionId$.subscribe((_newSid: string) => {
        try { reloadAll(); } catch { /* noop */ }
      });
    }
  } catch { /* noop */ }

  loadDashboardConfig();
  loadRows();
  loadBonusConfig();
  loadSessionInfo();
""")
@NgOnDestroy(value = """
  try { if (this.__sessionSub) { this.__sessionSub.unsubscribe?.(); this.__sessionSub = null; } } catch { /* noop */ }
  try { if (this.__rowsStationSub) { this.__rowsStationSub.unsubscribe?.(); this.__rowsStationSub = null; } } catch { /* noop */ }
  try { if (this.__currentSessionIdSub) { this.__currentSessionIdSub.unsubscribe?.(); this.__currentSessionIdSub = null; } } catch { /* noop */ }
""")
public class BarcodePackoutAllStationsAgChartDashboard extends AgChart<BarcodePackoutAllStationsAgChartDashboard> {

	// Builds the chart host with a fixed name for the AgChart base and inline styles so that it
	// takes its container's full width and height. A custom element is inline by default, and
	// width and height have no effect on inline elements, so display block is needed for the sizes
	// to apply.
	public BarcodePackoutAllStationsAgChartDashboard() {
		super("BarcodePackoutAllStationsAgChartDashboard");
		addStyle("width", "100%");
		addStyle("height", "100%");
		addStyle("display", "block");
	}

	// Extends the base styles so the host is at least as tall as the viewport, matching the 100vh
	// height the client-side options ask for.
	@Override
	public List<String> styles() {
		// Appends to the list returned by super, so that list must be modifiable. An unmodifiable
		// list would make add throw UnsupportedOperationException.
		List<String> out = super.styles();
		// !important lets this rule win over any other min-height rule applied to the host.
		out.add(":host { min-height: 100vh !important; }");
		return out;
	}

	/**
	 * Initial placeholder options (legend, padding, background, theme and axes); the client-side
	 * getter 'packoutAllOptions' supplies the real values.
	 */
	public io.smallrye.mutiny.Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response) {

		// Neither axis here has a position, labels, grid lines or bounds, and the getter's axes
		// supply them. There, stations are sorted by stationNumber unless sortStationsByNumber is
		// false, falling back to name order for ties or non-numeric numbers. With
		// includeZeroStations, every number from startStation to endStation that is absent from
		// the rows is added as a zero station keyed by its three-digit padded number, so 7 becomes
		// 007.
		AgCategoryAxisOptions<?> yCategory = new AgCategoryAxisOptions<>()
				.setType("category");

		// In the getter, the number axis runs from min(lowest waste − 20, −20) up to 20 above the
		// largest of target, station EKW and required-now. A target of 10 and a top station at 25
		// EKW therefore give a maximum of 45. When trackProgressByHour is set, required-now is the
		// session target times the elapsed share of shiftDuration, with elapsed hours clamped
		// between 0 and shiftDuration. So 4 of 8 hours on a target of 10 gives 5, and it is 0 when
		// no usable start time exists.
		AgNumberAxisOptions<?> xNumber = new AgNumberAxisOptions<>()
				.setType("number");

		// The getter's colours come from the dashboard config first and otherwise from getWAColor.
		// That function reads the CSS variable from html, then body, then the first theme element
		// for the current wa-dark or wa-light mode, follows var(--x) references up to four levels,
		// and returns the fallback when the variable reads empty or an error is thrown. These
		// placeholder options differ from the getter's: padding is 0 here against 10 there, and
		// the legend is always enabled here but only with showLegend there.
		AgChartOptions<?> options = new AgChartOptions<>()
				.setBackground(
						new AgChartBackground()
								.setFill("transparent")
				)
				.setLegend(
						new AgChartLegendOptions()
								.setEnabled(true)
								.setPosition("bottom")
				)
				.setPadding(
						new AgPadding()
								.setTop(0)
								.setRight(0)
								.setBottom(0)
								.setLeft(0)
				)
				.setTheme(
						new AgChartTheme()
								.setOverrides(
										new AgChartThemeOverrides()
												.setBar(new AgChartThemeSeriesGroupOverride()
														.setSeries(new AgChartThemeSeriesOverride())
												)
								)
				)
				.setAxes(
						new com.jwebmp.plugins.agcharts.options.axes.AgAxesOptions()
								.setCategory(yCategory)
								.setNumber(xNumber)
				);

		// Returns an already completed Uni with no I/O, so callers get the options at once. The
		// call and response arguments are not used.
		return io.smallrye.mutiny.Uni.createFrom().item(options);
	}

}
