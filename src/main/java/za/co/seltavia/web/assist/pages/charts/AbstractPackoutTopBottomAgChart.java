/*
 * Builds an AG Charts component whose client code, declared in annotations, totals session report
 * rows per station into Top N, Bottom N and all-station datasets with packed, bonus, waste and
 * target lines. After view init it subscribes to the provider's onUpdate and calls
 * updateFromProvider at once, again at 50, 300 and 1000 ms if rows exist, and on resizes coalesced
 * through requestAnimationFrame; destroy removes both hooks. updateFromProvider bumps
 * _optionsVersion, and each options getter mutates an options object but publishes a shallow
 * snapshot via chartOptions.set only when its own version lags. Java supplies starter options and
 * host sizing styles.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.plugins.agcharts.AgChart;
import com.jwebmp.plugins.agcharts.options.AgChartBackground;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgCategoryAxisOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgNumberAxisOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgChartLegendOptions;
import com.jwebmp.plugins.agcharts.options.series.AgBarSeriesOptions;

import io.smallrye.mutiny.Uni;

import java.util.List;

import za.co.seltavia.web.assist.providers.SessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * AG Charts for Packout (Top 5 / Bottom 5) driven by SessionReportProvider.
 */
@NgComponentReferences({
 // The client code reads this.sessionReportProvider for seasonRows, config, dashboardConfig,
 // checkData and onUpdate, and this.app for scaleOrBarcode. Every access uses optional chaining,
 // so a missing provider or report yields empty rows, an empty selection and a topX of 5 rather
 // than a thrown error. Only the onUpdate subscription and the resize listener are torn down on
 // destroy.
 @NgComponentReference(value = SessionReportDTOProvider.class, referenceOnly = true),
 @NgComponentReference(value = AppProvider.class)
})
@NgAfterViewInit("""
    this.sessionReportProvider?.checkData && this.sessionReportProvider.checkData();
    if (this.chartOptions && typeof this.chartOptions.set === 'function' && !this.chartOptions()) { this.chartOptions.set({}); }
    if (this.sessionReportProvider?.onUpdate && typeof this.sessionReportProvider.onUpdate.subscribe === 'function') {
      this._updateSub = this.sessionReportProvider.onUpdate.subscribe((res: any) => {
        try { if ((this as any).updateFromProvider) { (this as any).updateFromProvider(!!res); } } catch (e) { /* noop */ }
      });
    }
    try { if ((this as any).updateFromProvider) { (this as any).updateFromProvider(true); } } catch (e) { /* noop */ }
    try {
      const kick = () => { try { if (((this as any).seasonRows || []).length > 0 && (this as any).updateFromProvider) { (this as any).updateFromProvider(true); } } catch (e) {} };
      setTimeout(kick, 50);
      setTimeout(kick, 300);
      setTimeout(kick, 1000);
    } catch (e) { /* noop */ }
    try {
      const mkResizeHandler = () => {
        let raf = 0 as any;
        let lastW = -1, lastH = -1;
        return () => {
          try {
            if (raf) cancelAnimationFrame(raf);
            raf = requestAnimationFrame(() => {
              try {
                const el: any = (this as any).nativeElement || (this as any).element || (this as any).el || (this as any).host || null;
                const w = (el && el.offsetWidth) ? el.offsetWidth : window.innerWidth;
                const h = (el && el.offsetHeight) ? el.offsetHeight : window.innerHeight;
                if (w === lastW && h === lastH) { return; }
                lastW = w; lastH = h;
                if ((this as any).updateFromProvider) { (this as any).updateFromProvider(false); }
              } catch {}
            });
          } catch {}
        };
      };
      (this as any)._resizeHandler = mkResizeHandler();
      window.addEventListener('resize', (this as any)._resizeHandler, { passive: true });
    } catch (e) { /* noop */ }
    """)
@NgOnDestroy("""
    try { if ((this as any)._updateSub && typeof (this as any)._updateSub.unsubscribe === 'function') { (this as any)._updateSub.unsubscribe(); } } catch (e) { /* noop */ }
    try { if ((this as any)._resizeHandler) { window.removeEventListener('resize', (this as any)._resizeHandler); (this as any)._resizeHandler = null; } } catch (e) { /* noop */ }
    """)
