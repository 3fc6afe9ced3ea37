/*
 * Renders per-station packout bar charts in a Top, Bottom or All variant. The server side supplies
 * only starting options and host styles, while the annotated TypeScript does the work in the
 * browser. After the view initialises, updateFromProvider runs on each provider update, on three
 * delayed kicks, on window resize, every 30 seconds, and when the document's class attribute
 * changes the theme. Each run increments _optionsVersion, recomputes the Top and Bottom station
 * lists, rebuilds the cached option snapshots, aligns their y-axis bounds, and sets only the
 * snapshot for this instance's variant into chartOptions. Destroy unsubscribes and removes the
 * listener, timer and observer.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.plugins.agcharts.AgChart;
import com.jwebmp.plugins.agcharts.options.AgChartBackground;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgAxesOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgCategoryAxisOptions;
import com.jwebmp.plugins.agcharts.options.axes.AgNumberAxisOptions;
import com.jwebmp.plugins.agcharts.options.legend.AgChartLegendOptions;
import com.jwebmp.plugins.agcharts.options.series.AgBarSeriesOptions;
import com.jwebmp.plugins.agcharts.options.series.AgSeriesHighlightOptions;

import io.smallrye.mutiny.Uni;

import java.util.List;

import za.co.seltavia.web.assist.providers.SeasonSessionReportDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.web.dto.DashboardConfigDTO;

/**
 * Base Angular component for season per-station AG Charts.
 * <p>
 * Builds the Top/Bottom/All station options on the client and pushes them into the chart options signal,
 * refreshing on provider updates, window resize, theme changes and a periodic timer.
 */
@NgComponentReferences({@NgComponentReference(AppProvider.class), @NgComponentReference(SeasonSessionReportDTOProvider.class)})
@NgInput(value = "dashboardConfig", type = DashboardConfigDTO.class)
@NgImportReference(value = "AgCharts", reference = "ag-charts-angular")
@NgImportModule("AgCharts")
@NgMethod("""
		// Computes Top/Bottom N by EKW (ekwCount) grouped by a best-effort name key.
		// Filters by current Scale/Barcode selection.
		computeTopBottom(rows: any[], selection: string, take: number, bottom: boolean): any[] {
		  try {
		    const arr = Array.isArray(rows) ? rows : [];
		    const dc: any = this.dashboardConfig?.() || this.seasonSessionReportsProvider.sessionReport.dashboardConfig;
		    const sel = ((selection || dc?.type || '') + '').toUpperCase();
		
		    // Filter by selection and Intake status
		     let filtered = sel
		       ? arr.filter((r: any) => (((r.type ?? '') + '').toUpperCase() === sel || ((r.type ?? '') + '').toUpperCase() === (sel + 'S')) && !r.intake)
		       : arr.filter((r: any) => !r.intake);
		
		    // Honor start and end station filters from dashboard config if present
		    const start = Number(dc?.startStation);
		    const end = Number(dc?.endStation);
		    if (isFinite(start) && isFinite(end) && (start > 0 || end > 0)) {
		      filtered = filtered.filter((r: any) => {
		        const sn = Number(r.stationNumber || r.station);
		        if (!isFinite(sn)) return true;
		        return sn >= start && sn <= end;
		      });
		    }
		
		    // Helper to convert any station information into a 3-digit, zero-padded string label
		    const pad3 = (n: number) => {
		      try { return Math.max(0, Math.floor(n)).toString().padStart(3, '0'); } catch { return '000'; }
		    };
		    const deriveStationLabel = (r: any): string => {
		      const raw = r.stationNumber || r.station || r.stationName;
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
		      const alt = r.packInstructionName + '';
		      // Ensure a string label (non-empty)
		      return alt;
		    };
		    const totals = new Map<string, number>();
		    const wasteTotals = new Map<string, number>();
		    const packedTotals = new Map<string, number>();
		    const bonusTotals = new Map<string, number>();
		    const stationTargets = new Map<string, number>();
		
		    const cfg: any = this.seasonSessionReportsProvider.sessionReport.config;
		    // Ensure we have a dc even if provider hasn't loaded it yet
		    if (!dc) return [];
		
		    const wasteAsEKW = !!(cfg && (cfg.wasteAsEKW === true || cfg.wasteAsEKW === 'true'));
		    const showWasteAverageLine = !!(cfg && (cfg.showWasteAverageLine === true || cfg.showWasteAverageLine === 'true'));
		    const showAverageEkw = !!(cfg && (cfg.showAverageEkw === true || cfg.showAverageEkw === 'true'));
		    const targetDoesNotAccumulatePerStaff = !!(cfg && (cfg.targetDoesNotAccumulatePerStaff === true || cfg.targetDoesNotAccumulatePerStaff === 'true'));
		    const baseTarget = Number(cfg.numberOfUnitsOfTargetReachEKW);
		    const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
		    const shiftDuration = Math.max(0, Number(cfg.shiftDuration));
		
		    const packedColor = dc.packedColour;
		    const packedBorder = dc.packedBorderColour;
		    const bonusColor = dc.bonusColour;
		    const bonusBorder = dc.bonusBorderColour;
		
		    const mtUnder = dc.movingTargetUnderColour;
		    const mtUnderBorder = dc.movingTargetUnderColourBorder;
		    const mtUnderPos = dc.movingTargetUnderPositiveRateColour;
		    const mtUnderPosBorder = dc.movingTargetUnderPositiveRateColourBorder;
		    const mtBonus = dc.movingTargetBonusColour;
		    const mtBonusBorder = dc.movingTargetBonusColourBorder;
		
		    let movingRatio = 1;
		    try {
		      if (trackByHour && shiftDuration > 0) {
		        const start = this.seasonSessionReportsProvider.sessionReport.sessionStartTime ? new Date(this.seasonSessionReportsProvider.sessionReport.sessionStartTime) : null;
		        if (start && isFinite(start.getTime())) {
		          const now = new Date();
		          const elapsedMs = Math.max(0, now.getTime() - start.getTime());
		          const totalMs = shiftDuration * 3600000;
		          movingRatio = Math.min(Math.max(totalMs > 0 ? (elapsedMs / totalMs) : 0, 0), 1);
		        }
		      }
		    } catch {}
		
		      for (const r of filtered) {
		       // Station category must be a string (3 digit padded number when available)
		       const key = deriveStationLabel(r);
		       // ReportDTO exposes ekwCount for packout counts; no legacy weighed/scanned fallbacks remain.
		       // FALLBACK: If ekwCount is 0 but weight is present, use weight / 4.5 as a best-effort proxy
		       // to match PackInstructionBalanceAgChart which uses weight directly.
		       const valRaw = r.ekwCount;
		       let val = Number(valRaw);
		       if ((!isFinite(val) || val <= 0) && r.weight > 0) {
		         val = Number(r.weight) / 4.5;
		       }
		       const cur = totals.get(key) ?? 0;
		       totals.set(key, cur + (isFinite(val) ? val : 0));
		
		       const bRaw = Number(r.bonusEkw);
		       if (isFinite(bRaw) && bRaw > 1e-6) {
		         const curB = bonusTotals.get(key) ?? 0;
		         bonusTotals.set(key, curB + (isFinite(val) ? val : 0));
		       } else {
		         const curP = packedTotals.get(key) ?? 0;
		         packedTotals.set(key, curP + (isFinite(val) ? val : 0));
		       }
		
		       // Compute waste with the same fallbacks as the All view; convert to EKW when requested
		       const wasteKgRaw = Number(r.wasteKg);
		       const wasteEkwRaw = Number(r.wasteEkw);
		       let wasteVal = wasteKgRaw;
		       if (wasteAsEKW) {
		         if (Number.isFinite(wasteEkwRaw)) {
		           wasteVal = wasteEkwRaw;
		         } else if (Number.isFinite(wasteKgRaw)) {
		           wasteVal = wasteKgRaw / 4.5;
		         }
		       }
		        // Assign per-station waste without aggregation below station level
		        if (isFinite(wasteVal)) {
		          const existing = wasteTotals.get(key);
		          if (existing === undefined) {
		            wasteTotals.set(key, wasteVal);
		          } else {
		            // prefer the greater magnitude to reflect station total if multiple rows present
		            const next = Math.max(Number(existing), Number(wasteVal));
		            if (next !== existing) wasteTotals.set(key, next);
		          }
		        }
		
		       // Capture per-station target based on configuration.
		       const stRaw = Number(r.stationTargetEkw);
		       if (isFinite(stRaw)) {
		         // All rows for the same station have the same stationTargetEkw; any row will do.
		         stationTargets.set(key, stRaw);
		       }
		    }
		    // Optionally include zero-value stations when requested via session config
		    const includeZero = !!(cfg && (cfg.includeZeroStations === true || cfg.includeZeroStations === 'true'));
		    // Allow a global fallback target for stations without an explicit station-level target
		    let __fallbackTarget: number = 0;
		    try {
		      const cfg: any = this.seasonSessionReportsProvider.sessionReport.config;
		      const __fb = Number(cfg.numberOfUnitsOfTargetReachEKW);
		      if (isFinite(__fb)) __fallbackTarget = __fb;
		    } catch {}
		    // Compute a horizontal Waste Average line value across filtered stations (align with server logic)
		    // Average = sum(waste per station) / count(stations with waste > 0); if result > 0 render downward as negative
		    let __wasteAvgConst: number | undefined = undefined;
		    try {
		      const vals = Array.from(wasteTotals.values());
		      let sum = 0;
		      let cnt = 0;
		      for (const w of vals) {
		        const wn = Number(w);
		        if (Number.isFinite(wn)) {
		          sum += wn;
		          if (wn > 0) cnt++;
		        }
		      }
		      if (cnt === 0 && vals.length > 0) {
		        cnt = 1; // avoid div/0, mirror server-side safeguard
		      }
		      if (cnt > 0) {
		        let avg = sum / cnt;
		        if (avg > 0) avg = -Math.abs(avg); // render line downward similar to waste bars
		        __wasteAvgConst = avg;
		      }
		    } catch {}
		
		    let __avgEkwConst: number | undefined = undefined;
		    try {
		      if (showAverageEkw) {
		        const vals = Array.from(totals.values());
		        let sum = 0;
		        let cnt = 0;
		        for (const v of vals) {
		          const vn = Number(v);
		          if (isFinite(vn) && vn > 0) {
		            sum += vn;
		            cnt++;
		          }
		        }
		        if (cnt > 0) {
		          __avgEkwConst = sum / cnt;
		        }
		      }
		    } catch {}
		    // Top and Bottom X must exclude zeros: "only when there is data". Bottom enforces > 0 strictly.
		    const bottomStrict = !!bottom;
		    let positives = Array.from(totals.entries())
		      .map(([name, value]) => {
		        const v = Number(value) || 0;
		        const t = Number(stationTargets.get(name) ?? baseTarget);
		        const movingTarget = trackByHour ? (t * movingRatio) : undefined;
		
		        const reachedTarget = isFinite(t) && v >= t && t > 0;
		        let finalPackedColor = packedColor;
		        let finalPackedBorder = packedBorder;
		        let finalBonusColor = bonusColor;
		        let finalBonusBorder = bonusBorder;
		
		        if (trackByHour) {
		          if (Number.isFinite(movingTarget) && movingTarget! > 0 && v >= (movingTarget as number)) {
		            finalPackedColor = String(mtUnderPos);
		            finalPackedBorder = String(mtUnderPosBorder);
		          } else {
		            finalPackedColor = String(mtUnder);
		            finalPackedBorder = String(mtUnderBorder);
		          }
		          finalBonusColor = String(mtBonus);
		          finalBonusBorder = String(mtBonusBorder);
		        }
		
		        const bRaw = Number(bonusTotals.get(name)) || 0;
		        const p = bRaw > 1e-6 ? 0 : v;
		        const b = bRaw > 1e-6 ? v : 0;
		        return {
		          name: (name + ''),
		          value: v,
		          packed: p,
		          bonus: b,
		          waste: (wasteTotals.get(name) ?? 0),
		          target: t,
		          movingTarget,
		          avgEkw: __avgEkwConst,
		          packedColor: finalPackedColor,
		          packedBorder: finalPackedBorder,
		          bonusColor: finalBonusColor,
		          bonusBorder: finalBonusBorder
		        };
		      })
		      .filter(it => {
		        const v = Number(it.value);
		        if (!isFinite(v)) return false;
		        // For Bottom X always require > 0; for Top X also require > 0 (ignore includeZero for these views)
		        return v > 0;
		      });
		
		    // No fallback to zeros for Top/Bottom views; if there is no positive data, return empty and let UI show no data state.
		
		    // Final guard: if we still have no data but there were filtered rows,
		    // synthesize up to `take` placeholder categories to avoid the AG Charts "No data to display" state.
		    if (positives.length === 0 && filtered.length > 0) {
		      const seen = new Set<string>();
		      const placeholders: any[] = [];
		      // Allow using station-specific targets (if any) or fall back to a global dashboard target
		      let fallbackTarget: number | undefined = undefined;
		      try {
		        const cfg: any = this.seasonSessionReportsProvider?.sessionReport?.config as any;
		        const fb = Number(cfg?.numberOfUnitsOfTargetReachEKW);
		        if (isFinite(fb)) fallbackTarget = fb;
		      } catch {}
		      for (const r of filtered) {
		        const key = deriveStationLabel(r);
		        if (!seen.has(key)) {
		          seen.add(key);
		          const t = stationTargets.get(key);
		          placeholders.push({ name: (key + ''), value: 0, waste: 0, target: (t !== undefined ? t : fallbackTarget) });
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
		      let avgWaste = sumWaste / sliced.length;
		      if (avgWaste > 0) avgWaste = -Math.abs(avgWaste);
		      for (const p of sliced) { (p as any).wasteAvgLine = avgWaste; }
		    }
		    return sliced;
		  } catch (e) {
		    return [];
		  }
		}
		"""
)
@NgMethod(value = """
		// Resolves this chart instance's variant consistently (TOP/BOTTOM/ALL)
		// Priority: explicit field (chartVariant) -> DOM attribute -> element id inference
		private __resolveVariant(): string {
		  try {
		    let variant = (this.chartVariant || '').toUpperCase();
		    if (!variant) {
		      try {
		        const el: any = (this as any).element || (typeof document !== 'undefined' ? document.getElementById((this as any)?.id || (this as any)?.elementId) : null);
		        const attr = el?.getAttribute ? el.getAttribute('chartVariant') : null;
		        if (attr) {
		          variant = (attr + '').toUpperCase();
		        }
		        if (!variant) {
		          const tid = ((el?.id || (this as any)?.elementId || (this as any)?.id || '') + '').toLowerCase();
		          if (tid.includes('top')) variant = 'TOP';
		          else if (tid.includes('bottom')) variant = 'BOTTOM';
		        }
		      } catch {}
		    }
		    if (variant === 'TOP' || variant === 'BOTTOM') return variant;
		    return 'ALL';
		  } catch { return 'ALL'; }
		}
		""")