@NgField("""
  // Convenience getters used by templates/attributes
  get seasonRows(): any[] { return this.sessionReportProvider?.sessionReport?.seasonRows ?? []; }
""")
@NgField("""
  get selection(): string { return (((this as any).app?.scaleOrBarcode ?? '') + ''); }
""")
@NgField("""
  // Current Top/Bottom X value configured in the Packing Session Graph Options (bonusStructure.topXNumber)
  // with a safe fallback of 5 and a minimum of 1. This is persisted with the session.
  get topX(): number {
    const v = Number(this.sessionReportProvider?.sessionReport?.config?.topXNumber);
    if (!isFinite(v)) return 5;
    return Math.max(1, Math.floor(v));
  }
""")
@NgField("""
  get top5Data(): any[] { return this.computeTopBottom(this.seasonRows, this.selection, this.topX, false); }
""")
@NgField("""
  get bottom5Data(): any[] { return this.computeTopBottom(this.seasonRows, this.selection, this.topX, true); }
""")
@NgField("""
  // All stations aggregated (no top/bottom limit). Uses a large take value to include all stations.
  get allStationData(): any[] { return this.computeAllStations(this.seasonRows); }
""")
@NgMethods({
 // computeTopBottom drops rows whose upper-cased type differs from a non-empty selection, and
 // numeric stations outside dashboardConfig startStation/endStation. Labels come from the station
 // field, so 7 and "Station 7" both become "007". EKW is summed per label. Waste keeps the largest
 // value per station, divided by 4.5 when wasteAsEKW is set. Target keeps the largest value per
 // station; unless targetDoesNotAccumulatePerStaff is truthy, it is first scaled: target 10, staff
 // 3 and entries 5 give max(10,30,50)=50. Positive stations are sorted descending, or ascending
 // for bottom, then cut to take. Any exception returns [].
 @NgMethod("""
  // Computes Top/Bottom N by EKW (ekwEquivalent) grouped by a best-effort name key.
  // Filters by current Scale/Barcode selection.
  computeTopBottom(rows: any[], selection: string, take: number, bottom: boolean): any[] {
    try {
      const arr = Array.isArray(rows) ? rows : [];
      const sel = ((selection ?? '') + '').toUpperCase();
      // Filter by selection and station range if provided on dashboard config
      const dc: any = this.sessionReportProvider?.sessionReport?.dashboardConfig as any;
      const startStation = Number(dc?.startStation);
      const endStation = Number(dc?.endStation);
      const filtered = (sel ? arr.filter((r: any) => (((r?.type ?? '') + '').toUpperCase() === sel)) : arr.slice())
        .filter((r: any) => {
          const sn = Number(r?.stationNumber ?? r?.station ?? r?.stationNo);
          // If no station range configured, include all
          if (!isFinite(startStation) && !isFinite(endStation)) return true;
          // If the station identifier is not numeric (e.g., a name), do not exclude it due to range filtering
          if (!isFinite(sn)) return true;
          if (isFinite(startStation) && isFinite(endStation)) return sn >= startStation && sn <= endStation;
          if (isFinite(startStation)) return sn >= startStation;
          if (isFinite(endStation)) return sn <= endStation;
          return true;
        });

      // Helper to convert any station information into a 3-digit, zero-padded string label
      const pad3 = (n: number) => {
        try { return Math.max(0, Math.floor(n)).toString().padStart(3, '0'); } catch { return '000'; }
      };
      const deriveStationLabel = (r: any): string => {
        const raw = r?.stationNumber ?? r?.station ?? r?.stationNo ?? r?.stationName ?? '';
        // If numeric or numeric-like string, use zero-padded 3-digit form
        const num = Number(raw);
        if (String(raw ?? '').trim() !== '' && isFinite(num)) {
          return pad3(num);
        }
        // Try extract first number sequence from string names like "Station 7" => 007
        const s = (raw + '');
        const m = s.match(/(\\d{1,3})/);
        if (m && m[1]) {
          const n2 = Number(m[1]);
          if (isFinite(n2)) return pad3(n2);
        }
        // Fallback: use packInstructionName or a stable unknown
        const alt = (r?.packInstructionName ?? 'Unknown') + '';
        // Ensure a string label (non-empty)
        return alt || 'Unknown';
      };
      const totals = new Map<string, number>();
      const wasteTotals = new Map<string, number>();
      // Waste exists at a station level only; do NOT aggregate below station (e.g., per staff or PI).
      // Capture a single station-level waste value per station key. If multiple rows provide values,
      // prefer the maximum finite value or the first non-zero.
      // Target exists at a station level only; do NOT average across staff/timesheets.
      // Reconstruct the station-level target from rolled-down rows (staff/timesheet) by scaling up using
      // station-scoped counts when available, and keep a single representative target per station.
      const stationTargets = new Map<string, number>();
      // Session graph options
      const cfg: any = this.sessionReportProvider?.sessionReport?.config as any;
      const wasteAsEKW = !!(cfg && (cfg.wasteAsEKW === true || cfg.wasteAsEKW === 'true'));
      const showWasteAverageLine = !!(cfg && (cfg.showWasteAverageLine === true || cfg.showWasteAverageLine === 'true'));

      // Configuration gate: when targets do NOT accumulate per staff (default true),
      // we must not scale per-row target values by staff/timesheet counts.
      const targetDoesNotAccumulatePerStaff = !!(this.sessionReportProvider?.sessionReport?.config?.targetDoesNotAccumulatePerStaff);

      for (const r of filtered) {
        // Station category must be a string (3 digit padded number when available)
        const key = deriveStationLabel(r);
        const valRaw = (r?.ekwEquivalent ?? r?.ekwCount ?? 0);
        const val = Number(valRaw);
        const cur = totals.get(key) ?? 0;
        totals.set(key, cur + (isFinite(val) ? val : 0));

        // Compute waste from KG and optionally convert to EKW (divide by 4.5) per session configuration
        // Prefer totalWasteWeight if present (server-preaggregated), then other common fallbacks
        const wasteKg = Number(r?.totalWasteWeight ?? r?.wasteKg ?? r?.waste_kg ?? r?.waste ?? 0);
        const wasteVal = wasteAsEKW && isFinite(wasteKg) ? (wasteKg / 4.5) : wasteKg;
        // Assign per-station waste without aggregation below station level
        if (isFinite(wasteVal)) {
          const existing = wasteTotals.get(key);
          if (existing === undefined) {
            wasteTotals.set(key, wasteVal);
          } else {
            // prefer the greater magnitude to reflect station total if multiple rows present
            const next = Math.max(Number(existing) || 0, Number(wasteVal) || 0);
            if (next !== existing) wasteTotals.set(key, next);
          }
        }

        // Capture per-station target without summing/averaging across staff/timesheets.
        // If the dataset rows are rolled down per staff/timesheet and the configuration allows accumulation,
        // reconstruct the station target by scaling using station-level counts. Otherwise, use the raw value.
        const tRaw = Number(r?.targetEkw ?? r?.targetEKW);
        if (isFinite(tRaw)) {
          let tCandidate = tRaw;
          if (!targetDoesNotAccumulatePerStaff) {
            const staffCnt = Number(r?.staffCountAtStation);
            const entryCnt = Number(r?.entriesCountAtStation);
            const cands: number[] = [tRaw];
            if (isFinite(staffCnt) && staffCnt > 0) {
            cands.push(tRaw * staffCnt);
          }
            if (isFinite(entryCnt) && entryCnt > 0) {
              cands.push(tRaw * entryCnt);
            }
            // Choose the maximum finite candidate as the best approximation of the station target.
            tCandidate = cands.filter(n => isFinite(n)).reduce((m, n) => Math.max(m, n), 0);
          }

          const existingT = stationTargets.get(key);
          if (existingT === undefined) {
            stationTargets.set(key, tCandidate);
          } else {
            const nextT = Math.max(Number(existingT) || 0, Number(tCandidate) || 0);
            if (nextT !== existingT) stationTargets.set(key, nextT);
          }
        }
      }
      // Optionally include zero-value stations when requested via session config
      const includeZero = !!(this.sessionReportProvider?.sessionReport?.config?.includeZeroStations);
      let positives = Array.from(totals.entries())
        .map(([name, value]) => ({ name: (name + ''), value, waste: (wasteTotals.get(name) ?? 0), target: stationTargets.get(name) }))
        .filter(it => {
          const v = Number(it.value);
          if (!isFinite(v)) return false;
          return includeZero ? v >= 0 : v > 0;
        });

      // Fallback: if no positives but there are totals, allow zeros to render something
      if (positives.length === 0 && totals.size > 0) {
        positives = Array.from(totals.entries()).map(([name, value]) => ({ name: (name + ''), value: Number(value) || 0, waste: (wasteTotals.get(name) ?? 0), target: stationTargets.get(name) }));
      }

      // Final guard: if we still have no data but there were filtered rows,
      // synthesize up to `take` placeholder categories to avoid the AG Charts "No data to display" state.
      if (positives.length === 0 && filtered.length > 0) {
        const seen = new Set<string>();
        const placeholders: any[] = [];
        for (const r of filtered) {
          const key = deriveStationLabel(r);
          if (!seen.has(key)) {
            seen.add(key);
            placeholders.push({ name: (key + ''), value: 0, waste: 0, target: undefined });
            if (placeholders.length >= Math.max(0, Number(take) || 0)) break;
          }
        }
        positives = placeholders;
      }

      positives.sort((a, b) => bottom ? (a.value - b.value) : (b.value - a.value));
      const sliced = positives.slice(0, Math.max(0, Number(take) || 0));
      // Attach average waste line per datum when enabled
      if (showWasteAverageLine && sliced.length > 0) {
        const sumWaste = sliced.map(p => Number(p?.waste)).filter(v => isFinite(v)).reduce((acc, v) => acc + v, 0);
        const avgWaste = sumWaste / sliced.length;
        for (const p of sliced) { (p as any).wasteAvgLine = avgWaste; }
      }
      return sliced;
    } catch (e) {
      return [];
    }
  }
"""),
 @NgMethod("""
  // Merge utilities for minimal in-place updates
  /**
   * Deeply merges source into target, mutating target in place.
   * - Primitives: assign if different
   * - Objects: recurse
   * - Arrays: if items are objects with "id", merge by id; otherwise replace only if different by length/content
   * Returns true if any change was applied to target.
   */
  private deepMergeInto(target: any, source: any): boolean {
    if (target === source) return false;

    if (source === null || source === undefined) {
      return false;
    }

    const isObject = (v: any) => v !== null && typeof v === 'object';
    if (!isObject(source) || Array.isArray(source)) {
      if (Array.isArray(source)) {
        return this.mergeArraysInPlace(target, source);
      } else {
        return target !== source;
      }
    }

    let changed = false;
    if (!isObject(target) || Array.isArray(target)) {
      return true;
    }

    for (const key of Object.keys(source)) {
      const sVal = (source as any)[key];
      const tHas = Object.prototype.hasOwnProperty.call(target, key);
      const tVal = tHas ? (target as any)[key] : undefined;

      if (Array.isArray(sVal)) {
        const didChange = this.mergeArraysInPlace(tVal, sVal);
        if (didChange) {
          if (!Array.isArray(tVal)) {
            (target as any)[key] = Array.isArray(sVal) ? [...sVal] : sVal;
          }
          changed = true;
        }
      } else if (isObject(sVal)) {
        if (!isObject(tVal) || Array.isArray(tVal)) {
          (target as any)[key] = {};
          changed = true;
        }
        const nestedChanged = this.deepMergeInto((target as any)[key], sVal);
        if (nestedChanged) changed = true;
      } else {
        if (tVal !== sVal) {
          (target as any)[key] = sVal;
          changed = true;
        }
      }
    }

    for (const key of Object.keys(target)) {
      if (!Object.prototype.hasOwnProperty.call(source, key)) {
        delete (target as any)[key];
        changed = true;
      }
    }

    return changed;
  }

  /**
   * Merge arrays in place:
   * - If items are objects with "id", merge by id (update existing, push new). No removals by default.
   * - Otherwise, replace array only if length or contents differ.
   * Returns true if any change occurred.
   */
  private mergeArraysInPlace(targetArr: any, sourceArr: any[]): boolean {
    if (!Array.isArray(sourceArr)) return false;
    if (!Array.isArray(targetArr)) {
      return true;
    }

    const itemsAreObjectsWithId =
      sourceArr.length > 0 && typeof sourceArr[0] === 'object' && sourceArr[0] !== null && !Array.isArray(sourceArr[0]) && 'id' in (sourceArr[0] as any);

    if (!itemsAreObjectsWithId) {
      const primitivesOnly = sourceArr.every(it => it === null || (typeof it !== 'object'));
      if (primitivesOnly) {
        if (targetArr.length !== sourceArr.length) {
          targetArr.length = 0;
          for (const item of sourceArr) targetArr.push(item);
          return true;
        }
        let changed = false;
        for (let i = 0; i < sourceArr.length; i++) {
          const s = sourceArr[i];
          if (targetArr[i] !== s) {
            targetArr[i] = s;
            changed = true;
          }
        }
        return changed;
      } else {
        let identical = targetArr.length === sourceArr.length;
        if (identical) {
          for (let i = 0; i < sourceArr.length; i++) {
            if (targetArr[i] !== sourceArr[i]) { identical = false; break; }
          }
        }
        if (!identical) {
          targetArr.length = 0;
          for (const item of sourceArr) targetArr.push(item);
          return true;
        }
        return false;
      }
    }

    const indexById = new Map<any, number>();
    for (let i = 0; i < targetArr.length; i++) {
      const item = targetArr[i];
      if (item && typeof item === 'object' && 'id' in item) {
        if (!indexById.has(item.id)) {
          indexById.set(item.id, i);
        }
      }
    }

    let changed = false;
    const seenIds = new Set<any>();
    for (const srcItem of sourceArr) {
      if (!srcItem || typeof srcItem !== 'object' || Array.isArray(srcItem) || !('id' in srcItem)) {
        continue;
      }
      const id = (srcItem as any).id;
      if (seenIds.has(id)) continue;
      seenIds.add(id);

      if (!indexById.has(id)) {
        targetArr.push(srcItem);
        changed = true;
        indexById.set(id, targetArr.length - 1);
      } else {
        const idx = indexById.get(id)!;
        const tgtItem = targetArr[idx];
        if (tgtItem && typeof tgtItem === 'object' && !Array.isArray(tgtItem)) {
          const nestedChanged = this.deepMergeInto(tgtItem, srcItem);
          if (nestedChanged) changed = true;
        } else if (tgtItem !== srcItem) {
          targetArr[idx] = srcItem;
          changed = true;
        }
      }
    }

    for (let i = targetArr.length - 1; i >= 0; i--) {
      const it = targetArr[i];
      if (it && typeof it === 'object' && !Array.isArray(it) && 'id' in it) {
        const id = (it as any).id;
        if (!seenIds.has(id)) {
          targetArr.splice(i, 1);
          changed = true;
        }
      }
    }

    const firstIndexById = new Map<any, number>();
    for (let i = 0; i < targetArr.length; i++) {
      const it = targetArr[i];
      if (it && typeof it === 'object' && !Array.isArray(it) && 'id' in it) {
        const id = (it as any).id;
        if (!firstIndexById.has(id)) {
          firstIndexById.set(id, i);
        } else {
          const firstIdx = firstIndexById.get(id)!;
          const firstItem = targetArr[firstIdx];
          if (firstItem && typeof firstItem === 'object' && !Array.isArray(firstItem)) {
            const nestedChanged = this.deepMergeInto(firstItem, it);
            if (nestedChanged) changed = true;
          }
          targetArr.splice(i, 1);
          changed = true;
          i--;
        }
      }
    }

    return changed;
  }
"""),
 @NgMethod("""
  // Called when provider announces an update; recompute and mutate in place to trigger AG Charts efficiently
  updateFromProvider(changed?: boolean): void {
    try {
      // Mark options dirty so bindings emit a fresh object reference for AG Charts
      this._optionsVersion++;

      const nextTop = this.computeTopBottom(this.seasonRows, this.selection, this.topX, false);
      const nextBottom = this.computeTopBottom(this.seasonRows, this.selection, this.topX, true);

      let didChange = false;
      if (!this.arraysEqual(this._top5Data, nextTop)) { this._top5Data = nextTop; didChange = true; }
      if (!this.arraysEqual(this._bottom5Data, nextBottom)) { this._bottom5Data = nextBottom; didChange = true; }

      // Touch options via getters to ensure data assignment without changing object identity
      // Top/bottom charts each bind to their respective getter, so invoking both is safe.
      void this.packoutTopOptions;
      void this.packoutBottomOptions;

      // Optionally ensure legend/series are aligned with dashboard changes
      const base = (this as any).packoutChartOptions ?? {};
      const target = (this.chartOptions && typeof this.chartOptions === 'function') ? (this.chartOptions() || this._localPackoutOptions || {}) : (this.chartOptions || this._localPackoutOptions || {});
      if (base && target) {
        // Only merge lightweight option deltas (legend); avoid heavy changes
        if (base.legend) {
          if (!target.legend) target.legend = {};
          if (target.legend.enabled !== base.legend.enabled) {
            target.legend.enabled = !!base.legend.enabled;
          }
        }
        // Series are rebuilt conditionally below based on session config
        const cfg: any = this.sessionReportProvider?.sessionReport?.config as any;
        const dc: any = this.sessionReportProvider?.sessionReport?.dashboardConfig as any;
        const showWaste = !!(cfg && (cfg.showWaste === true || cfg.showWaste === 'true'));
        const showWasteAverageLine = !!(cfg && (cfg.showWasteAverageLine === true || cfg.showWasteAverageLine === 'true'));

        const packedColor = dc?.packedColour || dc?.packedColor || '#0ea5e9';
        const packedBorder = dc?.packedBorderColour || dc?.packedBorderColor || '#0284c7';
        const bonusColor = dc?.bonusColour || dc?.bonusColor || '#22c55e';
        const bonusBorder = dc?.bonusBorderColour || dc?.bonusBorderColor || '#16a34a';
        const wasteColor = dc?.wasteColour || dc?.wasteColor || '#ef4444';
        const wasteBorder = dc?.wasteBorderColour || dc?.wasteBorderColor || '#dc2626';
        // Waste average line MUST follow the waste average colour rules: use explicit wasteAverageLineColour when provided; fallback to waste colour
        const wasteAvgLineColour = dc?.wasteAverageLineColour || dc?.wasteAverageLineColor || wasteColor || '#ef4444';

        const series: any[] = [];
        // Moving target config and colours
        const trackByHour = !!((this.sessionReportProvider as any)?.sessionReport?.config?.trackProgressByHour);
        const mtLineColour = dc?.movingTargetLineColour || dc?.movingTargetLineColor || '#10b981';
        const mtUnder = dc?.movingTargetUnderColour || dc?.movingTargetUnderColor || '#ef4444';
        const mtUnderPos = dc?.movingTargetUnderPositiveRateColour || dc?.movingTargetUnderPositiveRateColor || '#22c55e';
        const mtBonus = dc?.movingTargetBonusColour || dc?.movingTargetBonusColor || '#16a34a';
        // Use itemStyler so each datum can have its own colour when Track by Hour is enabled
        series.push({ type: 'bar', xKey: 'name', yKey: 'packed', yName: 'Packed', stacked: true,
          fill: packedColor, stroke: packedBorder, strokeWidth: 1,
          itemStyler: (p:any) => {
            if (!trackByHour) { return { fill: packedColor, stroke: packedBorder, strokeWidth: 1 }; }
            const col = p?.datum?.packedColour || null;
            return { fill: col || packedColor, stroke: col || packedBorder, strokeWidth: 1 };
          }
        });
        series.push({ type: 'bar', xKey: 'name', yKey: 'bonus', yName: 'Bonus', stacked: true,
          fill: bonusColor, stroke: bonusBorder, strokeWidth: 1,
          itemStyler: (p:any) => {
            if (!trackByHour) { return { fill: bonusColor, stroke: bonusBorder, strokeWidth: 1 }; }
            const col = p?.datum?.bonusColour || p?.datum?.packedColour || null;
            return { fill: col || bonusColor, stroke: col || bonusBorder, strokeWidth: 1 };
          }
        });
        if (showWaste) {
          series.push({ type: 'bar', xKey: 'name', yKey: 'waste', yName: 'Waste', stacked: true, fill: wasteColor, stroke: wasteBorder, strokeWidth: 1 });
        }
        if (showWasteAverageLine) {
          series.push({ type: 'line', xKey: 'name', yKey: 'wasteAvgLine', yName: 'Waste Avg', stroke: wasteAvgLineColour, strokeWidth: 2, marker: { enabled: false } });
        }
        // Add moving target line series placeholder; actual data mapping in getters will populate 'movingTarget'
        if (trackByHour) {
          series.push({ type: 'line', xKey: 'name', yKey: 'movingTarget', yName: 'Moving Target', stroke: mtLineColour, strokeWidth: 2, marker: { enabled: false } });
        }
        target.series = series;
      }
    } catch (e) {
      // swallow
    }
  }
"""),
 @NgMethod("""
  // Compute aggregated values for ALL stations (no slicing), preserving the same aggregation rules
  computeAllStations(rows: any[]): any[] {
    try {
      // Reuse computeTopBottom with a very large take so all stations are included
      // Sorted by EKW as per computeTopBottom implementation.
      // Pass empty selection to ensure ALL stations are included regardless of current UI filter.
      return this.computeTopBottom(rows, '', 999999, false);
    } catch { return []; }
  }
"""),
 @NgMethod("""
  arraysEqual(a: any[], b: any[]): boolean {
    if (a === b) return true;
    if (!Array.isArray(a) || !Array.isArray(b)) return false;
    if (a.length !== b.length) return false;
    for (let i = 0; i < a.length; i++) {
      const ai = a[i] || {}, bi = b[i] || {};
      if (ai.name !== bi.name) return false;
      const aw = Number(ai.waste), bw = Number(bi.waste);
      if (!(isNaN(aw) && isNaN(bw)) && !(Math.abs(aw - bw) <= 1e-9)) return false;
      const at = Number(ai.target), bt = Number(bi.target);
      if (!(isNaN(at) && isNaN(bt)) && !(Math.abs(at - bt) <= 1e-9)) return false;
      // compare values with tolerance
      const av = Number(ai.value), bv = Number(bi.value);
      if (isNaN(av) && isNaN(bv)) continue;
      if (Math.abs(av - bv) > 1e-9) return false;
    }
    return true;
  }
"""),
 @NgMethod("""
  private snapshotOptions(target: any): any {
    if (!target || typeof target !== 'object') {
      return target;
    }
    const clone: any = Object.assign({}, target);
    if (Array.isArray(target.data)) {
      clone.data = target.data.slice();
    }
    if (Array.isArray(target.series)) {
      clone.series = target.series.slice();
    }
    if (Array.isArray(target.axes)) {
      clone.axes = target.axes.slice();
    }
    return clone;
  }
"""),
 @NgMethod("""
  private emitOptionsSnapshot(snapshot: any): void {
    try {
      if (this.chartOptions && typeof this.chartOptions.set === 'function') {
        this.chartOptions.set(snapshot);
      }
    } catch {}
  }
""")
})
@NgField("""
  // Options derived from DashboardConfigDTO; merged client-side with initial server options
  get packoutChartOptions(): any {
    const dc: any = this.sessionReportProvider?.sessionReport?.dashboardConfig as any;
    const showLegend = !!(dc && dc.showLegend);
    const showTitle = !!(dc && dc.showTitle);
    const titleText = (dc?.dashboardReportName || dc?.dashboardName || '') + '';
    // Attempt to resolve a global target value from dashboard config only; per-datum target comes from dataset aggregation
    const targetValue = Number(dc?.targetEkw ?? dc?.target);
    const showTarget = !!(dc && dc.showTargetLine && isFinite(targetValue));

    // Basic color config mapping with safe defaults to avoid palette/target bleed
    // Defaults chosen to be distinct from typical target line colours
    const packedColor = dc?.packedColour || dc?.packedColor || '#0ea5e9';
    const packedBorder = dc?.packedBorderColour || dc?.packedBorderColor || '#0284c7';
    const bonusColor = dc?.bonusColour || dc?.bonusColor || '#22c55e';
    const bonusBorder = dc?.bonusBorderColour || dc?.bonusBorderColor || '#16a34a';
    const wasteColor = dc?.wasteColour || dc?.wasteColor || '#ef4444';
    const wasteBorder = dc?.wasteBorderColour || dc?.wasteBorderColor || '#dc2626';
    const targetLineColour = dc?.targetLineColour || dc?.targetLineColor;
    const targetLineBorderColour = dc?.targetLineBorderColour || dc?.targetLineBorderColor;
    const cfg: any = this.sessionReportProvider?.sessionReport?.config as any;
    const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));

    const base: any = {
      autoSize: true,
      // Always render with a transparent background so charts blend with their containers/themes
      background: { fill: 'transparent' },
      legend: {
        enabled: showLegend,
        // Ensure legend numeric values use Angular-like format: number : 2.2-2
        // i.e., at least 2 integer digits, exactly 2 fraction digits
        item: {
          value: {
            enabled: true,
            formatter: (p: any) => {
              try {
                const v = Number(p?.value);
                if (!isFinite(v)) return '';
                return new Intl.NumberFormat(undefined, {
                  minimumIntegerDigits: 2,
                  minimumFractionDigits: 2,
                  maximumFractionDigits: 2
                }).format(v);
              } catch {
                const v = Number(p?.value);
                return isFinite(v) ? v.toFixed(2) : '';
              }
            }
          }
        }
      },
      title: showTitle ? { enabled: true, text: titleText } : { enabled: false },
      axes: [
        {
          type: 'category', position: 'bottom',
          // Always show all category labels; allow rotation when necessary but never skip
          label: { enabled: true, autoRotate: true, avoidCollisions: true },
          // Ensure every category is ticked/labelled
          tick: { interval: 1 }
        },
        {
          type: 'number', position: 'left',
          crossLines: showTarget ? [
            // Only style the line stroke/label; do not set any fill to ensure no series colour interference
            { type: 'line', value: targetValue, label: { text: 'Target', color: targetLineColour || undefined }, stroke: targetLineBorderColour || targetLineColour || undefined }
          ] : []
        }
      ],
      // With Track by Hour each datum carries its own packedColour, which the itemStylers apply
      series: [
        { type: 'bar', xKey: 'name', yKey: 'packed', yName: 'Packed', stacked: true, fill: packedColor, stroke: packedBorder, strokeWidth: 1,
          itemStyler: (p:any) => {
            const col = trackByHour ? (p?.datum?.packedColour || null) : null;
            return { fill: col || packedColor, stroke: col || packedBorder, strokeWidth: 1 };
          }
        },
        { type: 'bar', xKey: 'name', yKey: 'bonus', yName: 'Bonus', stacked: true, fill: bonusColor, stroke: bonusBorder, strokeWidth: 1,
          itemStyler: (p:any) => {
            const col = trackByHour ? (p?.datum?.bonusColour || p?.datum?.packedColour || null) : null;
            return { fill: col || bonusColor, stroke: col || bonusBorder, strokeWidth: 1 };
          }
        },
        { type: 'bar', xKey: 'name', yKey: 'waste', yName: 'Waste', stacked: true, fill: wasteColor, stroke: wasteBorder, strokeWidth: 1 }
      ]
    };

    return base as any;
  }
""")
@NgField("""
  // For All Stations chart: include data directly in options to avoid binding to [data]
  get packoutAllOptions(): any {
    // Use a stable reference for the options object to avoid triggering constant updates.
    // Prefer the server-provided options reference if available.
    const serverRef = (this.chartOptions && typeof this.chartOptions === 'function') ? (this.chartOptions() || null) : (this.chartOptions || null);
    const base = this.packoutChartOptions ?? {};
    // Maintain a local cached options object when serverRef is not yet available
    if (!this._localPackoutOptions) { this._localPackoutOptions = {}; }
    const target: any = serverRef || this._localPackoutOptions;

    // Apply base properties without replacing the object reference
    if (base && typeof base === 'object') {
      if (base.legend !== undefined) { target.legend = Object.assign(target.legend || {}, base.legend); }
      if (base.title !== undefined) { target.title = Object.assign(target.title || {}, base.title); }
      if (base.background !== undefined) { target.background = Object.assign(target.background || {}, base.background); }
      if (Array.isArray(base.axes)) { target.axes = base.axes; }
      if (Array.isArray(base.series)) { target.series = base.series; }
    }

    // Ensure we have the three series (Packed, Bonus, Waste)
    if (!target.series || !Array.isArray(target.series) || target.series.length < 3) {
      const fallback = (this.packoutChartOptions as any)?.series ?? [];
      if (fallback.length) {
        target.series = fallback;
      } else {
        const dc: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
        const packedColor = dc?.packedColour || dc?.packedColor || '#0ea5e9';
        const packedBorder = dc?.packedBorderColour || dc?.packedBorderColor || '#0284c7';
        const bonusColor = dc?.bonusColour || dc?.bonusColor || '#22c55e';
        const bonusBorder = dc?.bonusBorderColour || dc?.bonusBorderColor || '#16a34a';
        const wasteColor = dc?.wasteColour || dc?.wasteColor || '#ef4444';
        const wasteBorder = dc?.wasteBorderColour || dc?.wasteBorderColor || '#dc2626';
        target.series = [
          { type: 'bar', xKey: 'name', yKey: 'packed', yName: 'Packed', stacked: true, fill: packedColor, stroke: packedBorder, strokeWidth: 1 },
          { type: 'bar', xKey: 'name', yKey: 'bonus', yName: 'Bonus', stacked: true, fill: bonusColor, stroke: bonusBorder, strokeWidth: 1 },
          { type: 'bar', xKey: 'name', yKey: 'waste', yName: 'Waste', stacked: true, fill: wasteColor, stroke: wasteBorder, strokeWidth: 1 }
        ];
      }
    }

    // Compute packed/bonus per rules and force waste to render downward (negative values)
    // Also compute moving target when Track by Hour is enabled and set per-datum colours
    const cfg: any = (this.sessionReportProvider as any)?.sessionReport?.config as any;
    const dc: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
    const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
    const shiftDuration = Math.max(0, Number(cfg?.shiftDuration ?? 0));
    let movingRatio = 1;
    try {
      if (trackByHour && shiftDuration > 0) {
        const start = (this.sessionReportProvider as any)?.sessionReport?.sessionStartTime ? new Date((this.sessionReportProvider as any).sessionReport.sessionStartTime) : null;
        if (start && isFinite(start.getTime())) {
          const now = new Date();
          const elapsedMs = Math.max(0, now.getTime() - start.getTime());
          const elapsedHoursRounded = Math.ceil(elapsedMs / 3600000);
          const capped = Math.min(Math.max(elapsedHoursRounded, 0), shiftDuration);
          movingRatio = Math.min(Math.max(capped / shiftDuration, 0), 1);
        }
      }
    } catch {}
    const mtUnder = dc?.movingTargetUnderColour || dc?.movingTargetUnderColor || '#ef4444';
    const mtUnderPos = dc?.movingTargetUnderPositiveRateColour || dc?.movingTargetUnderPositiveRateColor || '#22c55e';
    const mtBonus = dc?.movingTargetBonusColour || dc?.movingTargetBonusColor || '#16a34a';
    const baseTarget = Number(dc?.targetEkw ?? dc?.target ?? cfg?.target ?? 0);
    let dataSrc = (this.allStationData || []);
    try {
      const dcAny: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
      const orderByStation = (dcAny?.sortStationsByNumber !== false); // default true
      if (orderByStation && Array.isArray(dataSrc)) {
        const toNum = (s: any) => {
          try {
            const str = (s?.name ?? s ?? '').toString();
            // Prefer direct numeric parse; fallback to first number in string
            const n1 = Number(str);
            if (isFinite(n1)) return n1;
            const m = str.match(/(\\d{1,3})/);
            if (m && m[1]) {
              const n2 = Number(m[1]);
              if (isFinite(n2)) return n2;
            }
          } catch {}
          return Number.POSITIVE_INFINITY;
        };
        dataSrc = dataSrc.slice().sort((a: any, b: any) => {
          const an = toNum(a);
          const bn = toNum(b);
          if (an !== bn) return an - bn;
          // Tiebreaker by name string to keep deterministic
          const as = (a?.name ?? '').toString();
          const bs = (b?.name ?? '').toString();
          return as.localeCompare(bs);
        });
      }
    } catch {}
    target.data = dataSrc.map((d: any) => {
      const v = Number(d.value || 0);
      const w = Number(d.waste || 0);
      const wn = isFinite(w) ? (Math.abs(w) < 1e-9 ? 0 : -Math.abs(w)) : 0;
      // Per-station logic: use only the station's own target for decision
      const dt = Number(d?.target);
      const t = isFinite(dt) ? dt : NaN;
      let packed = 0, bonus = 0;
      if (isFinite(t)) {
        if (v <= t) { packed = v; bonus = 0; }
        else { packed = 0; bonus = v; }
      } else {
        // If no per-station target available, treat as packed by default
        packed = v; bonus = 0;
      }
      // Moving target value for this datum (flat line across categories)
      const movingTarget = trackByHour ? (Number.isFinite(baseTarget) ? (baseTarget * movingRatio) : 0) : undefined;
      // Determine per-datum bar colour when tracking by hour
      let packedColour: string | undefined = undefined;
      if (trackByHour) {
        const stationTarget = Number(isFinite(t) ? t : baseTarget);
        if (isFinite(stationTarget) && v >= stationTarget && stationTarget > 0) {
          packedColour = String(mtBonus);
        } else if (Number.isFinite(movingTarget) && movingTarget! > 0 && v >= (movingTarget as number)) {
          packedColour = String(mtUnderPos);
        } else {
          packedColour = String(mtUnder);
        }
      }
      return { name: d.name, packed, bonus, waste: wn, target: (isFinite(Number(d.target)) ? Number(d.target) : undefined), movingTarget, packedColour, wasteAvgLine: d.wasteAvgLine };
    });

    // Ensure per-station target is shown as an overlaid line series (not a single crossLine), and moving target when enabled
    try {
      const dc: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
      const showTarget = !!(dc && (dc.showTargetLine === true || dc.showTargetLine === 'true'));
      const targetLineColour = dc?.targetLineColour || dc?.targetLineColor || '#8b5cf6';
      const targetLineBorderColour = dc?.targetLineBorderColour || dc?.targetLineBorderColor || targetLineColour;
      const cfg: any = (this.sessionReportProvider as any)?.sessionReport?.config as any;
      const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
      const mtLineColour = dc?.movingTargetLineColour || dc?.movingTargetLineColor || '#10b981';

      // Remove any global crossLines that may come from base options
      if (Array.isArray(target.axes)) {
        const numAxis = target.axes.find((ax: any) => ax?.type === 'number');
        if (numAxis && Array.isArray(numAxis.crossLines)) {
          numAxis.crossLines = [];
        }
      }

      // Ensure a target line series exists when configured
      const getOrCreateSeriesIndexByYKey = (yKey: string) => {
        if (!Array.isArray(target.series)) { target.series = []; }
        let idx = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === yKey));
        if (idx < 0) {
          target.series.push({ type: 'line', xKey: 'name', yKey: yKey, yName: (yKey === 'target' ? 'Target' : 'Moving Target'), stroke: (yKey === 'target' ? (targetLineBorderColour || targetLineColour) : mtLineColour), marker: { enabled: false }, strokeWidth: 2 });
          idx = target.series.length - 1;
        }
        return idx;
      };

      if (showTarget) {
        const tIdx = getOrCreateSeriesIndexByYKey('target');
        target.series[tIdx] = Object.assign({}, target.series[tIdx], { type: 'line', xKey: 'name', yKey: 'target', yName: 'Target', stroke: targetLineBorderColour || targetLineColour, marker: { enabled: false }, strokeWidth: 2 });
      }

      const mtIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'movingTarget'));
      if (trackByHour) {
        const mtSeries = { type: 'line', xKey: 'name', yKey: 'movingTarget', yName: 'Moving Target', stroke: mtLineColour, marker: { enabled: false }, strokeWidth: 2 } as any;
        if (mtIndex >= 0) {
          target.series[mtIndex] = Object.assign({}, target.series[mtIndex], mtSeries);
        } else {
          target.series.push(mtSeries);
        }
      } else if (mtIndex >= 0) {
        target.series.splice(mtIndex, 1);
      }
    } catch {}

    const needsSnapshot = !this._packoutAllSnapshot || this._allOptionsVersion !== this._optionsVersion;
    if (needsSnapshot) {
      this._packoutAllSnapshot = this.snapshotOptions(target);
      this._allOptionsVersion = this._optionsVersion;
      this.emitOptionsSnapshot(this._packoutAllSnapshot);
    }
    return this._packoutAllSnapshot;
  }
""")
@NgField("""
  // For Top 5 charts: include data directly in options to avoid binding to [data]
  get packoutTopOptions(): any {
    // Use a stable reference for the options object to avoid triggering constant updates.
    // Prefer the server-provided options reference if available.
    const serverRef = (this.chartOptions && typeof this.chartOptions === 'function') ? (this.chartOptions() || null) : (this.chartOptions || null);
    const base = this.packoutChartOptions ?? {};
    // Maintain a local cached options object when serverRef is not yet available
    if (!this._localPackoutOptions) { this._localPackoutOptions = {}; }
    const target: any = serverRef || this._localPackoutOptions;

    // Apply base properties without replacing the object reference
    if (base && typeof base === 'object') {
      if (base.legend !== undefined) { target.legend = Object.assign(target.legend || {}, base.legend); }
      if (base.title !== undefined) { target.title = Object.assign(target.title || {}, base.title); }
      if (base.background !== undefined) { target.background = Object.assign(target.background || {}, base.background); }
      if (Array.isArray(base.axes)) { target.axes = base.axes; }
      if (Array.isArray(base.series)) { target.series = base.series; }
    }

    // Ensure we have the three series (Packed, Bonus, Waste)
    if (!target.series || !Array.isArray(target.series) || target.series.length < 3) {
      const fallback = (this.packoutChartOptions as any)?.series ?? [];
      if (fallback.length) {
        target.series = fallback;
      } else {
        const dc: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
        const packedColor = dc?.packedColour || dc?.packedColor || '#0ea5e9';
        const packedBorder = dc?.packedBorderColour || dc?.packedBorderColor || '#0284c7';
        const bonusColor = dc?.bonusColour || dc?.bonusColor || '#22c55e';
        const bonusBorder = dc?.bonusBorderColour || dc?.bonusBorderColor || '#16a34a';
        const wasteColor = dc?.wasteColour || dc?.wasteColor || '#ef4444';
        const wasteBorder = dc?.wasteBorderColour || dc?.wasteBorderColor || '#dc2626';
        target.series = [
          { type: 'bar', xKey: 'name', yKey: 'packed', yName: 'Packed', stacked: true, fill: packedColor, stroke: packedBorder, strokeWidth: 1 },
          { type: 'bar', xKey: 'name', yKey: 'bonus', yName: 'Bonus', stacked: true, fill: bonusColor, stroke: bonusBorder, strokeWidth: 1 },
          { type: 'bar', xKey: 'name', yKey: 'waste', yName: 'Waste', stacked: true, fill: wasteColor, stroke: wasteBorder, strokeWidth: 1 }
        ];
      }
    }

    // Supply data at options level using a stable array reference if unchanged
    const next = this.computeTopBottom(this.seasonRows, this.selection, this.topX, false);
    if (!this.arraysEqual(this._top5Data, next)) {
      this._top5Data = next;
    }
    // Compute packed/bonus per rules and force waste to render downward (negative values)
    // Also compute moving target when Track by Hour is enabled and set per-datum colours
    const cfg: any = (this.sessionReportProvider as any)?.sessionReport?.config as any;
    const dc: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
    const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
    const shiftDuration = Math.max(0, Number(cfg?.shiftDuration ?? 0));
    let movingRatio = 1;
    try {
      if (trackByHour && shiftDuration > 0) {
        const start = (this.sessionReportProvider as any)?.sessionReport?.sessionStartTime ? new Date((this.sessionReportProvider as any).sessionReport.sessionStartTime) : null;
        if (start && isFinite(start.getTime())) {
          const now = new Date();
          const elapsedMs = Math.max(0, now.getTime() - start.getTime());
          const elapsedHoursRounded = Math.ceil(elapsedMs / 3600000);
          const capped = Math.min(Math.max(elapsedHoursRounded, 0), shiftDuration);
          movingRatio = Math.min(Math.max(capped / shiftDuration, 0), 1);
        }
      }
    } catch {}
    const mtUnder = dc?.movingTargetUnderColour || dc?.movingTargetUnderColor || '#ef4444';
    const mtUnderPos = dc?.movingTargetUnderPositiveRateColour || dc?.movingTargetUnderPositiveRateColor || '#22c55e';
    const mtBonus = dc?.movingTargetBonusColour || dc?.movingTargetBonusColor || '#16a34a';
    const baseTarget = Number(dc?.targetEkw ?? dc?.target ?? cfg?.target ?? 0);
    target.data = (this._top5Data || []).map((d: any) => {
      const v = Number(d.value || 0);
      const w = Number(d.waste || 0);
      const wn = isFinite(w) ? (Math.abs(w) < 1e-9 ? 0 : -Math.abs(w)) : 0;
      // Per-station logic: use only the station's own target for decision
      const dt = Number(d?.target);
      const t = isFinite(dt) ? dt : NaN;
      let packed = 0, bonus = 0;
      if (isFinite(t)) {
        if (v <= t) { packed = v; bonus = 0; }
        else { packed = 0; bonus = v; }
      } else {
        // If no per-station target available, treat as packed by default
        packed = v; bonus = 0;
      }
      // Moving target value for this datum (flat line across categories)
      const movingTarget = trackByHour ? (Number.isFinite(baseTarget) ? (baseTarget * movingRatio) : 0) : undefined;
      // Determine per-datum bar colour when tracking by hour
      let packedColour: string | undefined = undefined;
      if (trackByHour) {
        const stationTarget = Number(isFinite(t) ? t : baseTarget);
        if (isFinite(stationTarget) && v >= stationTarget && stationTarget > 0) {
          packedColour = String(mtBonus);
        } else if (Number.isFinite(movingTarget) && movingTarget! > 0 && v >= (movingTarget as number)) {
          packedColour = String(mtUnderPos);
        } else {
          packedColour = String(mtUnder);
        }
      }
      return { name: d.name, packed, bonus, waste: wn, target: (isFinite(Number(d.target)) ? Number(d.target) : undefined), movingTarget, packedColour, wasteAvgLine: d.wasteAvgLine };
    });

    // Ensure per-station target is shown as an overlaid line series (not a single crossLine), and moving target when enabled
    try {
      const dc: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
      const showTarget = !!(dc && (dc.showTargetLine === true || dc.showTargetLine === 'true'));
      const targetLineColour = dc?.targetLineColour || dc?.targetLineColor || '#8b5cf6';
      const targetLineBorderColour = dc?.targetLineBorderColour || dc?.targetLineBorderColor || targetLineColour;
      const cfg: any = (this.sessionReportProvider as any)?.sessionReport?.config as any;
      const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
      const mtLineColour = dc?.movingTargetLineColour || dc?.movingTargetLineColor || '#10b981';

      // Remove any global crossLines that may come from base options
      if (Array.isArray(target.axes)) {
        const numAxis = target.axes.find((ax: any) => ax?.type === 'number');
        if (numAxis && Array.isArray(numAxis.crossLines)) {
          numAxis.crossLines = [];
        }
      }

      // Manage a dedicated line series for 'target' values per datum
      const ensureTargetSeries = () => {
        if (!Array.isArray(target.series)) target.series = [];
        // Find existing target series by yKey/name
        let tIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'target'));
        if (showTarget) {
          const baseSeries = { type: 'line', xKey: 'name', yKey: 'target', yName: 'Target', stroke: targetLineBorderColour, marker: { enabled: false }, strokeWidth: 2 } as any;
          if (tIndex >= 0) {
            // Update styling only
            target.series[tIndex] = Object.assign({}, target.series[tIndex], baseSeries);
          } else {
            target.series.push(baseSeries);
          }
        } else {
          // Remove target series if present
          if (tIndex >= 0) {
            target.series.splice(tIndex, 1);
          }
        }
        // Moving target series management
        let mtIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'movingTarget'));
        if (trackByHour) {
          const mtSeries = { type: 'line', xKey: 'name', yKey: 'movingTarget', yName: 'Moving Target', stroke: mtLineColour, marker: { enabled: false }, strokeWidth: 2 } as any;
          if (mtIndex >= 0) {
            target.series[mtIndex] = Object.assign({}, target.series[mtIndex], mtSeries);
          } else {
            target.series.push(mtSeries);
          }
        } else {
          if (mtIndex >= 0) { target.series.splice(mtIndex, 1); }
        }
      };
      ensureTargetSeries();
    } catch {}

    // Align min/max with Bottom 5 so both charts share the same y-axis range
    try {
      const numberAxis = (() => {
        if (!Array.isArray(target.axes)) return null;
        let num = target.axes.find((ax: any) => ax?.type === 'number');
        if (!num) {
          num = { type: 'number', position: 'left' };
          target.axes.push(num);
        }
        return num;
      })();

      if (numberAxis) {
        const topData = Array.isArray(this._top5Data) ? this._top5Data : [];
        const bottomData = this.computeTopBottom(this.seasonRows, this.selection, this.topX, true) || [];
        const all = ([] as any[]).concat(topData, bottomData);
        let maxPos = 0;
        let maxWaste = 0;
        for (const d of all) {
          const v = Number(d?.value || 0);
          if (isFinite(v)) maxPos = Math.max(maxPos, v);
          const w = Number(d?.waste || 0);
          if (isFinite(w)) maxWaste = Math.max(maxWaste, Math.abs(w));
        }
        // Waste renders as negative; set min to negative waste magnitude if any
        const min = maxWaste > 0 ? -maxWaste : 0;
        const max = maxPos > 0 ? maxPos : 1; // avoid zero span
        numberAxis.min = min;
        numberAxis.max = max;
      }
    } catch {}

    const needsSnapshot = !this._packoutTopSnapshot || this._topOptionsVersion !== this._optionsVersion;
    if (needsSnapshot) {
      this._packoutTopSnapshot = this.snapshotOptions(target);
      this._topOptionsVersion = this._optionsVersion;
      this.emitOptionsSnapshot(this._packoutTopSnapshot);
    }
    return this._packoutTopSnapshot;
  }
""")
@NgField("""
  // For Bottom 5 charts: include data directly in options to avoid binding to [data]
  get packoutBottomOptions(): any {
    const serverRef = (this.chartOptions && typeof this.chartOptions === 'function') ? (this.chartOptions() || null) : (this.chartOptions || null);
    const base = this.packoutChartOptions ?? {};
    if (!this._localPackoutOptions) { this._localPackoutOptions = {}; }
    const target: any = (serverRef && serverRef !== this._packoutTopSnapshot) ? serverRef : this._localPackoutOptions;

    if (base && typeof base === 'object') {
      if (base.legend !== undefined) { target.legend = Object.assign(target.legend || {}, base.legend); }
      if (base.title !== undefined) { target.title = Object.assign(target.title || {}, base.title); }
      if (Array.isArray(base.axes)) { target.axes = base.axes; }
      if (Array.isArray(base.series)) { target.series = base.series; }
    }

    if (!target.series || !Array.isArray(target.series) || target.series.length < 3) {
      const fallback = (this.packoutChartOptions as any)?.series ?? [];
      if (fallback.length) {
        target.series = fallback;
      } else {
        const dc: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
        const cfg: any = (this.sessionReportProvider as any)?.sessionReport?.config as any;
        const packedColor = dc?.packedColour || dc?.packedColor || '#0ea5e9';
        const packedBorder = dc?.packedBorderColour || dc?.packedBorderColor || '#0284c7';
        const bonusColor = dc?.bonusColour || dc?.bonusColor || '#22c55e';
        const bonusBorder = dc?.bonusBorderColour || dc?.bonusBorderColor || '#16a34a';
        const wasteColor = dc?.wasteColour || dc?.wasteColor || '#ef4444';
        const wasteBorder = dc?.wasteBorderColour || dc?.wasteBorderColor || '#dc2626';
        const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
        target.series = [
          { type: 'bar', xKey: 'name', yKey: 'packed', yName: 'Packed', stacked: true,
            fill: packedColor, stroke: packedBorder, strokeWidth: 1,
            itemStyler: (p:any) => {
              if (!trackByHour) { return { fill: packedColor, stroke: packedBorder, strokeWidth: 1 }; }
              const col = p?.datum?.packedColour || null;
              return { fill: col || packedColor, stroke: col || packedBorder, strokeWidth: 1 };
            }
          },
          { type: 'bar', xKey: 'name', yKey: 'bonus', yName: 'Bonus', stacked: true,
            fill: bonusColor, stroke: bonusBorder, strokeWidth: 1,
            itemStyler: (p:any) => {
              if (!trackByHour) { return { fill: bonusColor, stroke: bonusBorder, strokeWidth: 1 }; }
              const col = p?.datum?.bonusColour || p?.datum?.packedColour || null;
              return { fill: col || bonusColor, stroke: col || bonusBorder, strokeWidth: 1 };
            }
          },
          { type: 'bar', xKey: 'name', yKey: 'waste', yName: 'Waste', stacked: true, fill: wasteColor, stroke: wasteBorder, strokeWidth: 1 }
        ];
      }
    }
    const next = this.computeTopBottom(this.seasonRows, this.selection, this.topX, true);
    if (!this.arraysEqual(this._bottom5Data, next)) {
      this._bottom5Data = next;
    }
    // Include moving target computation and datum colours
    const cfgB: any = (this.sessionReportProvider as any)?.sessionReport?.config as any;
    const dcB: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
    const trackByHourB = !!(cfgB && (cfgB.trackProgressByHour === true || cfgB.trackProgressByHour === 'true'));
    const shiftDurationB = Math.max(0, Number(cfgB?.shiftDuration ?? 0));
    let movingRatioB = 1;
    try {
      if (trackByHourB && shiftDurationB > 0) {
        const start = (this.sessionReportProvider as any)?.sessionReport?.sessionStartTime ? new Date((this.sessionReportProvider as any).sessionReport.sessionStartTime) : null;
        if (start && isFinite(start.getTime())) {
          const now = new Date();
          const elapsedMs = Math.max(0, now.getTime() - start.getTime());
          const elapsedHoursRounded = Math.ceil(elapsedMs / 3600000);
          const capped = Math.min(Math.max(elapsedHoursRounded, 0), shiftDurationB);
          movingRatioB = Math.min(Math.max(capped / shiftDurationB, 0), 1);
        }
      }
    } catch {}
    const mtUnderB = dcB?.movingTargetUnderColour || dcB?.movingTargetUnderColor || '#ef4444';
    const mtUnderPosB = dcB?.movingTargetUnderPositiveRateColour || dcB?.movingTargetUnderPositiveRateColor || '#22c55e';
    const mtBonusB = dcB?.movingTargetBonusColour || dcB?.movingTargetBonusColor || '#16a34a';
    const baseTargetB = Number(dcB?.targetEkw ?? dcB?.target ?? cfgB?.target ?? 0);
    target.data = (this._bottom5Data || []).map((d: any) => {
      const v = Number(d.value || 0);
      const w = Number(d.waste || 0);
      const wn = isFinite(w) ? (Math.abs(w) < 1e-9 ? 0 : -Math.abs(w)) : 0;
      // Per-station logic: use only the station's own target for decision
      const dt = Number(d?.target);
      const t = isFinite(dt) ? dt : NaN;
      let packed = 0, bonus = 0;
      if (isFinite(t)) {
        if (v <= t) { packed = v; bonus = 0; }
        else { packed = 0; bonus = v; }
      } else {
        // If no per-station target available, treat as packed by default
        packed = v; bonus = 0;
      }
      const movingTarget = trackByHourB ? (Number.isFinite(baseTargetB) ? (baseTargetB * movingRatioB) : 0) : undefined;
      let packedColour: string | undefined = undefined;
      if (trackByHourB) {
        const stationTarget = Number(isFinite(t) ? t : baseTargetB);
        if (isFinite(stationTarget) && v >= stationTarget && stationTarget > 0) {
          packedColour = String(mtBonusB);
        } else if (Number.isFinite(movingTarget) && movingTarget! > 0 && v >= (movingTarget as number)) {
          packedColour = String(mtUnderPosB);
        } else {
          packedColour = String(mtUnderB);
        }
      }
      return { name: d.name, packed, bonus, waste: wn, target: (isFinite(Number(d.target)) ? Number(d.target) : undefined), movingTarget, packedColour, wasteAvgLine: d.wasteAvgLine };
    });
    // Ensure ordering on Bottom 5: lowest on the left, highest (of the five) on the far right
    try {
      if (Array.isArray(target.data)) {
        target.data.sort((a: any, b: any) => {
          const av = Number(a?.packed || 0) + Number(a?.bonus || 0);
          const bv = Number(b?.packed || 0) + Number(b?.bonus || 0);
          const ai = isFinite(av) ? av : 0;
          const bi = isFinite(bv) ? bv : 0;
          return ai - bi;
        });
      }
    } catch {}
    // Ensure per-station target is shown as an overlaid line series for bottom 5 too, and moving target when enabled
    try {
      const dc: any = (this.sessionReportProvider as any)?.sessionReport?.dashboardConfig as any;
      const showTarget = !!(dc && (dc.showTargetLine === true || dc.showTargetLine === 'true'));
      const targetLineColour = dc?.targetLineColour || dc?.targetLineColor || '#8b5cf6';
      const targetLineBorderColour = dc?.targetLineBorderColour || dc?.targetLineBorderColor || targetLineColour;
      const cfg: any = (this.sessionReportProvider as any)?.sessionReport?.config as any;
      const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
      const mtLineColour = dc?.movingTargetLineColour || dc?.movingTargetLineColor || '#10b981';

      // Remove any global crossLines that may come from base options
      if (Array.isArray(target.axes)) {
        const numAxis = target.axes.find((ax: any) => ax?.type === 'number');
        if (numAxis && Array.isArray(numAxis.crossLines)) {
          numAxis.crossLines = [];
        }
      }

      if (!Array.isArray(target.series)) target.series = [];
      let tIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'target'));
      if (showTarget) {
        const baseSeries = { type: 'line', xKey: 'name', yKey: 'target', yName: 'Target', stroke: targetLineBorderColour, marker: { enabled: false }, strokeWidth: 2 } as any;
        if (tIndex >= 0) {
          target.series[tIndex] = Object.assign({}, target.series[tIndex], baseSeries);
        } else {
          target.series.push(baseSeries);
        }
      } else if (tIndex >= 0) {
        target.series.splice(tIndex, 1);
      }
      // Moving target series management
      let mtIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'movingTarget'));
      if (trackByHour) {
        const mtSeries = { type: 'line', xKey: 'name', yKey: 'movingTarget', yName: 'Moving Target', stroke: mtLineColour, marker: { enabled: false }, strokeWidth: 2 } as any;
        if (mtIndex >= 0) {
          target.series[mtIndex] = Object.assign({}, target.series[mtIndex], mtSeries);
        } else {
          target.series.push(mtSeries);
        }
      } else if (mtIndex >= 0) {
        target.series.splice(mtIndex, 1);
      }
    } catch {}

    // Align min/max with Top 5 so both charts share the same y-axis range
    try {
      const numberAxis = (() => {
        if (!Array.isArray(target.axes)) return null;
        let num = target.axes.find((ax: any) => ax?.type === 'number');
        if (!num) {
          num = { type: 'number', position: 'left' };
          target.axes.push(num);
        }
        return num;
      })();

      if (numberAxis) {
        const bottomData = Array.isArray(this._bottom5Data) ? this._bottom5Data : [];
        const topData = this.computeTopBottom(this.seasonRows, this.selection, this.topX, false) || [];
        const all = ([] as any[]).concat(topData, bottomData);
        let maxPos = 0;
        let maxWaste = 0;
        for (const d of all) {
          const v = Number(d?.value || 0);
          if (isFinite(v)) maxPos = Math.max(maxPos, v);
          const w = Number(d?.waste || 0);
          if (isFinite(w)) maxWaste = Math.max(maxWaste, Math.abs(w));
        }
        const min = maxWaste > 0 ? -maxWaste : 0;
        const max = maxPos > 0 ? maxPos : 1;
        numberAxis.min = min;
        numberAxis.max = max;
      }
    } catch {}

    const needsSnapshot = !this._packoutBottomSnapshot || this._bottomOptionsVersion !== this._optionsVersion;
    if (needsSnapshot) {
      this._packoutBottomSnapshot = this.snapshotOptions(target);
      this._bottomOptionsVersion = this._optionsVersion;
      this.emitOptionsSnapshot(this._packoutBottomSnapshot);
    }
    return this._packoutBottomSnapshot;
  }
""")
@NgField("private _localPackoutOptions: any = null;")
@NgField("private _top5Data: any[] = [];")
@NgField("private _bottom5Data: any[] = [];")
@NgField("private _updateSub: any = null;")
@NgField("private _appSub: any = null;")
@NgField("private _resizeHandler: any = null;")
@NgField("private _optionsVersion: number = 0;")
@NgField("private _topOptionsVersion: number = -1;")
@NgField("private _bottomOptionsVersion: number = -1;")
@NgField("private _allOptionsVersion: number = -1;")
@NgField("private _packoutTopSnapshot: any = null;")
@NgField("private _packoutBottomSnapshot: any = null;")
@NgField("private _packoutAllSnapshot: any = null;")
public abstract class AbstractPackoutTopBottomAgChart<T extends AbstractPackoutTopBottomAgChart<T>>
        extends AgChart<T> {
	// Subclasses supply the element id, and it is handed unchanged to AgChart. The type parameter
	// is bound to the subclass itself, so the generic AgChart API is typed against the concrete
	// chart.
	protected AbstractPackoutTopBottomAgChart(String elementId) {
		super(elementId);
	}
	
	// Returns starter options with one bar series keyed name/value, a category axis, a number
	// axis, the legend off and a themed background. Once the client getters run, they replace
	// series and axes and merge legend, title and background into the options object they find on
	// chartOptions. After that the datasets carry packed, bonus and waste keys instead of this
	// series' value key.
	@Override
	public Uni<AgChartOptions<?>> getInitialOptions() {
		// Fixed at false for the first render. The client packoutChartOptions later enables the
		// legend from dashboardConfig.showLegend.
		boolean showLegend = false;
		// Runs every time initial options are requested. The attribute is therefore set as a side
		// effect of building options, not when the component is constructed.
		addAttribute("display", "grid");
		// The fill is a CSS custom property, so the browser resolves the actual colour from the
		// surrounding theme. The "@4.5kg" yName is the label shown for this single series until
		// the client getters replace the series list.
		AgChartOptions<?> options = new AgChartOptions()
				                                  .setBackground(new AgChartBackground()
						                                                 .setVisible(true)
						                                                 .setFill("var(--wa-color-surface-default)"))
				                                  .setLegend(new AgChartLegendOptions().setEnabled(showLegend))
				                                  .setSeries(java.util.List.of(((AgBarSeriesOptions) new AgBarSeriesOptions()
						                                                               .setType("bar"))
						                                                               .setXKey("name")
						                                                               .setYKey("value")
						                                                               .setYName("@4.5kg")))
				.setAxes(
						java.util.List.of(
								new AgCategoryAxisOptions().setType("category"),
								new AgNumberAxisOptions().setType("number")));
		// Wraps an already built value, so subscribers receive the options at once without any
		// asynchronous work.
		return Uni.createFrom().item(options);
	}

	// Host sizing rules that the client resize handler depends on. It compares the host's
	// offsetWidth and offsetHeight between frames and calls updateFromProvider(false) only when
	// one of them changes.
	@Override
	public java.util.List<String> styles() {
		// Appends to the parent's list so AgChart's own rules stay in place. Because the list is
		// modified in place, super.styles() must return a mutable list, or add will throw
		// UnsupportedOperationException.
		java.util.List<String> out = super.styles();
		// Host fills its container and the chart canvas stretches to the full host size
		out.add(":host {display:block;width: 100%;height: 100%;min-height: 300px;}");
		// Forces the AG Charts wrapper and canvas layers to fill the host with !important.
		// Together with the 300px minimum height above, the chart cannot collapse to zero height
		// inside an unsized container.
		out.add(":host .ag-charts-wrapper, :host .ag-charts-canvas-center, :host .ag-charts-canvas {width: 100% !important;height: 100% !important;}");
		// The same list is returned, now holding both the parent's rules and the two host rules
		// added here.
		return out;
	}
}