@NgMethod(value="""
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
		""")
@NgMethod(value = """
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
		  }
		""")
@NgMethod(value = """
		private resolveColor(color: any): string {
		    if (typeof color !== 'string') return color;
		    const c = color.trim();
		    if (c.startsWith('var(')) {
		      const match = c.match(/var\\(([^)]+)\\)/);
		      if (match && match[1]) {
		        return this.getWAColor(match[1], '#888888');
		      }
		    }
		    return c;
		  }
		""")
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
		        try { if (this.updateFromProvider) { this.updateFromProvider(false); } } catch {}
		      });
		      const root = document.documentElement;
		      const body = document.body;
		      if (root) this._themeObserver.observe(root, { attributes: true, attributeFilter: ['class'] });
		      if (body) this._themeObserver.observe(body, { attributes: true, attributeFilter: ['class'] });
		    } catch {}
		  }
		""")
@NgMethod(value = """
		// Called when provider announces an update; recompute and mutate in place to trigger AG Charts efficiently
		  updateFromProvider(changed?: boolean): void {
		    try {
		      // Mark options dirty so bindings emit a fresh object reference for AG Charts
		      this._optionsVersion++;
		
		      // Log a periodic tick for moving target diagnostics (called by interval and provider updates)
		      try {
		        const cfg: any = this.seasonSessionReportsProvider.sessionReport.config;
		        const dc: any = this.seasonSessionReportsProvider.sessionReport.dashboardConfig;
		        const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
		        const shiftDuration = Math.max(0, Number(cfg.shiftDuration));
		        const baseTarget = Number(cfg.numberOfUnitsOfTargetReachEKW);
		        if (trackByHour && shiftDuration > 0) {
		          const start = this.seasonSessionReportsProvider.sessionReport.sessionStartTime ? new Date(this.seasonSessionReportsProvider.sessionReport.sessionStartTime) : null;
		          if (start && isFinite(start.getTime())) {
		            const now = new Date();
		            const elapsedMs = Math.max(0, now.getTime() - start.getTime());
		            const totalMs = shiftDuration * 3600000;
		            const ratio = Math.min(Math.max(totalMs > 0 ? (elapsedMs / totalMs) : 0, 0), 1);
		            this.logMovingTargetTick('TICK', start, now, elapsedMs, totalMs, shiftDuration, ratio, baseTarget);
		          }
		        }
		      } catch {}
		
		      const nextTop = this.computeTopBottom(this.dataRows, this.selection, this.topX, false);
		      // Ensure Bottom X excludes any stations already in Top X, when there are enough stations
		      let nextBottom = this.computeTopBottom(this.dataRows, this.selection, this.topX, true);
		      try {
		        const bottomAll = this.computeTopBottom(this.dataRows, this.selection, 999999, true) || [];
		        const topNames = new Set((nextTop || []).map((d: any) => (d?.name + '')));
		        const filtered = bottomAll.filter((d: any) => !topNames.has((d?.name + ''))).slice(0, this.topX);
		        if (Array.isArray(filtered) && filtered.length > 0) {
		          nextBottom = filtered;
		        }
		      } catch {}
		
		      let didChange = false;
		      if (!this.arraysEqual(this._top5Data, nextTop)) { this._top5Data = nextTop; didChange = true; }
		      if (!this.arraysEqual(this._bottom5Data, nextBottom)) { this._bottom5Data = nextBottom; didChange = true; }
		
		      // Build latest option snapshots but do not emit from getters to avoid cross-bleed between charts
		      // We'll emit only the snapshot that matches this component's variant below.
		      const __topSnapshot = this.packoutTopOptions;
		      const __bottomSnapshot = this.packoutBottomOptions;
		      const __allSnapshot = this.packoutAllOptions;
		
		      // Ensure Top and Bottom charts share the same Y-axis min/max so they are directly comparable
		      let _topToEmit = __topSnapshot;
		      let _bottomToEmit = __bottomSnapshot;
		      try {
		        const synced = this.__syncPackoutTopBottomYAxis(__topSnapshot, __bottomSnapshot);
		        _topToEmit = synced?.top ?? __topSnapshot;
		        _bottomToEmit = synced?.bottom ?? __bottomSnapshot;
		      } catch {}
		
		      // Optionally ensure legend/series are aligned with dashboard changes
		      const base = this.getBaseOptions();
		      // Use the currently bound chartOptions (signal or plain object). Do not reference any shared local cache here
		      // to avoid cross-chart bleed and to eliminate stale properties.
		      const target = (this.chartOptions && typeof this.chartOptions === 'function') ? (this.chartOptions() || {}) : (this.chartOptions || {});
		      if (base && target) {
		        // Only merge lightweight option deltas (legend); avoid heavy changes
		        if (base.legend) {
		          if (!target.legend) target.legend = {};
		          if (target.legend.enabled !== base.legend.enabled) {
		            target.legend.enabled = !!base.legend.enabled;
		          }
		        }
		        // Do not rebuild series here; each options getter (Top/Bottom/All) defines its own series layout.
		      }
		
		      // Emit only this chart instance's intended options snapshot into its own chartOptions binding
		      try {
		        // Resolve chart variant robustly:
		        // 1) Prefer explicit field bound from server attribute (chartVariant)
		        // 2) Fallback to DOM attribute if available
		        // 3) Infer from element id/name containing 'top' or 'bottom'
		        let variant = (this.chartVariant || '').toUpperCase();
		        try {
		          if (!variant) {
		            const el: any = (this as any).element || (typeof document !== 'undefined' ? document.getElementById((this as any)?.id || (this as any)?.elementId) : null);
		            const attr = el?.getAttribute ? el.getAttribute('chartVariant') : null;
		            if (attr) {
		              variant = (attr + '').toUpperCase();
		            }
		            if (!variant) {
		              const tid = ((el?.id || (this as any)?.elementId || (this as any)?.id || '') + '').toLowerCase();
		              if (tid.includes('top')) variant = 'TOP';
		              else if (tid.includes('bottom')) variant = 'BOTTOM';
		            }
		          }
		        } catch {}
		        let snap: any = null;
		        if (variant === 'TOP') snap = _topToEmit;
		        else if (variant === 'BOTTOM') snap = _bottomToEmit;
		        else snap = __allSnapshot; // default ALL
		        if (snap) {
		          this.emitOptionsSnapshot(snap);
		        }
		      } catch {}
		    } catch (e) {
		      // swallow
		    }
		  }
		""")
@NgMethod(value = """
		// Compute aggregated values for ALL stations (no slicing), preserving aggregation rules
		  // and including zero-valued stations. This MUST NOT apply start/end station range filters.
		  computeAllStations(rows: any[]): any[] {
		     try {
		       const arr = Array.isArray(rows) ? rows : [];
		       const dc: any = this.dashboardConfig?.() || this.seasonSessionReportsProvider.sessionReport.dashboardConfig;
		       const sel = ((this.selection || dc?.type || '') + '').toUpperCase();
		      const targetDoesNotAccumulatePerStaff = !!(this.seasonSessionReportsProvider.sessionReport.config.targetDoesNotAccumulatePerStaff);
		
		      // Filter by selection (Scale/Barcode) and Intake status
		      let filtered = sel
		        ? arr.filter((r: any) => (((r.type ?? '') + '').toUpperCase() === sel || ((r.type ?? '') + '').toUpperCase() === (sel + 'S')) && !r.intake)
		        : arr.filter((r: any) => !r.intake);
		
		      // Honor start and end station filters from dashboard config if present
		      const start = Number(dc?.startStation);
		      const end = Number(dc?.endStation);
		      if (isFinite(start) && isFinite(end) && (start > 0 || end > 0)) {
		        filtered = filtered.filter((r: any) => {
		          const sn = Number(r.stationNumber || r.station);
		          if (!isFinite(sn)) return true;
		          return sn >= start && sn <= end;
		        });
		      }
		
		      const pad3 = (n: number) => { try { return Math.max(0, Math.floor(n)).toString().padStart(3, '0'); } catch { return '000'; } };
		      const deriveStationLabel = (r: any): string => {
		        const raw = r.stationNumber || r.station || r.stationName;
		        const num = Number(raw);
		        if (String(raw ?? '').trim() !== '' && isFinite(num)) return pad3(num);
		        const s = (raw + '');
		        const m = s.match(/(\\d{1,3})/);
		        if (m && m[1]) { const n2 = Number(m[1]); if (isFinite(n2)) return pad3(n2); }
		        const alt = r.packInstructionName + '';
		        return alt;
		      };
		
		      const totals = new Map<string, number>();
		      const wasteTotals = new Map<string, number>();
		      const stationTargets = new Map<string, number>();
		      const packedTotals = new Map<string, number>();
		      const bonusTotals = new Map<string, number>();
		      const cfg: any = this.seasonSessionReportsProvider.sessionReport.config;
		      const wasteAsEKW = !!(cfg && (cfg.wasteAsEKW === true || cfg.wasteAsEKW === 'true'));
		
		      const numberOfUnitsOfTargetReachEKW = Number(cfg.numberOfUnitsOfTargetReachEKW);
		
		      for (const r of filtered) {
		        const key = deriveStationLabel(r);
		        const valRaw = r.ekwCount;
		        let val = Number(valRaw);
		        // FALLBACK: If ekwCount is 0 but weight is present, use weight / 4.5 as a best-effort proxy
		        if ((!isFinite(val) || val <= 0) && r.weight > 0) {
		          val = Number(r.weight) / 4.5;
		        }
		        const cur = totals.get(key) ?? 0;
		        totals.set(key, cur + (isFinite(val) ? val : 0));
		
		        const bRaw = Number(r.bonusEkw);
		        if (isFinite(bRaw) && bRaw > 1e-6) {
		          const curB = bonusTotals.get(key) ?? 0;
		          bonusTotals.set(key, curB + (isFinite(val) ? val : 0));
		        } else {
		          const curP = packedTotals.get(key) ?? 0;
		          packedTotals.set(key, curP + (isFinite(val) ? val : 0));
		        }
		
		        // Compute waste with the same fallbacks as the All view; convert to EKW when requested
		        const wasteKgRaw = Number(r.wasteKg);
		        const wasteEkwRaw = Number(r.wasteEkw);
		        let wasteVal = wasteKgRaw;
		        if (wasteAsEKW) {
		          if (Number.isFinite(wasteEkwRaw)) {
		            wasteVal = wasteEkwRaw;
		          } else if (Number.isFinite(wasteKgRaw)) {
		            wasteVal = wasteKgRaw / 4.5;
		          }
		        }
		        if (isFinite(wasteVal)) {
		          const existing = wasteTotals.get(key);
		          if (existing === undefined) wasteTotals.set(key, wasteVal);
		          else wasteTotals.set(key, Math.max(Number(existing), Number(wasteVal)));
		        }
		
		        const stRaw = Number(r.stationTargetEkw);
		        if (isFinite(stRaw)) {
		          // All rows for the same station have the same stationTargetEkw; any row will do.
		          stationTargets.set(key, stRaw);
		        }
		      }
		
		      // Include all stations, including zeros. Provide target per station or fallback from dashboard config
		      let __fallbackTarget: number = 0;
		      try {
		        const cfg: any = this.seasonSessionReportsProvider.sessionReport.config;
		        const __fb = Number(cfg.numberOfUnitsOfTargetReachEKW);
		        if (isFinite(__fb)) __fallbackTarget = __fb;
		      } catch {}
		      // Honour bonus structure config: includeZeroStations (default false)
		      const includeZeros = !!(cfg && (cfg.includeZeroStations === true || cfg.includeZeroStations === 'true'));
		
		      const baseTarget = Number(cfg.numberOfUnitsOfTargetReachEKW);
		      const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
		      const showAverageEkw = !!(cfg && (cfg.showAverageEkw === true || cfg.showAverageEkw === 'true'));
		      const showWasteAverageLine = !!(cfg && (cfg.showWasteAverageLine === true || cfg.showWasteAverageLine === 'true'));
		      const shiftDuration = Math.max(0, Number(cfg.shiftDuration));
		
		      const packedColor = dc.packedColour;
		      const packedBorder = dc.packedBorderColour;
		      const bonusColor = dc.bonusColour;
		      const bonusBorder = dc.bonusBorderColour;
		
		      const mtUnder = dc.movingTargetUnderColour;
		      const mtUnderBorder = dc.movingTargetUnderColourBorder;
		      const mtUnderPos = dc.movingTargetUnderPositiveRateColour;
		      const mtUnderPosBorder = dc.movingTargetUnderPositiveRateColourBorder;
		      const mtBonus = dc.movingTargetBonusColour;
		      const mtBonusBorder = dc.movingTargetBonusColourBorder;
		
		      let movingRatio = 1;
		      try {
		        if (trackByHour && shiftDuration > 0) {
		          const start = this.seasonSessionReportsProvider.sessionReport.sessionStartTime ? new Date(this.seasonSessionReportsProvider.sessionReport.sessionStartTime) : null;
		          if (start && isFinite(start.getTime())) {
		            const now = new Date();
		            const elapsedMs = Math.max(0, now.getTime() - start.getTime());
		            const totalMs = shiftDuration * 3600000;
		            movingRatio = Math.min(Math.max(totalMs > 0 ? (elapsedMs / totalMs) : 0, 0), 1);
		          }
		        }
		      } catch {}
		
		      let __avgEkwConst: number | undefined = undefined;
		      try {
		        if (showAverageEkw) {
		          const vals = Array.from(totals.values());
		          let sum = 0;
		          let cnt = 0;
		          for (const v of vals) {
		            const vn = Number(v);
		            if (isFinite(vn) && vn > 0) {
		              sum += vn;
		              cnt++;
		            }
		          }
		          if (cnt > 0) {
		            __avgEkwConst = sum / cnt;
		          }
		        }
		      } catch {}
		
		      let __wasteAvgConst: number | undefined = undefined;
		      try {
		        if (showWasteAverageLine) {
		          const vals = Array.from(wasteTotals.values());
		          let sum = 0;
		          let cnt = 0;
		          for (const w of vals) {
		            const wn = Number(w);
		            if (isFinite(wn)) {
		              sum += wn;
		              if (wn > 0) cnt++;
		            }
		          }
		          if (cnt === 0 && vals.length > 0) cnt = 1;
		          if (cnt > 0) {
		            let avg = sum / cnt;
		            if (avg > 0) avg = -Math.abs(avg);
		            __wasteAvgConst = avg;
		          }
		        }
		      } catch {}
		
		      let all = Array.from(totals.entries()).map(([name, value]) => {
		        const v = Number(value);
		        const bRaw = Number(bonusTotals.get(name)) || 0;
		        const p = bRaw > 1e-6 ? 0 : v;
		        const b = bRaw > 1e-6 ? v : 0;
		        const t = Number(stationTargets.get(name) ?? baseTarget);
		        const movingTarget = trackByHour ? (t * movingRatio) : undefined;
		
		        const reachedTarget = isFinite(t) && v >= t && t > 0;
		        let finalPackedColor = packedColor;
		        let finalPackedBorder = packedBorder;
		        let finalBonusColor = bonusColor;
		        let finalBonusBorder = bonusBorder;
		
		        if (trackByHour) {
		          if (Number.isFinite(movingTarget) && movingTarget! > 0 && v >= (movingTarget as number)) {
		            finalPackedColor = String(mtUnderPos);
		            finalPackedBorder = String(mtUnderPosBorder);
		          } else {
		            finalPackedColor = String(mtUnder);
		            finalPackedBorder = String(mtUnderBorder);
		          }
		          finalBonusColor = String(mtBonus);
		          finalBonusBorder = String(mtBonusBorder);
		        }
		
		        return {
		          name: (name + ''),
		          value: v,
		          packed: p,
		          bonus: b,
		          waste: (wasteTotals.get(name) ?? 0),
		          target: t,
		          movingTarget,
		          avgEkw: __avgEkwConst,
		          wasteAvgLine: __wasteAvgConst,
		          packedColor: finalPackedColor,
		          packedBorder: finalPackedBorder,
		          bonusColor: finalBonusColor,
		          bonusBorder: finalBonusBorder
		        };
		      });
		
		      if (!includeZeros) {
		        // Remove stations with zero production when the flag is disabled
		        all = all.filter(d => {
		          const v = Number(d?.value || 0);
		          return isFinite(v) && v > 0;
		        });
		      }
		
		      // Sort descending by value for consistency
		      all.sort((a, b) => (Number(b.value) || 0) - (Number(a.value) || 0));
		      return all;
		    } catch { return []; }
		  }
		""")
@NgMethod(value = """
		// Memoized accessor to avoid recomputing packoutChartOptions multiple times per update tick
		  private getBaseOptions(): any {
		    try {
		      if (!this._baseOptionsCache || this._baseOptionsVersion !== this._optionsVersion) {
		        this._baseOptionsCache = (this.packoutChartOptions ?? {});
		        this._baseOptionsVersion = this._optionsVersion;
		      }
		      return this._baseOptionsCache;
		    } catch {
		      return (this._baseOptionsCache || {});
		    }
		  }
		""")
@NgMethod(value = """
		// Debug helper for moving target calculations. Logs start time, elapsed, shift hours,
		  // computed ratio, base target (per station, fixed) and the derived moving target value.
		  private logMovingTargetTick(ctx: string,
		                              start: any,
		                              now: any,
		                              elapsedMs: any,
		                              totalMs: any,
		                              shiftDurationHours: any,
		                              ratio: any,
		                              baseTarget: any): void {
		    try {
		      const s = (start instanceof Date) ? start : (start ? new Date(start) : null);
		      const n = (now instanceof Date) ? now : (now ? new Date(now) : new Date());
		      const sIso = s && typeof s.toISOString === 'function' ? s.toISOString() : 'n/a';
		      const nIso = n && typeof n.toISOString === 'function' ? n.toISOString() : 'n/a';
		      const eMs = Number(elapsedMs);
		      const tMs = Number(totalMs);
		      const eHrs = isFinite(eMs) ? (eMs / 3600000) : NaN;
		      const r = Number(ratio);
		      const bt = Number(baseTarget);
		      const movingTarget = (isFinite(bt) && isFinite(r)) ? (bt * r) : NaN;
		      // eslint-disable-next-line no-console
		     // console.log(`[PACKOUT][MovingTarget][${ctx}] start=${sIso} now=${nIso} elapsedMs=${isFinite(eMs)?eMs:'n/a'} (${isFinite(eHrs)?eHrs.toFixed(3):'n/a'}h) shiftHours=${shiftDurationHours} totalMs=${isFinite(tMs)?tMs:'n/a'} ratio=${isFinite(r)?r.toFixed(4):'n/a'} baseTargetPerStation=${isFinite(bt)?bt:'n/a'} movingTarget=${isFinite(movingTarget)?movingTarget.toFixed(3):'n/a'}`);
		    } catch (err) {
		      try { console.warn('[PACKOUT][MovingTarget][LOG_ERROR]', err); } catch {}
		    }
		  }
		""")
@NgMethod(value = """
		arraysEqual(a: any[], b: any[]): boolean {
		    if (a === b) return true;
		    if (!Array.isArray(a) || !Array.isArray(b)) return false;
		    if (a.length !== b.length) return false;
		    for (let i = 0; i < a.length; i++) {
		      const ai = a[i] || {}; const bi = b[i] || {};
		      if (ai.name !== bi.name) return false;
		      // The other fields (waste, targets, bonus split, colours) change the bars as well
		      if (JSON.stringify(Object.assign({}, ai, { value: 0 })) !== JSON.stringify(Object.assign({}, bi, { value: 0 }))) return false;
		      // compare values with tolerance
		      const av = Number(ai.value); const bv = Number(bi.value);
		      if (isNaN(av) && isNaN(bv)) continue;
		      if (Math.abs(av - bv) > 1e-9) return false;
		    }
		    return true;
		  }
		""")
@NgMethod(value = """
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
		""")
@NgMethod(value = """
		private emitOptionsSnapshot(snapshot: any): void {
		    try {
		      // Ensure y-axis has headroom above highest value/target before applying
		      const sn = this.__withYAxisHeadroom(snapshot);
		      if (this.chartOptions && typeof this.chartOptions.set === 'function') {
		        this.chartOptions.set(sn);
		      }
		    } catch {}
		  }
		""")
@NgMethod(value = """
		private __withYAxisHeadroom(opts: any): any {
		    try {
		      if (!opts || typeof opts !== 'object') { return opts; }
		      const clone: any = Object.assign({}, opts);
		      if (Array.isArray(opts.data)) { clone.data = opts.data.slice(); }
		
		      const data: any[] = Array.isArray(clone.data) ? clone.data : [];
		      // Heuristic keys used across packout charts
		      const positiveKeys = ['packed', 'bonus', 'packedBase', 'packedBonus', 'movingTarget'];
		      const targetKeys = ['targetEkw', 'target', 'targetEKW'];
		      const negativeKeys = ['wasteVal', 'avgWaste', 'waste'];
		      let maxVal = 0;
		      let minVal = 0;
		      for (const row of data) {
		        if (!row || typeof row !== 'object') { continue; }
		        for (const k of positiveKeys) {
		          const v = Number(row[k] ?? 0); if (!isNaN(v)) { maxVal = Math.max(maxVal, v); }
		        }
		        for (const tk of targetKeys) {
		          const tv = Number(row[tk] ?? 0); if (!isNaN(tv)) { maxVal = Math.max(maxVal, tv); }
		        }
		        for (const nk of negativeKeys) {
		          const nv = Number(row[nk] ?? 0); if (!isNaN(nv)) { minVal = Math.min(minVal, nv); }
		        }
		      }
		      const pad = maxVal <= 10 ? 1 : Math.max(1, maxVal * 0.05);
		      const yMax = maxVal + pad;
		      let yMinSuggested = 0;
		      if (minVal < 0) {
		        const negMag = Math.abs(minVal);
		        const negPad = negMag <= 10 ? 1 : Math.max(1, negMag * 0.05);
		        yMinSuggested = minVal - negPad;
		      }
		
		      if (clone.axes) {
		        if (Array.isArray(clone.axes)) {
		          clone.axes = clone.axes.map((ax: any) => {
		            if (ax && ax.type === 'number') {
		              const n = Object.assign({}, ax);
		              const existingMin = (typeof n.min === 'number') ? n.min : 0;
		              n.min = (typeof yMinSuggested === 'number' && yMinSuggested < existingMin) ? yMinSuggested : existingMin;
		              if (typeof n.max !== 'number' || n.max < yMax) { n.max = yMax; }
		              return n;
		            }
		            return ax;
		          });
		        } else {
		          clone.axes = Object.assign({}, clone.axes);
		          const update = (ax: any) => {
		            if (ax && ax.type === 'number') {
		              const n = Object.assign({}, ax);
		              const existingMin = (typeof n.min === 'number') ? n.min : 0;
		              n.min = (typeof yMinSuggested === 'number' && yMinSuggested < existingMin) ? yMinSuggested : existingMin;
		              if (typeof n.max !== 'number' || n.max < yMax) { n.max = yMax; }
		              return n;
		            }
		            return ax;
		          };
		          if (clone.axes.x) { clone.axes.x = update(clone.axes.x); }
		          if (clone.axes.y) { clone.axes.y = update(clone.axes.y); }
		        }
		      }
		      return clone;
		    } catch { return opts; }
		  }
		""")
@NgMethod(value = """
		// Compute unified Y-axis bounds across two options objects (Top & Bottom) and
		  // apply the same min/max to both so the graphs are directly comparable.
		  // This does NOT mutate unrelated charts (e.g., All Stations).
		  private __syncPackoutTopBottomYAxis(topOpts: any, bottomOpts: any): { top: any, bottom: any } {
		    try {
		      // Helper to derive padded bounds for an options object using same heuristics as __withYAxisHeadroom
		      const computeBounds = (opts: any): { min: number, max: number } => {
		        try {
		          const data: any[] = Array.isArray(opts?.data) ? opts.data : [];
		          const positiveKeys = ['packed', 'bonus', 'packedBase', 'packedBonus', 'movingTarget'];
		          const targetKeys = ['targetEkw', 'target', 'targetEKW'];
		          const negativeKeys = ['wasteVal', 'avgWaste', 'waste'];
		          let maxVal = 0;
		          let minVal = 0;
		          for (const row of data) {
		            if (!row || typeof row !== 'object') { continue; }
		            for (const k of positiveKeys) {
		              const v = Number(row[k] ?? 0); if (!isNaN(v)) { maxVal = Math.max(maxVal, v); }
		            }
		            for (const tk of targetKeys) {
		              const tv = Number(row[tk] ?? 0); if (!isNaN(tv)) { maxVal = Math.max(maxVal, tv); }
		            }
		            for (const nk of negativeKeys) {
		              const nv = Number(row[nk] ?? 0); if (!isNaN(nv)) { minVal = Math.min(minVal, nv); }
		            }
		          }
		          const padPos = maxVal <= 10 ? 1 : Math.max(1, maxVal * 0.05);
		          const yMax = maxVal + padPos;
		          let yMin = 0;
		          if (minVal < 0) {
		            const negMag = Math.abs(minVal);
		            const negPad = negMag <= 10 ? 1 : Math.max(1, negMag * 0.05);
		            yMin = minVal - negPad;
		          }
		          return { min: yMin, max: yMax };
		        } catch { return { min: 0, max: 0 }; }
		      };
		
		      const tb = computeBounds(topOpts || {});
		      const bb = computeBounds(bottomOpts || {});
		      // Combine: min is the lesser (more negative), max is the greater
		      const min = Math.min(tb.min, bb.min);
		      const max = Math.max(tb.max, bb.max);
		      const applyMinMax = (opts: any): any => {
		        try {
		          if (!opts || typeof opts !== 'object') return opts;
		          const clone: any = Object.assign({}, opts);
		          if (clone.axes) {
		            const update = (ax: any) => {
		              if (ax && ax.type === 'number') {
		                const n = Object.assign({}, ax);
		                const haveMin = (typeof n.min === 'number');
		                if (!haveMin || n.min > min) n.min = min;
		                const haveMax = (typeof n.max === 'number');
		                if (!haveMax || n.max < max) n.max = max;
		                return n;
		              }
		              return ax;
		            };
		            if (Array.isArray(clone.axes)) {
		              clone.axes = clone.axes.map(update);
		            } else {
		              clone.axes = Object.assign({}, clone.axes);
		              if (clone.axes.x) { clone.axes.x = update(clone.axes.x); }
		              if (clone.axes.y) { clone.axes.y = update(clone.axes.y); }
		            }
		          }
		          return clone;
		        } catch { return opts; }
		      };
		
		      return {
		        top: applyMinMax(topOpts),
		        bottom: applyMinMax(bottomOpts),
		      };
		    } catch {
		      return { top: topOpts, bottom: bottomOpts };
		    }
		  }
		""")
@NgMethod(value = """
		// Common logic for Pack Instruction Balance Chart (Intake vs Packout weight ratio)
		  computeInstructionBalance(rows: any[], selection: string): any {
		    try {
		      if (!Array.isArray(rows)) return {};
		      const sel = (selection || '').toUpperCase();
		      const dc = this.dashboardConfig?.() || this.seasonSessionReportsProvider?.sessionReport?.dashboardConfig;
		
		      const intakeRows = rows.filter((r: any) => r.type === 'Intake' && r.isStationTruth);
		      const packoutRows = rows.filter((r: any) => ((r.type ?? '') + '').toUpperCase() === sel && r.isStationTruth);
		
		      const instructionDataMap = new Map();
		
		      // Aggregate Intake weight per instruction
		      intakeRows.forEach((r: any) => {
		        const piName = r.packInstructionName || 'No Instruction';
		        if (piName === 'No Instruction') return;
		
		        if (!instructionDataMap.has(piName)) {
		          instructionDataMap.set(piName, { instruction: piName, intake: 0, packout: 0 });
		        }
		        const data = instructionDataMap.get(piName);
		        data.intake += Number(r.weight || 0);
		      });
		
		      // Aggregate Packout weight per instruction
		      packoutRows.forEach((r: any) => {
		        const piName = r.packInstructionName || 'No Instruction';
		        if (piName === 'No Instruction') return;
		
		        if (!instructionDataMap.has(piName)) {
		          instructionDataMap.set(piName, { instruction: piName, intake: 0, packout: 0 });
		        }
		        const data = instructionDataMap.get(piName);
		        data.packout += Number(r.weight || 0);
		      });
		
		      const packedColor = dc?.packedColour;
		      const packedBorder = dc?.packedBorderColour;
		
		      const getWAColor = (varName: string, fallback: string) => {
		        return this.getWAColor(varName, fallback);
		      };
		
		      const labelColor = getWAColor('--wa-color-text-normal', '#000000');
		      const labelFont = getWAColor('--wa-font-family-body', 'sans-serif');
		
		      const statusColors: any = {
		        success: {
		          fill: packedColor,
		          stroke: packedBorder,
		          intakeFill: getWAColor('--wa-color-success-95', '#dbfaf0'),
		          intakeStroke: getWAColor('--wa-color-success-80', '#3fe2b2')
		        },
		        warning: {
		          fill: getWAColor('--wa-color-warning-60', '#d08402'),
		          stroke: getWAColor('--wa-color-warning-40', '#7d4f04'),
		          intakeFill: getWAColor('--wa-color-warning-95', '#fff4c0'),
		          intakeStroke: getWAColor('--wa-color-warning-80', '#ffbf18')
		        },
		        danger: {
		          fill: getWAColor('--wa-color-danger-60', '#f76563'),
		          stroke: getWAColor('--wa-color-danger-40', '#a52c2b'),
		          intakeFill: getWAColor('--wa-color-danger-95', '#ffefef'),
		          intakeStroke: getWAColor('--wa-color-danger-80', '#ffb7b7')
		        }
		      };
		
		      const chartData = Array.from(instructionDataMap.values()).map((d: any) => {
		        const total = d.intake + d.packout;
		        const intakePct = total > 0 ? (d.intake / total) * 100 : 50;
		        const packoutPct = total > 0 ? (d.packout / total) * 100 : 50;
		
		        let status = 'warning';
		        if (intakePct >= 45 && intakePct <= 55) status = 'success';
		        else if (intakePct > 85 || intakePct < 15) status = 'danger';
		
		        const sc = statusColors[status] || statusColors.warning;
		
		        return {
		          ...d,
		          intakePct,
		          packoutPct,
		          status,
		          intakeFill: sc.intakeFill,
		          intakeStroke: sc.intakeStroke,
		          packoutFill: sc.fill,
		          packoutStroke: sc.stroke,
		          strokeWidth: status === 'success' ? 2 : 1
		        };
		      });
		
		      // Sort by instruction name
		      chartData.sort((a: any, b: any) => a.instruction.localeCompare(b.instruction));
		
		      return {
		        data: chartData,
		        background: { fill: 'transparent' },
		        series: [
		          {
		            type: 'bar',
		            direction: 'horizontal',
		            xKey: 'instruction',
		            yKey: 'intakePct',
		            yName: 'Intake %',
		            stacked: true,
		            fillOpacity: 1,
		            formatter: (params: any) => ({ fill: params.datum.intakeFill, stroke: params.datum.intakeStroke, strokeWidth: params.datum.strokeWidth })
		          },
		          {
		            type: 'bar',
		            direction: 'horizontal',
		            xKey: 'instruction',
		            yKey: 'packoutPct',
		            yName: 'Packout %',
		            stacked: true,
		            fillOpacity: 1,
		            formatter: (params: any) => ({ fill: params.datum.packoutFill, stroke: params.datum.packoutStroke, strokeWidth: params.datum.strokeWidth })
		          }
		        ],
		        axes: [
		          {
		            type: 'category',
		            position: 'left',
		            label: { color: labelColor, fontFamily: labelFont },
		            line: { width: 0 }
		          },
		          {
		            type: 'number',
		            position: 'bottom',
		            label: { enabled: false },
		            gridLine: { enabled: false },
		            line: { width: 0 },
		            min: 0,
		            max: 100
		          }
		        ],
		        legend: { enabled: false }
		      };
		    } catch (e) {
		      return {};
		    }
		  }
		""")
@NgFields(value={
		@NgField(value = "public chartVariant: string = ''; // empty by default so server 'chartVariant' attribute or id inference can take effect"),
		@NgField(value="""
		    get selection(): string { return ((this.app?.scaleOrBarcode ?? '') + ''); }
		"""),
		@NgField(value = """
		     get dataRows(): any[] {
		        return this.seasonSessionReportsProvider?.getAllSeasonRows() || [];
		     }
		"""),
		@NgField(value = """
		    // Current Top/Bottom X value configured in the Packing Session Graph Options (bonusStructure.topXNumber)
		    // with a safe fallback of 5 and a minimum of 1. This is persisted with the session.
		    get topX(): number {
		      const v = Number(this.seasonSessionReportsProvider?.sessionReport?.config?.topXNumber);
		      if (!isFinite(v)) return 5;
		      return Math.max(1, Math.floor(v));
		    }
		""")
		,    @NgField(value = """
		     get top5Data(): any[] { return this.computeTopBottom(this.dataRows, this.selection, this.topX, false); }
		""")
		,    @NgField(value = """
		     get bottom5Data(): any[] { return this.computeTopBottom(this.dataRows, this.selection, this.topX, true); }
		""")
		,
		@NgField(value = """
		    // All stations aggregated (no top/bottom limit). Uses a large take value to include all stations.
		    get allStationData(): any[] { return this.computeAllStations(this.dataRows); }
		"""),
		@NgField(value = """
		    // Selection-aware aggregation for ALL stations. Ensures Scale vs Barcode charts
		    // use only their relevant datasets when the UI toggles selection.
		    get allStationDataSelected(): any[] {
		      try {
		        return this.computeAllStations(this.dataRows);
		      } catch { return []; }
		    }
		"""),
		@NgField(value = """
		    // Options derived from DashboardConfigDTO; merged client-side with initial server options
		    get packoutChartOptions(): any {
			    const dc: any = this.dashboardConfig?.() || this.seasonSessionReportsProvider?.sessionReport?.dashboardConfig;
			    if (!dc) return {};
			    const showLegend = !!(dc.showLegend);
			    const showTitle = !!(dc.showTitle);
			    const titleText = (dc.dashboardReportName || dc.dashboardName || '') + '';
			    const cfg: any = this.seasonSessionReportsProvider?.sessionReport?.config;
			    // Attempt to resolve a global target value from dashboard config only; per-datum target comes from dataset aggregation
			    const targetValue = Number(cfg.numberOfUnitsOfTargetReachEKW);
			    const showTarget = !!(dc.showTargetLine && isFinite(targetValue));
		
		     const stationXAxisLocation = (dc.stationXAxisLocation || 'bottom').toLowerCase();
		     const stationLabelSize = Number(dc.stationLabelSize || 12);
		     const labelColor = this.getWAColor('--wa-color-text-normal', '#000000');
		     const quietColor = this.getWAColor('--wa-color-text-quiet', '#666666');
		
			    // Basic color config mapping: take configured value or leave undefined (no client-side defaults)
		     const packedColor = dc.packedColour;
		     const packedBorder = dc.packedBorderColour;
		     const bonusColor = dc.bonusColour;
		     const bonusBorder = dc.bonusBorderColour;
		     const wasteColor = dc.wasteColour;
		     const wasteBorder = dc.wasteBorderColour;
		     const targetLineColour = dc.targetLineColour;
		     const targetLineBorderColour = dc.targetLineBorderColour;
		
		     // Resolve background colour only from dashboard configuration; no client-side defaults
		     const resolvedBackgroundFill = dc.gridBackColour;
		    const base: any = {
		      // Always render using the dashboard-configured background colour (or theme fallback)
		      background: { fill: resolvedBackgroundFill },
		      legend: {
		        // AG Charts 12.2 does not support legend.item.value; keep legend toggle only
		        enabled: showLegend,
		        item: { label: { color: labelColor } }
		      },
		      title: showTitle ? { enabled: true, text: titleText, color: labelColor } : { enabled: false },
		      axes: {
		        x: {
		          type: 'category', position: (stationXAxisLocation === 'top' ? 'top' : 'bottom'),
		          // Always show category labels; allow rotation when necessary
		          label: { enabled: true, autoRotate: true, avoidCollisions: true, fontSize: stationLabelSize, color: labelColor },
		          title: { color: quietColor }
		          // Note: AG Charts 12.2 does not support tick.interval on category axes
		        },
		        y: {
		          type: 'number', position: 'left',
		          label: { color: labelColor },
		          title: { color: quietColor },
		          crossLines: showTarget ? [
		            // Only style the line stroke/label; do not set any fill to ensure no series colour interference
		            { type: 'line', value: targetValue, label: { text: 'Target', color: targetLineColour }, stroke: targetLineBorderColour }
		          ] : []
		        }
		      },
		      series: [
		        {
		          type: 'bar', xKey: 'name', yKey: 'packed', yName: 'Packed', stacked: true,
		          fill: packedColor, stroke: packedBorder, strokeWidth: 1,
		          itemStyler: (params: any) => {
		            return { fill: this.resolveColor(params.datum.packedColor), stroke: this.resolveColor(params.datum.packedBorder) };
		          },highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        }
		        },
		        {
		          type: 'bar', xKey: 'name', yKey: 'bonus', yName: 'Bonus', stacked: true,
		          fill: bonusColor, stroke: bonusBorder, strokeWidth: 1,
		          itemStyler: (params: any) => {
		            return { fill: this.resolveColor(params.datum.bonusColor), stroke: this.resolveColor(params.datum.bonusBorder) };
		          },highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        }
		        },
		        { type: 'bar', xKey: 'name', yKey: 'waste', yName: 'Waste', stacked: true, fill: wasteColor, stroke: wasteBorder, strokeWidth: 1,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } }
		      ]
		    };
		
		    return base as any;
		  }
		"""),
		@NgField(value = """
		   // For Top 5 charts: include data directly in options to avoid binding to [data]
		   get packoutTopOptions(): any {
		     // Fast path: if no changes since last build, return the existing snapshot to avoid recomputation
		     if (this._packoutTopSnapshot && this._topOptionsVersion === this._optionsVersion) {
		       return this._packoutTopSnapshot;
		     }
		     // Use a stable reference for the options object per chart instance to avoid cross-chart bleed.
		    const base = this.getBaseOptions();
		     if (!this._localPackoutTopOptions) { this._localPackoutTopOptions = {}; }
		     const target: any = this._localPackoutTopOptions;
		
		    // Apply base properties without replacing the object reference
		    if (base && typeof base === 'object') {
		      if (base.legend !== undefined) { target.legend = Object.assign(target.legend || {}, base.legend); }
		      if (base.title !== undefined) { target.title = Object.assign(target.title || {}, base.title); }
		      if (base.background !== undefined) { target.background = Object.assign(target.background || {}, base.background); }
		      if (base.axes) { target.axes = base.axes; }
		      if (Array.isArray(base.series)) { target.series = base.series; }
		    }
		
		    // Restore full bar series: Packed, Bonus, Waste (stacked), and preserve or append line series later
		    const dc: any = this.seasonSessionReportsProvider.sessionReport.dashboardConfig;
		    const packedColor = dc.packedColour;
		    const packedBorder = dc.packedBorderColour;
		    const bonusColor = dc.bonusColour;
		    const bonusBorder = dc.bonusBorderColour;
		    const wasteColor = dc.wasteColour;
		    const wasteBorder = dc.wasteBorderColour;
		
		    try {
		      // Keep any existing line series to append again later
		      const existingLineSeries = (Array.isArray(target.series) ? target.series : [])
		        .filter((s: any) => s && s.type === 'line');
		
		      const barSeries = [
		        {
		          type: 'bar', xKey: 'name', yKey: 'packed', yName: 'Packed', stacked: true,
		          fill: packedColor, stroke: packedBorder, strokeWidth: 1,
		          itemStyler: (params: any) => {
		            return { fill: this.resolveColor(params.datum.packedColor), stroke: this.resolveColor(params.datum.packedBorder) };
		          },highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        }
		        },
		        {
		          type: 'bar', xKey: 'name', yKey: 'bonus', yName: 'Bonus', stacked: true,
		          fill: bonusColor, stroke: bonusBorder, strokeWidth: 1,
		          itemStyler: (params: any) => {
		            return { fill: this.resolveColor(params.datum.bonusColor), stroke: this.resolveColor(params.datum.bonusBorder) };
		          },highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        }
		        },
		        { type: 'bar', xKey: 'name', yKey: 'waste', yName: 'Waste', stacked: true, fill: wasteColor, stroke: wasteBorder, strokeWidth: 1,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } }
		      ];
		      target.series = ([] as any[]).concat(barSeries, existingLineSeries);
		    } catch {}
		
		     // Do NOT recompute here; rely on updateFromProvider() to populate _top5Data (which also ensures Top/Bottom are disjoint).
		     // Fallback to a single compute only if cache is empty (e.g., first render before provider emits).
		     const srcTop = (Array.isArray(this._top5Data) && this._top5Data.length > 0)
		       ? this._top5Data
		       : (this.computeTopBottom(this.dataRows, this.selection, this.topX, false) || []);
		   // Compute moving target (flat line) when Track by Hour is enabled
		   let movingRatioTop = 1;
		  let baseTargetTop = 0;
		  try {
		    const cfg: any = this.seasonSessionReportsProvider.sessionReport.config;
		    const dc: any = this.seasonSessionReportsProvider.sessionReport.dashboardConfig;
		    const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
		    const shiftDuration = Math.max(0, Number(cfg.shiftDuration));
		    baseTargetTop = Number(cfg.numberOfUnitsOfTargetReachEKW);
		    if (trackByHour && shiftDuration > 0) {
		      const start = this.seasonSessionReportsProvider?.sessionReport?.sessionStartTime ? new Date(this.seasonSessionReportsProvider.sessionReport.sessionStartTime) : null;
		      if (start && isFinite(start.getTime())) {
		        const now = new Date();
		        const elapsedMs = Math.max(0, now.getTime() - start.getTime());
		        const totalMs = shiftDuration * 3600000;
		        movingRatioTop = Math.min(Math.max(totalMs > 0 ? (elapsedMs / totalMs) : 0, 0), 1);
		      }
		    }
		  } catch {}
		  // Emit a debug log for the moving target tick (TOP)
		  try {
		    const cfg2: any = this.seasonSessionReportsProvider?.sessionReport?.config as any;
		    const trackByHour2 = !!(cfg2 && (cfg2.trackProgressByHour === true || cfg2.trackProgressByHour === 'true'));
		    const shiftDuration2 = Math.max(0, Number(cfg2?.shiftDuration ?? 0));
		    if (trackByHour2 && shiftDuration2 > 0) {
		      const start2 = this.seasonSessionReportsProvider?.sessionReport?.sessionStartTime ? new Date(this.seasonSessionReportsProvider.sessionReport.sessionStartTime) : null;
		      if (start2 && isFinite(start2.getTime())) {
		        const now2 = new Date();
		        const elapsedMs2 = Math.max(0, now2.getTime() - start2.getTime());
		        const totalMs2 = shiftDuration2 * 3600000;
		        // Use a representative per-station target for logging (first Top item if available); if absent, log 0
		        const sampleTargetTop = Number(Array.isArray(srcTop) && srcTop.length > 0 ? srcTop[0]?.target : undefined);
		        this.logMovingTargetTick('TOP', start2, now2, elapsedMs2, totalMs2, shiftDuration2, movingRatioTop, (Number.isFinite(sampleTargetTop) ? sampleTargetTop : 0));
		      }
		    }
		  } catch {}
		  // Map data to packed/bonus/waste/value and include target, movingTarget, and optional wasteAvgLine
		  target.data = (srcTop || []).map((d: any) => {
		    const v = Number(d.value);
		    const w = Number(d.waste);
		    const wn = Number.isFinite(w) ? (Math.abs(w) < 1e-9 ? 0 : -Math.abs(w)) : 0; // render waste downward
		    const tRaw = Number(d.target);
		    const t = Number.isFinite(tRaw) ? tRaw : NaN;
		
		    const packed = Number(d.packed);
		    const bonus = Number(d.bonus);
		
		    // Moving target should be station-specific: use this datum's target times the moving ratio; if absent, treat as 0
		    const mt = ((Number.isFinite(t) ? t : 0) * movingRatioTop) as any;
		    const dWasteAvg = (d as any).wasteAvgLine;
		    // Avoid referencing undeclared globals in generated TS (which triggers TS2304). If no datum value, leave undefined.
		    const wasteAvgLine = Number.isFinite(Number(dWasteAvg)) ? Number(dWasteAvg) : undefined;
		    // If per-station target is missing, fall back to global target so the Target line remains visible
		    return { name: d.name, packed, bonus, waste: wn, value: (packed + bonus), target: (Number.isFinite(t) ? t : baseTargetTop), movingTarget: mt, avgEkw: d.avgEkw, wasteAvgLine: wasteAvgLine, bonusColor: (d.bonusColor || bonusColor), packedColor: (d.packedColor || packedColor), bonusBorder: (d.bonusBorder || bonusBorder), packedBorder: (d.packedBorder || packedBorder) };
		  });
		    // Ensure explicit ordering on Top 5: highest on the left
		    try {
		      if (Array.isArray(target.data)) {
		        target.data.sort((a: any, b: any) => {
		          const av = Number(a?.value || 0);
		          const bv = Number(b?.value || 0);
		          const ai = isFinite(av) ? av : 0;
		          const bi = isFinite(bv) ? bv : 0;
		          return bi - ai; // descending
		        });
		      }
		    } catch {}
		
		    // Ensure per-station target is shown as an overlaid line series (not a single crossLine), and moving target when enabled
		    try {
		      const dc: any = this.seasonSessionReportsProvider.sessionReport.dashboardConfig;
		      const showTarget = !!(dc && (dc.showTargetLine === true || dc.showTargetLine === 'true'));
		      const targetLineColour = dc.targetLineColour;
		      const targetLineBorderColour = dc.targetLineBorderColour;
		      const cfg: any = this.seasonSessionReportsProvider.sessionReport.config;
		      const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
		      const mtLineColour = dc.movingTargetLineColour;
		      // Determine visibility from either dashboard config OR session/bonus config
		      const showWasteAverageLine = (() => {
		        const dcFlag = !!(dc && (dc.showWasteAverageLine === true || dc.showWasteAverageLine === 'true'));
		        const cfgFlag = !!(cfg && (cfg.showWasteAverageLine === true || cfg.showWasteAverageLine === 'true'));
		        return dcFlag || cfgFlag;
		      })();
		
		      // Remove any global crossLines that may come from base options
		      if (target.axes) {
		        const axes = Array.isArray(target.axes) ? target.axes : [target.axes.x, target.axes.y];
		        const numAxis = axes.find((ax: any) => ax?.type === 'number');
		        if (numAxis && Array.isArray(numAxis.crossLines)) {
		          numAxis.crossLines = [];
		        }
		      }
		
		      // Manage dedicated line series for 'target', 'movingTarget', and optional 'wasteAvgLine' values per datum
		      const ensureTargetSeries = () => {
		        if (!Array.isArray(target.series)) target.series = [];
		        const showAverageEkw = !!(cfg && (cfg.showAverageEkw === true || cfg.showAverageEkw === 'true'));
		        // Find existing target series by yKey/name
		        let tIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'target'));
		        if (showTarget) {
		          const baseSeries = { type: 'line', xKey: 'name', yKey: 'target', yName: 'Target', stroke: targetLineBorderColour, marker: { enabled: false }, strokeWidth: 2,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } } as any;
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
		          const mtSeries = { type: 'line', xKey: 'name', yKey: 'movingTarget', yName: 'Moving Target', stroke: mtLineColour, marker: { enabled: false }, strokeWidth: 2,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } } as any;
		          if (mtIndex >= 0) {
		            target.series[mtIndex] = Object.assign({}, target.series[mtIndex], mtSeries);
		          } else {
		            target.series.push(mtSeries);
		          }
		        } else {
		          if (mtIndex >= 0) { target.series.splice(mtIndex, 1); }
		        }
		
		        // Waste average line (horizontal per chart data) when enabled and present in data
		        let waIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'wasteAvgLine'));
		        if (showWasteAverageLine) {
		          const waColour = dc.wasteAverageLineColour;
		          const waSeries = { type: 'line', xKey: 'name', yKey: 'wasteAvgLine', yName: 'Waste Avg', stroke: waColour, marker: { enabled: false }, strokeWidth: 2,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } } as any;
		           if (waIndex >= 0) { target.series[waIndex] = Object.assign({}, target.series[waIndex], waSeries); }
		           else { target.series.push(waSeries); }
		         } else if (waIndex >= 0) {
		          target.series.splice(waIndex, 1);
		        }
		
		        // Average EKW line (horizontal per chart data)
		        let avgEkwIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'avgEkw'));
		        if (showAverageEkw) {
		          const avgEkwColour = dc.packedBorderColour || '#0000ff';
		          const avgEkwSeries = { type: 'line', xKey: 'name', yKey: 'avgEkw', yName: 'Average EKW', stroke: avgEkwColour, marker: { enabled: false }, strokeWidth: 2,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } } as any;
		          if (avgEkwIndex >= 0) { target.series[avgEkwIndex] = Object.assign({}, target.series[avgEkwIndex], avgEkwSeries); }
		          else { target.series.push(avgEkwSeries); }
		        } else if (avgEkwIndex >= 0) {
		          target.series.splice(avgEkwIndex, 1);
		        }
		      };
		      ensureTargetSeries();
		    } catch {}
		
		    // Align min/max with Bottom 5 so both charts share the same y-axis range
		    try {
		      const numberAxis = (() => {
		        if (!target.axes) return null;
		        const axes = Array.isArray(target.axes) ? target.axes : [target.axes.x, target.axes.y];
		        let num = axes.find((ax: any) => ax?.type === 'number');
		        if (!num) {
		          num = { type: 'number', position: 'left' };
		          if (Array.isArray(target.axes)) { target.axes.push(num); }
		          else { target.axes.y = num; } // default vertical for vertical charts
		        }
		        return num;
		      })();
		
		      if (numberAxis) {
		        const topData = Array.isArray(this._top5Data) ? this._top5Data : [];
		        const bottomData = this.computeTopBottom(this.dataRows, this.selection, this.topX, true) || [];
		        const all = ([] as any[]).concat(topData, bottomData);
		        let maxPos = 0;
		        for (const d of all) {
		          const v = Number(d?.value || 0);
		          if (isFinite(v)) maxPos = Math.max(maxPos, v);
		        }
		        // numberAxis.min = 0; // Removed to allow negative waste bars to render via __withYAxisHeadroom
		        numberAxis.max = (maxPos > 0 ? maxPos : 1);
		      }
		    } catch {}
		
		    const needsSnapshot = !this._packoutTopSnapshot || this._topOptionsVersion !== this._optionsVersion;
		    if (needsSnapshot) {
		      this._packoutTopSnapshot = this.snapshotOptions(target);
		      this._topOptionsVersion = this._optionsVersion;
		      // Do not emit to a shared chartOptions signal here; return the snapshot so each chart binds independently
		    }
		    return this._packoutTopSnapshot;
		  }
		"""),
		@NgField(value = """
		   // For Bottom 5 charts: include data directly in options to avoid binding to [data]
		   get packoutBottomOptions(): any {
		     // Fast path: if no changes since last build, return the existing snapshot to avoid recomputation
		     if (this._packoutBottomSnapshot && this._bottomOptionsVersion === this._optionsVersion) {
		       return this._packoutBottomSnapshot;
		     }
		     // Use a stable reference for the options object per chart instance to avoid cross-chart bleed.
		    const base = this.getBaseOptions();
		     if (!this._localPackoutBottomOptions) { this._localPackoutBottomOptions = {}; }
		     const target: any = this._localPackoutBottomOptions;
		
		    if (base && typeof base === 'object') {
		      if (base.legend !== undefined) { target.legend = Object.assign(target.legend || {}, base.legend); }
		      if (base.title !== undefined) { target.title = Object.assign(target.title || {}, base.title); }
		      if (base.axes) { target.axes = base.axes; }
		      if (Array.isArray(base.series)) { target.series = base.series; }
		    }
		
		    // Restore full bar series: Packed, Bonus, Waste (stacked), and preserve or append line series later
		    const dc: any = this.seasonSessionReportsProvider.sessionReport.dashboardConfig;
		    const packedColor = dc.packedColour;
		    const packedBorder = dc.packedBorderColour;
		    const bonusColor = dc.bonusColour;
		    const bonusBorder = dc.bonusBorderColour;
		    const wasteColor = dc.wasteColour;
		    const wasteBorder = dc.wasteBorderColour;
		
		    try {
		      const existingLineSeries = (Array.isArray(target.series) ? target.series : [])
		        .filter((s: any) => s && s.type === 'line');
		
		      const barSeries = [
		        {
		          type: 'bar', xKey: 'name', yKey: 'packed', yName: 'Packed', stacked: true,
		          fill: packedColor, stroke: packedBorder, strokeWidth: 1,
		          itemStyler: (params: any) => {
		            return { fill: this.resolveColor(params.datum.packedColor), stroke: this.resolveColor(params.datum.packedBorder) };
		          },highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        }
		        },
		        {
		          type: 'bar', xKey: 'name', yKey: 'bonus', yName: 'Bonus', stacked: true,
		          fill: bonusColor, stroke: bonusBorder, strokeWidth: 1,
		          itemStyler: (params: any) => {
		            return { fill: this.resolveColor(params.datum.bonusColor), stroke: this.resolveColor(params.datum.bonusBorder) };
		          },highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        }
		        },
		        { type: 'bar', xKey: 'name', yKey: 'waste', yName: 'Waste', stacked: true, fill: wasteColor, stroke: wasteBorder, strokeWidth: 1,
		        highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } }
		      ];
		      target.series = ([] as any[]).concat(barSeries, existingLineSeries);
		    } catch {}
		    // Do NOT recompute here; rely on updateFromProvider() to populate _bottom5Data and ensure it excludes Top items when possible.
		    // Fallback to a single compute only if cache is empty (first render before provider emits).
		    const srcBottom = (Array.isArray(this._bottom5Data) && this._bottom5Data.length > 0)
		      ? this._bottom5Data
		      : (this.computeTopBottom(this.dataRows, this.selection, this.topX, true) || []);
		    // Compute moving target for Bottom chart as well (flat line across categories)
		    let movingRatioBottom = 1;
		    let baseTargetBottom = 0;
		    try {
		      const cfg: any = this.seasonSessionReportsProvider.sessionReport.config;
		      const dc: any = this.seasonSessionReportsProvider.sessionReport.dashboardConfig;
		      const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
		      const shiftDuration = Math.max(0, Number(cfg.shiftDuration));
		      baseTargetBottom = Number(cfg.numberOfUnitsOfTargetReachEKW);
		      if (trackByHour && shiftDuration > 0) {
		        const start = this.seasonSessionReportsProvider?.sessionReport?.sessionStartTime ? new Date(this.seasonSessionReportsProvider.sessionReport.sessionStartTime) : null;
		        if (start && isFinite(start.getTime())) {
		          const now = new Date();
		          const elapsedMs = Math.max(0, now.getTime() - start.getTime());
		          const totalMs = shiftDuration * 3600000;
		          movingRatioBottom = Math.min(Math.max(totalMs > 0 ? (elapsedMs / totalMs) : 0, 0), 1);
		        }
		      }
		    } catch {}
		    // Emit a debug log for the moving target tick (BOTTOM)
		    try {
		     const cfg2: any = this.seasonSessionReportsProvider?.sessionReport?.config as any;
		     const trackByHour2 = !!(cfg2 && (cfg2.trackProgressByHour === true || cfg2.trackProgressByHour === 'true'));
		     const shiftDuration2 = Math.max(0, Number(cfg2?.shiftDuration ?? 0));
		     if (trackByHour2 && shiftDuration2 > 0) {
		       const start2 = this.seasonSessionReportsProvider?.sessionReport?.sessionStartTime ? new Date(this.seasonSessionReportsProvider.sessionReport.sessionStartTime) : null;
		       if (start2 && isFinite(start2.getTime())) {
		         const now2 = new Date();
		         const elapsedMs2 = Math.max(0, now2.getTime() - start2.getTime());
		         const totalMs2 = shiftDuration2 * 3600000;
		         // Use a representative per-station target for logging (first Bottom item if available); if absent, log 0
		         const sampleTargetBottom = Number(Array.isArray(srcBottom) && srcBottom.length > 0 ? srcBottom[0]?.target : undefined);
		         this.logMovingTargetTick('BOTTOM', start2, now2, elapsedMs2, totalMs2, shiftDuration2, movingRatioBottom, (Number.isFinite(sampleTargetBottom) ? sampleTargetBottom : 0));
		         }
		       }
		     } catch {}
		    // Map data to packed/bonus/waste/value and include target, movingTarget, and optional wasteAvgLine
		    target.data = (srcBottom || []).map((d: any) => {
		      const v = Number(d.value);
		      const w = Number(d.waste);
		      const wn = Number.isFinite(w) ? (Math.abs(w) < 1e-9 ? 0 : -Math.abs(w)) : 0; // render waste downward
		      const tRaw = Number(d.target);
		      const t = Number.isFinite(tRaw) ? tRaw : NaN;
		
		      const packed = Number(d.packed);
		      const bonus = Number(d.bonus);
		
		      // Moving target should be station-specific: use this datum's target times the moving ratio; if absent, treat as 0
		      const mt = ((Number.isFinite(t) ? t : 0) * movingRatioBottom) as any;
		      const dWasteAvg = (d as any).wasteAvgLine;
		      // Avoid referencing undeclared globals in generated TS (which triggers TS2304). If no datum value, leave undefined.
		      const wasteAvgLine = Number.isFinite(Number(dWasteAvg)) ? Number(dWasteAvg) : undefined;
		      // If per-station target is missing, fall back to global target so the Target line remains visible
		      return { name: d.name, packed, bonus, waste: wn, value: (packed + bonus), target: (Number.isFinite(t) ? t : baseTargetBottom), movingTarget: mt, avgEkw: d.avgEkw, wasteAvgLine, bonusColor: (d.bonusColor || bonusColor), packedColor: (d.packedColor || packedColor), bonusBorder: (d.bonusBorder || bonusBorder), packedBorder: (d.packedBorder || packedBorder) };
		      });
		    // Ensure ordering on Bottom 5: lowest on the left, highest (of the five) on the far right
		    try {
		      if (Array.isArray(target.data)) {
		        target.data.sort((a: any, b: any) => {
		          // For simplified Bottom X chart we use a single metric 'value' representing EKW kg
		          const av = Number(a?.value || 0);
		          const bv = Number(b?.value || 0);
		          const ai = isFinite(av) ? av : 0;
		          const bi = isFinite(bv) ? bv : 0;
		          return ai - bi;
		        });
		      }
		    } catch {}
		    // Ensure per-station target is shown as an overlaid line series for bottom 5 too, and moving target when enabled
		    try {
		      const dc: any = this.seasonSessionReportsProvider.sessionReport.dashboardConfig;
		      const showTarget = !!(dc && (dc.showTargetLine === true || dc.showTargetLine === 'true'));
		      const targetLineColour = dc.targetLineColour;
		      const targetLineBorderColour = dc.targetLineBorderColour;
		      const cfg: any = this.seasonSessionReportsProvider.sessionReport.config;
		      const trackByHour = !!(cfg && (cfg.trackProgressByHour === true || cfg.trackProgressByHour === 'true'));
		      const mtLineColour = dc.movingTargetLineColour;
		      // Determine visibility from either dashboard config OR session/bonus config
		      const showWasteAverageLine = (() => {
		        const dcFlag = !!(dc && (dc.showWasteAverageLine === true || dc.showWasteAverageLine === 'true'));
		        const cfgFlag = !!(cfg && (cfg.showWasteAverageLine === true || cfg.showWasteAverageLine === 'true'));
		        return dcFlag || cfgFlag;
		      })();
		
		      // Remove any global crossLines that may come from base options
		      if (target.axes) {
		        const axes = Array.isArray(target.axes) ? target.axes : [target.axes.x, target.axes.y];
		        const numAxis = axes.find((ax: any) => ax?.type === 'number');
		        if (numAxis && Array.isArray(numAxis.crossLines)) {
		          numAxis.crossLines = [];
		        }
		      }
		
		      if (!Array.isArray(target.series)) target.series = [];
		      const showAverageEkw = !!(cfg && (cfg.showAverageEkw === true || cfg.showAverageEkw === 'true'));
		      let tIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'target'));
		      if (showTarget) {
		        const baseSeries = { type: 'line', xKey: 'name', yKey: 'target', yName: 'Target', stroke: targetLineBorderColour, marker: { enabled: false }, strokeWidth: 2,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } } as any;
		        if (tIndex >= 0) {
		          target.series[tIndex] = Object.assign({}, target.series[tIndex], baseSeries);
		        } else {
		          target.series.push(baseSeries);
		        }
		      } else if (tIndex >= 0) {
		        target.series.splice(tIndex, 1);
		      }
		      // Include moving target for Bottom chart when Track by Hour is enabled
		      let mtIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'movingTarget'));
		      if (trackByHour) {
		        const mtSeries = { type: 'line', xKey: 'name', yKey: 'movingTarget', yName: 'Moving Target', stroke: mtLineColour, marker: { enabled: false }, strokeWidth: 2,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } } as any;
		        if (mtIndex >= 0) {
		          target.series[mtIndex] = Object.assign({}, target.series[mtIndex], mtSeries);
		        } else {
		          target.series.push(mtSeries);
		        }
		      } else if (mtIndex >= 0) {
		        target.series.splice(mtIndex, 1);
		      }
		
		      // Waste average line
		      let waIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'wasteAvgLine'));
		      if (showWasteAverageLine) {
		        const waColour = dc.wasteAverageLineColour;
		        const waSeries = { type: 'line', xKey: 'name', yKey: 'wasteAvgLine', yName: 'Waste Avg', stroke: waColour, marker: { enabled: false }, strokeWidth: 2,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } } as any;
		        if (waIndex >= 0) { target.series[waIndex] = Object.assign({}, target.series[waIndex], waSeries); }
		        else { target.series.push(waSeries); }
		      } else if (waIndex >= 0) {
		        target.series.splice(waIndex, 1);
		      }
		
		      // Average EKW line (horizontal per chart data)
		      let avgEkwIndex = target.series.findIndex((s: any) => s?.type === 'line' && (s?.yKey === 'avgEkw'));
		      if (showAverageEkw) {
		        const avgEkwColour = dc.packedBorderColour || '#0000ff';
		        const avgEkwSeries = { type: 'line', xKey: 'name', yKey: 'avgEkw', yName: 'Average EKW', stroke: avgEkwColour, marker: { enabled: false }, strokeWidth: 2,highlight: {
		                                                                                                                                                                          unhighlightedSeries: { opacity: 1 }, // <- no dimming
		                                                                                                                                                                          // optional: also stop dimming within the hovered series
		                                                                                                                                                                          unhighlightedItem: { opacity: 1 },
		                                                                                                                                                                        } } as any;
		        if (avgEkwIndex >= 0) { target.series[avgEkwIndex] = Object.assign({}, target.series[avgEkwIndex], avgEkwSeries); }
		        else { target.series.push(avgEkwSeries); }
		      } else if (avgEkwIndex >= 0) {
		        target.series.splice(avgEkwIndex, 1);
		      }
		    } catch {}
		
		    // Align min/max with Top 5 so both charts share the same y-axis range
		    try {
		      const numberAxis = (() => {
		        if (!target.axes) return null;
		        const axes = Array.isArray(target.axes) ? target.axes : [target.axes.x, target.axes.y];
		        let num = axes.find((ax: any) => ax?.type === 'number');
		        if (!num) {
		          num = { type: 'number', position: 'left' };
		          if (Array.isArray(target.axes)) { target.axes.push(num); }
		          else { target.axes.y = num; } // default vertical for vertical charts
		        }
		        return num;
		      })();
		
		      if (numberAxis) {
		        const bottomData = Array.isArray(this._bottom5Data) ? this._bottom5Data : [];
		        const topData = this.computeTopBottom(this.dataRows, this.selection, this.topX, false) || [];
		        const all = ([] as any[]).concat(topData, bottomData);
		        let maxPos = 0;
		        for (const d of all) {
		          const v = Number(d?.value || 0);
		          if (isFinite(v)) maxPos = Math.max(maxPos, v);
		        }
		        // numberAxis.min = 0; // Removed to allow negative waste bars to render via __withYAxisHeadroom
		        numberAxis.max = (maxPos > 0 ? maxPos : 1);
		      }
		    } catch {}
		
		    const needsSnapshot = !this._packoutBottomSnapshot || this._bottomOptionsVersion !== this._optionsVersion;
		    if (needsSnapshot) {
		      this._packoutBottomSnapshot = this.snapshotOptions(target);
		      this._bottomOptionsVersion = this._optionsVersion;
		      // Do not emit to a shared chartOptions signal here; return the snapshot so each chart binds independently
		    }
		    return this._packoutBottomSnapshot;
		  }
		"""),

		@NgField(value = "private _localPackoutTopOptions: any = null;"),
		@NgField(value = "private _localPackoutBottomOptions: any = null;"),
		@NgField(value = "private _localPackoutAllOptions: any = null;"),

		// Caches, subscriptions and handlers
		@NgField(value = "private _baseOptionsCache: any = null;"),
		@NgField(value = "private _baseOptionsVersion: number = -1;"),
		@NgField(value = "private _top5Data: any[] = [];"),
		@NgField(value = "private _bottom5Data: any[] = [];"),
		@NgField(value = "private _updateSub: any = null;"),
		@NgField(value = "private _appSub: any = null;"),
		@NgField(value = "private _resizeHandler: any = null;"),
		@NgField(value = "private _movingTargetTimer: any = null;"),
		@NgField(value = "private _themeObserver: any = null;"),
		@NgField(value = "private _themeToken: string = '';"),

		// Versioning and snapshot caches for stable option objects
		@NgField(value = "private _optionsVersion: number = 0;"),
		@NgField(value = "private _topOptionsVersion: number = -1;"),
		@NgField(value = "private _bottomOptionsVersion: number = -1;"),
		@NgField(value = "private _allOptionsVersion: number = -1;"),

		// Last built snapshots, returned as stable references
		@NgField(value = "private _packoutTopSnapshot: any = null;"),
		@NgField(value = "private _packoutBottomSnapshot: any = null;"),
		@NgField(value = "private _packoutAllSnapshot: any = null;")
})
@NgAfterViewInit("""
		if (!this.seasonSessionReportsProvider?.useRestSession && this.seasonSessionReportsProvider?.checkData) { this.seasonSessionReportsProvider.checkData(); }
		if (this.chartOptions && typeof this.chartOptions.set === 'function' && !this.chartOptions()) { this.chartOptions.set({}); }
		if (this.seasonSessionReportsProvider?.onUpdate && typeof this.seasonSessionReportsProvider.onUpdate.subscribe === 'function') { this._updateSub = this.seasonSessionReportsProvider.onUpdate.subscribe((res: any) => { try { if (this.updateFromProvider) { this.updateFromProvider(!!res); } } catch (e) { /* noop */ } }); }
		try { if (this.updateFromProvider) { this.updateFromProvider(true); } } catch (e) { /* noop */ }
		try { const kick = () => { try { if ((this.dataRows || []).length > 0 && this.updateFromProvider) { this.updateFromProvider(true); } } catch (e) { /* noop */ } }; setTimeout(kick, 50); setTimeout(kick, 300); setTimeout(kick, 1000); } catch (e) { /* noop */ }
		try { const mkResizeHandler = () => { let raf = 0; let lastW = -1, lastH = -1; return () => { try { if (raf) cancelAnimationFrame(raf); raf = requestAnimationFrame(() => { try { const el: any = (this as any).nativeElement || (this as any).element || (this as any).el || (this as any).host || null; const w = (el && el.offsetWidth) ? el.offsetWidth : window.innerWidth; const h = (el && el.offsetHeight) ? el.offsetHeight : window.innerHeight; if (w === lastW && h === lastH) { return; } lastW = w; lastH = h; if (this.updateFromProvider) { this.updateFromProvider(false); } } catch {} }); } catch {} }; }; this._resizeHandler = mkResizeHandler(); window.addEventListener('resize', this._resizeHandler, { passive: true }); } catch (e) { /* noop */ }
		try { const startTimer = () => { try { if (this._movingTargetTimer) { clearInterval(this._movingTargetTimer); } const intervalMs = 30000; this._movingTargetTimer = setInterval(() => { try { if (this.updateFromProvider) { this.updateFromProvider(false); } } catch {} }, intervalMs); setTimeout(() => { try { if (this.updateFromProvider) { this.updateFromProvider(false); } } catch {} }, 5000); } catch {} }; startTimer(); } catch (e) { /* noop */ }
		try { if (this.attachThemeObserver) { this.attachThemeObserver(); } } catch (e) { /* noop */ }
		""")
@NgOnDestroy("""
		try { if (this._updateSub && typeof this._updateSub.unsubscribe === 'function') { this._updateSub.unsubscribe(); } } catch (e) { /* noop */ }
		try { if (this._resizeHandler) { window.removeEventListener('resize', this._resizeHandler); this._resizeHandler = null; } } catch (e) { /* noop */ }
		try { if (this._movingTargetTimer) { clearInterval(this._movingTargetTimer); this._movingTargetTimer = null; } } catch (e) { /* noop */ }
		try { if (this._themeObserver) { this._themeObserver.disconnect(); this._themeObserver = null; } } catch (e) { /* noop */ }
		""")
public abstract class AbstractSeasonAgChart<T extends AbstractSeasonAgChart<T>>
		extends AgChart<T>
		implements IUWESystem
{
	// The client resolves the variant in this order: the chartVariant field, then a chartVariant
	// DOM attribute, then the element id. Lowercased, an id containing 'top' gives TOP, otherwise
	// one containing 'bottom' gives BOTTOM, and anything else gives ALL. 'top' is tested first, so
	// an id holding both words resolves to TOP. The Bottom list skips stations already in Top: all
	// positive stations are sorted ascending, Top names are removed, then topX are kept. So 7
	// stations with topX 5 give a Bottom of the 2 left over. If none remain, the overlapping
	// Bottom list is used.
	protected AbstractSeasonAgChart(String elementId)
	{
		// Each instance owns its own option objects (_localPackoutTopOptions,
		// _localPackoutBottomOptions) and snapshots, so one chart's options object is never
		// another's. A Top or Bottom snapshot is rebuilt only when its version field differs from
		// _optionsVersion. Those fields start at -1 and 0, so the first read builds a snapshot,
		// and later reads within the same update return that same object. getBaseOptions caches
		// packoutChartOptions under the same version rule.
		super(elementId);
	}

	// Returns the starting option set, shaped like the one the client later builds: bars keyed by
	// 'name' on a category axis against a number axis. On the client, 'name' is a station label. A
	// numeric station such as 7 becomes '007'; a text name such as 'Station 12' becomes '012' from
	// its first run of one to three digits; otherwise packInstructionName is used as text. Before
	// grouping, the client drops intake rows, rows whose type is neither the selection nor the
	// selection plus 'S', and stations outside a non-zero start/end range. Rows without a numeric
	// station pass that range check.
	@Override
	public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse)
	{
		// The legend is off only in this starting set. The client's packoutChartOptions sets
		// legend.enabled from the dashboard's showLegend flag. Each updateFromProvider run then
		// copies that flag onto the legend of the currently bound chartOptions, creating the
		// legend object when it is missing.
		boolean showLegend = false;
		// Sets a display style on the component each time starting options are built. styles()
		// separately declares display:block on :host, so a layout change needs checking in both
		// places.
		addStyle("display", "grid");
		// Packed, Bonus and Waste share one stack. On the client, each station's EKW goes wholly
		// to one bar. When the EKW from rows carrying a positive bonusEkw totals above 1e-6, a
		// value of 120 becomes packed 0 and bonus 120; otherwise it becomes packed 120 and bonus
		// 0. A row's EKW is ekwCount, or weight / 4.5 when ekwCount is not positive, so weight 450
		// counts as 100. Waste is sent as -|waste| so it draws below zero, with values under 1e-9
		// becoming 0. Per station, the largest row waste is kept rather than a sum.
		AgChartOptions<?> options = new AgChartOptions()
				              .setBackground(new AgChartBackground()
						                             .setVisible(true)
						                             .setFill("var(--wa-color-surface-default)")
				              )
				              .setLegend(new AgChartLegendOptions()
						                         .setEnabled(showLegend)
				              )
				              .setSeries(List.of(
						              new AgBarSeriesOptions()
								              .setType("bar")
								              .setXKey("name")
								              .setYKey("packed")
								              .setYName("Packed")
								              .setStacked(true)
						                      .setHighlight(new AgSeriesHighlightOptions()
						                                            .setDimOpacity(1.0))
						                      ,
						              new AgBarSeriesOptions()
								              .setType("bar")
								              .setXKey("name")
								              .setYKey("bonus")
								              .setYName("Bonus")
								              .setStacked(true)
								              .setHighlight(new AgSeriesHighlightOptions()
										                            .setDimOpacity(1.0))
						              ,
						              new AgBarSeriesOptions()
								              .setType("bar")
								              .setXKey("name")
								              .setYKey("waste")
								              .setYName("Waste")
								              .setStacked(true)
								              .setHighlight(new AgSeriesHighlightOptions()
										                            .setDimOpacity(1.0))
				              ))
				              .setAxes(new AgAxesOptions()
						                       .setCategory(new AgCategoryAxisOptions()
								                                    .setType("category")
						                       )
						                       .setNumber(new AgNumberAxisOptions()
								                                  .setType("number")
						                       )
				              )
				;
		// Returned as an already-resolved Uni, so no asynchronous work happens here. On the
		// client, Top and Bottom first get shared bounds: the lower min and higher max of the two.
		// Every emitted snapshot then passes through __withYAxisHeadroom. It finds the max over
		// packed, bonus, movingTarget and target keys and the min over waste keys, then pads each
		// by 1 when its magnitude is at most 10, or by 5% otherwise. Example: max 200 and waste
		// -30 give a number-axis max of 210 and min of -31.5. An existing larger max is never
		// lowered.
		return Uni.createFrom().item(options);
	}

	// Extends the inherited style list. The host sizing below feeds the client resize handler.
	// Inside requestAnimationFrame, that handler reads the host's offsetWidth and offsetHeight,
	// falling back to the window size when no element or a zero size is found. It calls
	// updateFromProvider(false) only when either dimension changed since the last frame. A pending
	// frame is cancelled on each new resize event, so a burst of events runs the update once.
	@Override
	public List<String> styles()
	{
		// Appends to the list that super.styles() returns, so that list must be mutable; an
		// immutable list would make add throw UnsupportedOperationException.
		List<String> out = super.styles();
		// Makes :host display:block, filling its container at 100% width and height. The 300 pixel
		// minimum keeps the chart at a visible height even where the parent's height is auto and a
		// percentage height has nothing to resolve against.
		out.add(":host {display:block;width: 100%;height: 100%;min-height: 300px;}");
		// Stretches the chart's wrapper and canvas elements to the host box. The !important flag
		// lets these rules win over ordinary declarations, including inline styles that lack
		// !important.
		out.add(":host .ag-charts-wrapper, :host .ag-charts-canvas-center, :host .ag-charts-canvas {width: 100% !important;height: 100% !important;}");
		// Returns the same list instance with the two rules appended last, so among equally
		// specific rules they take precedence in the cascade.
		return out;
	}

}
