/*
 * Generates an Angular pie-chart component that fetches per-instruction totals for the selected
 * season sessions, draws them as a pie, and lets a click on a slice toggle that instruction in a
 * shared filter. The Java class only sets the host element's size and styles; the annotations
 * supply the TypeScript fields, methods and lifecycle hooks. Data flows from the session ids
 * through two REST calls into the shared `app` object, and `__buildOptions` turns
 * `app.intakeDetailsData` into chart options. Angular's change hooks watch the ids, the
 * scale/barcode mode, the data signature and the page theme, and each change rebuilds the options
 * or starts a new fetch.
 */
package za.co.seltavia.web.assist.pages.contents.graphs;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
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
import com.jwebmp.plugins.agcharts.AgPieChart;

import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * Registers the component under this selector. The lifecycle order is: `initialize` runs on init
 * and records the current scale/barcode mode, pushes a first set of options, attaches the theme
 * observer and starts the data fetch. `ngOnChanges` then reacts to new `sessionIds` bindings, and
 * `ngDoCheck` runs on every change-detection pass to catch mode, data and filter changes. On
 * destroy, the `MutationObserver` is disconnected and cleared, so a later `attachThemeObserver`
 * call would create a new one instead of returning early.
 */
@NgComponent("season-instruction-filter-graph")
@NgImportReferences(
        {
                // These names become TypeScript imports. The grid and enterprise modules are only
                // used by the constructor body, which passes them to
                // `ModuleRegistry.registerModules` each time an instance is constructed. The
                // integrated charts module is registered with the enterprise charts module
                // attached through `.with(...)`. `HttpClient` and `inject` back the `http` field,
                // and `Input` backs the `sessionIds` binding.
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
                @NgImportReference(value = "IntegratedChartsModule ", reference = "ag-grid-enterprise"),
                @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
                @NgImportReference(value = "inject", reference = "@angular/core"),
                @NgImportReference(value = "Input", reference = "@angular/core")
        })
@NgImportModule(value = "AgCharts")
@NgConstructorBody("""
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
"""
)
@NgComponentReference({
        // Supplies `this.app`, the state this component shares with others. It reads
        // `scaleOrBarcode` (a value starting with BARCODE, in any case, selects barcode data, and
        // anything else selects scale), reads and writes `intakeDetailsData` and
        // `selectedSeasonInstruction`, and writes `intakeBlocksData`. The filter is kept in one of
        // three forms: an empty string for none, the bare name for one, and a JSON array for more.
        // For example, with `Export` selected, clicking `Local` stores `["Export","Local"]`;
        // clicking `export` after that removes it case-insensitively and stores `Local`.
        AppProvider.class
})
@NgFields({
        // Selection keys are the ids sorted and joined with commas, so `[b,a]` and `[a,b]` both
        // give `a,b`. `_lastIdsKey` is the last key seen by `ngOnChanges`. `_dataIdsKey` is the
        // key whose data is loaded, and it is reset to empty when a fetch fails.
        // `ensureIntakeDetails` skips a fetch only when these two keys match. The two in-flight
        // flags keep one request of each kind open at a time. The caches hold the scale and
        // barcode variants so `ngDoCheck` can switch modes at once. `_lastDataSig` and
        // `_themeToken` are change-detection snapshots.
        @NgField("private http = inject(HttpClient);"),
        @NgField("@Input() public sessionIds: string[] = [];"),
        @NgField("private _lastScaleOrBarcode: string = '';"),
        @NgField("private _lastDataSig: string = '';"),
        @NgField("private _themeObserver: any = null;"),
        @NgField("private _themeToken: string = '';"),
        @NgField("private _fetchInFlight: boolean = false;"),
        @NgField("private _fetchedOnce: boolean = false;"),
        @NgField("private _lastIdsKey: string = '';"),
        @NgField("private _dataIdsKey: string = '';"),
        @NgField("private _scaleCache: any[] | null = null;"),
        @NgField("private _barcodeCache: any[] | null = null;"),
        @NgField("private _blockFetchInFlight: boolean = false;")
})
@NgMethods({
        // Uses a non-empty `sessionIds` input first, and falls back to
        // `window.selectedSeasonSessionIds`. Falsy entries are dropped and the rest are turned
        // into strings. Each fetch callback calls this again and ignores its response unless the
        // sorted key still equals the key it requested, so a late reply for an old selection never
        // overwrites newer data. The instructions response may be a bare array, `byInstruction`,
        // `instructions`, `instructionBreakdown`, `scale`/`barcode` arrays, or nested
        // `byInstruction` lists, and each is normalized to `{instruction, value}`. A `rows`
        // payload is summed instead: rows with 100 intake, 80 packed and 0 waste give Intake 100
        // and Packed 80, because buckets with a total of zero or less are dropped.
        @NgMethod("""
    private getSelectedIds(): string[] {
        try {
            // Prefer @Input() sessionIds from parent binding; fall back to window bridge
            const inIds: any = (this.sessionIds as any);
            if (Array.isArray(inIds) && inIds.length > 0) {
                return inIds.filter((x: any) => !!x).map((x: any) => String(x));
            }
            const w: any = (window as any);
            const ids = w?.selectedSeasonSessionIds;
            if (Array.isArray(ids)) return ids.filter((x: any) => !!x).map((x: any) => String(x));
        } catch {}
        return [];
    }
"""),
        @NgMethod("""
    ngOnChanges(): void {
        try {
            // React to sessionIds input changes immediately
            const ids = this.getSelectedIds();
            const key = Array.isArray(ids) ? ids.slice().sort().join(',') : '';
            if (key !== this._lastIdsKey) {
                // Track the latest selection key but don't mark data as up-to-date yet
                this._lastIdsKey = key;
                this._fetchInFlight = false; // allow a new fetch for new selection
                this._blockFetchInFlight = false;
                this.ensureIntakeDetails();
            }
        } catch {}
    }
"""),
        @NgMethod("""
    initialize(): void {
        this._lastScaleOrBarcode = (this.app.scaleOrBarcode || '').toString();
        const opts = this.__buildOptions();
        if (opts && this.chartOptions && typeof this.chartOptions.set === 'function') {
            this.chartOptions.set(opts);
        }
        // provider removed — driven by app caches populated by IntakeVsPackoutAgChart
        this.attachThemeObserver();
        this.ensureIntakeDetails();
    }
"""),
        @NgMethod("""
    private ensureIntakeDetails(): void {
        try {
            if (this._fetchInFlight) return;
            const ids = this.getSelectedIds();
            const idsKey = Array.isArray(ids) ? ids.slice().sort().join(',') : '';
            // Only skip when we know our current cache corresponds to the same selection
            if (idsKey && this._dataIdsKey && idsKey === this._dataIdsKey) return;
            // Don't attempt until we actually have selected session IDs
            if (!Array.isArray(ids) || ids.length === 0) {
                if (this._dataIdsKey) {
                    // Selection cleared: drop data loaded for the previous selection
                    (this.app as any).intakeDetailsData = [];
                    this._scaleCache = null;
                    this._barcodeCache = null;
                    this._dataIdsKey = '';
                    this.chartOptions?.set?.(this.__buildOptions());
                }
                return;
            }
            this.fetchIntakeDetails();
            this.fetchIntakeBlockDetails();
        } catch {}
    }
"""),
        @NgMethod("""
    private fetchIntakeDetails(): void {
        try {
            if (!this.http || this._fetchInFlight) return;
            const ids = this.getSelectedIds();
            if (!Array.isArray(ids) || ids.length === 0) return;
            const idsKey = ids.slice().sort().join(',');
            const url = `/rest/season/current/instructions-pie?sessionIds=${encodeURIComponent(idsKey)}`;
            this._fetchInFlight = true;
            this.http.get<any>(url).subscribe({
                next: (payload: any) => {
                    this._fetchInFlight = false;
                    if (this.getSelectedIds().slice().sort().join(',') !== idsKey) return;
                    try {
                        const modeRaw = ((this.app?.scaleOrBarcode ?? '') + '').toUpperCase();
                        const useBarcode = modeRaw.startsWith('BARCODE');
                        let arr: any[] | undefined = undefined;
                        let arrScale: any[] | undefined = undefined;
                        let arrBarcode: any[] | undefined = undefined;

                        // Try common shapes first
                        if (Array.isArray(payload)) {
                            arr = payload;
                        } else if (Array.isArray(payload?.byInstruction)) {
                            arr = payload.byInstruction;
                        } else if (Array.isArray(payload?.instructions)) {
                            arr = payload.instructions;
                        } else if (Array.isArray(payload?.instructionBreakdown)) {
                            arr = payload.instructionBreakdown;
                        } else if (Array.isArray(payload?.rows)) {
                            // New server shape: { rows: [{ sessionName, intakeKg, packedKg, wasteKg, ...}, ...] }
                            // Aggregate into three instruction-like buckets for a pie: Intake / Packed / Waste
                            try {
                                const rows: any[] = payload.rows as any[];
                                let intake = 0, packed = 0, waste = 0;
                                for (const r of rows) {
                                    const i = Number(r?.intakeKg ?? r?.intake ?? 0);
                                    const p = Number(r?.packedKg ?? r?.packed ?? 0);
                                    const w = Number(r?.wasteKg ?? r?.waste ?? 0);
                                    intake += isFinite(i) ? i : 0;
                                    packed += isFinite(p) ? p : 0;
                                    waste += isFinite(w) ? w : 0;
                                }
                                // Save directly to cache in normalized shape
                                const normFromRows = [
                                    { instruction: 'Intake', value: intake },
                                    { instruction: 'Packed', value: packed },
                                    { instruction: 'Waste', value: waste },
                                ].filter(it => isFinite(it.value) && it.value > 0);
                                (this.app as any).intakeDetailsData = normFromRows;
                                const next = this.__buildOptions();
                                this.chartOptions?.set?.(next);
                                return;
                            } catch { /* fall through to other shapes */ }
                        } else if (Array.isArray(payload?.scale) || Array.isArray(payload?.barcode)) {
                            arrScale = Array.isArray(payload?.scale) ? payload.scale : undefined;
                            arrBarcode = Array.isArray(payload?.barcode) ? payload.barcode : undefined;
                            arr = useBarcode ? (arrBarcode ?? arrScale) : (arrScale ?? arrBarcode);
                        } else if (payload && typeof payload === 'object') {
                            // Look for nested { scale: { byInstruction:[...] }, barcode: { byInstruction:[...] } }
                            const nestedScale = (payload.scale || payload.SCALE);
                            const nestedBarcode = (payload.barcode || payload.BARCODE);
                            if (Array.isArray(nestedScale?.byInstruction)) arrScale = nestedScale.byInstruction;
                            if (Array.isArray(nestedBarcode?.byInstruction)) arrBarcode = nestedBarcode.byInstruction;
                            const chosen = useBarcode ? (arrBarcode ?? arrScale) : (arrScale ?? arrBarcode);
                            if (Array.isArray(chosen)) arr = chosen;
                        }

                        // Normalize to [{ instruction, value }]
                        const normalize = (source: any[] | undefined) => Array.isArray(source) ? source.map((r: any) => {
                            const instruction = (r?.instruction ?? r?.name ?? r?.packInstructionName ?? 'Unknown') + '';
                            const value = Number(r?.value ?? r?.ekwCount ?? r?.ekwEquivalent ?? r?.totalScannedWeight ?? r?.totalWeight ?? r?.weight ?? 0) || 0;
                            return { instruction, value };
                        }) : [];
                        const norm = normalize(arr);

                        // Also build caches when scale/barcode variants are available
                        const normScale = normalize(arrScale);
                        const normBarcode = normalize(arrBarcode);
                        this._scaleCache = normScale && normScale.length > 0 ? normScale : null;
                        this._barcodeCache = normBarcode && normBarcode.length > 0 ? normBarcode : null;

                        // Save to app cache used by __buildOptions
                        (this.app as any).intakeDetailsData = norm;
                        // Mark which selection this data corresponds to
                        this._dataIdsKey = idsKey;

                        // Rebuild chart options immediately
                        const next = this.__buildOptions();
                        this.chartOptions?.set?.(next);
                    } catch {
                        // leave empty
                        (this.app as any).intakeDetailsData = [];
                        // Invalidate data key on failure to normalize
                        this._dataIdsKey = '';
                        const next = this.__buildOptions();
                        this.chartOptions?.set?.(next);
                    }
                },
                error: () => {
                    this._fetchInFlight = false;
                    if (this.getSelectedIds().slice().sort().join(',') !== idsKey) return;
                    (this.app as any).intakeDetailsData = [];
                    this._dataIdsKey = '';
                    const next = this.__buildOptions();
                    this.chartOptions?.set?.(next);
                }
            });
        } catch (e) {
            this._fetchInFlight = false;
        }
    }
"""),
        @NgMethod("""
    private fetchIntakeBlockDetails(): void {
        try {
            if (!this.http || this._blockFetchInFlight) return;
            const ids = this.getSelectedIds();
            if (!Array.isArray(ids) || ids.length === 0) return;
            const idsKey = ids.slice().sort().join(',');
            const mode = (this.app && this.app.scaleOrBarcode ? ('' + this.app.scaleOrBarcode).toLowerCase() : 'scale');
            const url = `/rest/season/current/intake-blocks-pie?sessionIds=${encodeURIComponent(idsKey)}&mode=${encodeURIComponent(mode)}`;
            this._blockFetchInFlight = true;
            this.http.get<any>(url).subscribe({
                next: (payload: any) => {
                    this._blockFetchInFlight = false;
                    if (this.getSelectedIds().slice().sort().join(',') !== idsKey) return;
                    try {
                        const blocks = Array.isArray(payload?.blocks) ? payload.blocks : [];
                        (this.app as any).intakeBlocksData = blocks;
                    } catch {
                        (this.app as any).intakeBlocksData = [];
                    }
                },
                error: () => {
                    this._blockFetchInFlight = false;
                    if (this.getSelectedIds().slice().sort().join(',') !== idsKey) return;
                    (this.app as any).intakeBlocksData = [];
                }
            });
        } catch (e) {
            this._blockFetchInFlight = false;
        }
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
            const now = (this.app.scaleOrBarcode || '').toString();
            // also watch intakeDetailsData shape/length and selectedSeasonInstruction for rebuilds
            const rows = Array.isArray(this.app.intakeDetailsData) ? this.app.intakeDetailsData : [];
            let dataSig = '';
            try {
                // Build a light signature: length + first/last instruction names + sum approx
                const len = rows.length || 0;
                const first = len > 0 ? (rows[0]?.instruction || rows[0]?.packInstructionName || rows[0]?.name || '') : '';
                const last = len > 1 ? (rows[len-1]?.instruction || rows[len-1]?.packInstructionName || rows[len-1]?.name || '') : first;
                let sum = 0;
                for (let i = 0; i < Math.min(10, len); i++) {
                    const r = rows[i];
                    const v = Number(r?.value ?? r?.ekwCount ?? r?.totalScannedWeight ?? r?.totalWeight ?? r?.weight ?? 0);
                    if (isFinite(v)) sum += v;
                }
                dataSig = `${len}|${first}|${last}|${Math.round(sum)}|${(this.app.selectedSeasonInstruction||'')}`;
            } catch { dataSig = `${rows?.length||0}|${(this.app.selectedSeasonInstruction||'')}`; }

            const needRebuild = (now && now !== this._lastScaleOrBarcode) || (dataSig !== this._lastDataSig);
            if (needRebuild) {
                const was = this._lastScaleOrBarcode;
                this._lastScaleOrBarcode = now;
                this._lastDataSig = dataSig;
                // If the toggle changed try to switch instantly using caches; always schedule a refresh fetch to ensure authoritative data for the new mode
                if (was !== now) {
                    const useBarcode = (now + '').toUpperCase().startsWith('BARCODE');
                    const preferred = useBarcode ? this._barcodeCache : this._scaleCache;
                    const fallback = useBarcode ? this._scaleCache : this._barcodeCache;
                    const candidate = Array.isArray(preferred) && preferred.length > 0
                        ? preferred
                        : (Array.isArray(fallback) && fallback.length > 0 ? fallback : null);
                    if (candidate && candidate.length > 0) {
                        (this.app as any).intakeDetailsData = candidate;
                        // Rebuild immediately when swapping datasets from cache
                        const swapped = this.__buildOptions();
                        if (swapped && this.chartOptions && typeof this.chartOptions.set === 'function') {
                            this.chartOptions.set(swapped);
                        }
                    }
                    // Regardless of cache presence, fetch once to refresh with server-accurate data for the new mode
                    try { this._fetchInFlight = false; } catch {}
                    this.fetchIntakeDetails();
                    try { this._blockFetchInFlight = false; } catch {}
                    this.fetchIntakeBlockDetails();
                } else {
                    // Data changed (selection/filter/theme) — just rebuild
                    const next = this.__buildOptions();
                    if (next && this.chartOptions && typeof this.chartOptions.set === 'function') {
                        this.chartOptions.set(next);
                    }
                }
            }
        } catch (e) {
            // no-op
        }
    }
"""),
        @NgMethod("""
    private parseSelectedInstructionList(raw: any): string[] {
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
    }
"""),
        @NgMethod("""
    private toggleInstructionFilter(name: string): void {
        try {
            const next = (name || '').toString().trim();
            if (!next) return;
            const current = this.parseSelectedInstructionList(this.app.selectedSeasonInstruction);
            const key = next.toLowerCase();
            const out: string[] = [];
            let removed = false;
            for (const item of current) {
                const itemKey = (item || '').toString().trim().toLowerCase();
                if (!itemKey) continue;
                if (itemKey === key) {
                    removed = true;
                    continue;
                }
                out.push(item);
            }
            if (!removed) {
                out.push(next);
            }
            if (out.length === 0) {
                this.app.selectedSeasonInstruction = '';
            } else if (out.length === 1) {
                this.app.selectedSeasonInstruction = out[0];
            } else {
                this.app.selectedSeasonInstruction = JSON.stringify(out);
            }
            // provider removed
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
            const hueFallbacks: any = {
                green: { fill: '#22c55e', stroke: '#16a34a' },
                emerald: { fill: '#10b981', stroke: '#059669' },
                teal: { fill: '#14b8a6', stroke: '#0d9488' },
                cyan: { fill: '#06b6d4', stroke: '#0891b2' },
                lime: { fill: '#84cc16', stroke: '#65a30d' },
                yellow: { fill: '#eab308', stroke: '#ca8a04' },
                amber: { fill: '#f59e0b', stroke: '#d97706' },
                orange: { fill: '#f97316', stroke: '#ea580c' },
                sky: { fill: '#0ea5e9', stroke: '#0284c7' },
                blue: { fill: '#3b82f6', stroke: '#2563eb' }
            };
            const natureHues = ['green', 'emerald', 'teal', 'cyan', 'lime', 'yellow', 'amber', 'orange', 'sky', 'blue'];
            const tintSets = [
                { fill: '70', stroke: '50' },
                { fill: '60', stroke: '40' },
                { fill: '50', stroke: '30' }
            ];
            const palette: any[] = [];
            for (const tint of tintSets) {
                for (const hue of natureHues) {
                    const fb = hueFallbacks[hue] || hueFallbacks.green;
                    palette.push({
                        fill: getWAColor(`--wa-color-${hue}-${tint.fill}`, fb.fill),
                        stroke: getWAColor(`--wa-color-${hue}-${tint.stroke}`, fb.stroke)
                    });
                }
            }
            const fills = palette.map((p: any) => p.fill);
            const strokes = palette.map((p: any) => p.stroke);
            // Prefer cached details prepared by SeasonIntakeVsBarcodeAgChart/IntakeVsPackoutAgChart
            // New shape: [{ instruction, value }] representing KG/amount by instruction.
            // Legacy shape: station rows with { type, isStationTruth, packInstructionName, ekwCount }
            const rows = Array.isArray(this.app.intakeDetailsData) ? this.app.intakeDetailsData : [];
            if (!rows || rows.length === 0) {
                // No REST-provided drill data yet; render empty chart configuration
                return { data: [], series: [] };
            }

            let chartData: any[] = [];
            try {
                const first = rows[0] || {};
                if (('instruction' in first) && ('value' in first)) {
                    // New simple array shape
                    chartData = rows.map((r: any) => ({
                        instruction: (r?.instruction ?? 'Unknown') + '',
                        ekw: Number(r?.value ?? 0) || 0
                    }))
                    .filter((d: any) => isFinite(d.ekw) && d.ekw > 0)
                    .sort((a: any, b: any) => b.ekw - a.ekw);
                } else {
                    // Legacy: filter by selected Scale/Barcode and aggregate ekwCount
                    const selRaw = ((this.app.scaleOrBarcode ?? '') + '').toUpperCase();
                    const sel = selRaw.startsWith('BARCODE') ? 'BARCODE' : (selRaw.startsWith('SCALE') ? 'SCALE' : selRaw);
                    const filtered = rows.filter((r: any) => {
                        const t = ((r?.type ?? '') + '').toUpperCase();
                        if (!t) return false;
                        if (t === 'INTAKE') return false;
                        return t === sel || t === (sel + 'S');
                    })
                    // some datasets may not tag isStationTruth; if missing, allow row
                    .filter((r: any) => (r?.isStationTruth === undefined) ? true : !!r?.isStationTruth);

                    const byInstruction = new Map<string, number>();
                    for (const r of filtered) {
                        const name = ((r?.packInstructionName ?? r?.instruction ?? r?.name) || 'No Instruction').toString().trim();
                        const v = Number(
                            r?.ekwCount ??
                            r?.ekwEquivalent ??
                            r?.totalScannedWeight ??
                            r?.totalWeight ??
                            r?.weight ?? 0
                        );
                        const add = (isFinite(v) ? v : 0);
                        if (add > 0) byInstruction.set(name, (byInstruction.get(name) || 0) + add);
                    }
                    chartData = Array.from(byInstruction.entries())
                        .map(([instruction, ekw]) => ({ instruction, ekw }))
                        .sort((a, b) => b.ekw - a.ekw);
                }
            } catch {
                chartData = [];
            }

            const selectedList = this.parseSelectedInstructionList(this.app.selectedSeasonInstruction);
            const selectedSet = new Set(
                (selectedList || [])
                    .map((s: any) => (s ?? '').toString().trim().toLowerCase())
                    .filter((s: any) => !!s)
            );

            return {
                minHeight: 320,
                padding: 0,
                background: { fill: 'transparent' },
                data: chartData,
                legend: { enabled: false },
                listeners: {
                    seriesNodeClick: (event: any) => {
                        const name = event?.datum?.instruction || '';
                        this.toggleInstructionFilter(name);
                    }
                },
                series: [
                    {
                        type: 'pie',
                        angleKey: 'ekw',
                        fills: fills,
                        strokes: strokes,
                        calloutLabelKey: 'instruction',
                        calloutLabel: { enabled: true, color: labelColor },
                        sectorLabelKey: 'ekw',
                        sectorLabel: {
                            enabled: true,
                            color: labelColor,
                            formatter: (params: any) => {
                                const v = Number(params?.datum?.ekw ?? params?.value ?? 0);
                                if (!isFinite(v) || v <= 0) return '';
                                return Math.round(v).toLocaleString();
                            }
                        },
                        legendItemKey: 'instruction',
                        outerRadiusRatio: 0.95,
                        itemStyler: (params: any) => {
                            if (!selectedSet || selectedSet.size === 0) return {};
                            const nm = (params?.datum?.instruction || '').toString().trim().toLowerCase();
                            const isSel = selectedSet.has(nm);
                            return { fillOpacity: isSel ? 1 : 0.3, strokeOpacity: isSel ? 1 : 0.3 };
                        }
                    }
                ]
            };
        } catch (e) {
            return { data: [], series: [] };
        }
    }
""")

})
@NgOnInit("    this.initialize();\n")
@NgOnDestroy("""
    if (this._themeObserver) {
        this._themeObserver.disconnect();
        this._themeObserver = null;
    }
""")
public class SeasonInstructionFilterGraph
        extends AgPieChart<SeasonInstructionFilterGraph>
        implements INgComponent<SeasonInstructionFilterGraph>
{
    // Creates the chart host with fixed sizing. The data and behaviour come from the annotations,
    // which define the TypeScript side of the component.
    public SeasonInstructionFilterGraph()
    {
        // Passes an id string and `ekw`. `ekw` is the field name `__buildOptions` writes into each
        // pie datum and uses as the series `angleKey` and `sectorLabelKey`.
        super("seasonInstructionFilter", "ekw");

        // Makes the host span the full width of its container, which matches the `:host` rule
        // added in `styles`.
        addStyle("width", "100%");
        // Sets a 350px floor, so the chart keeps some height even when the parent does not set
        // one. The chart options ask for a `minHeight` of 320 inside it.
        addStyle("min-height", "350px");
        // Lets the host fill a parent that does have a defined height. Without that, the
        // min-height above sets the size.
        addStyle("height", "100%");
        // Custom elements are inline by default. Making the host a block lets the width, height
        // and min-height above take effect.
        addStyle("display", "block");
    }
    // Adds component-scoped CSS to the list from the parent class, so the inherited rules stay in
    // place.
    @Override
    public List<String> styles()
    {
        // The two rules below are appended to the list returned by the parent class, which is also
        // the list this method returns.
        List<String> out = super.styles();
        // Repeats the inline host sizing as a `:host` rule, so the block display and the 350px
        // minimum also apply through the component stylesheet.
        out.add(":host {" +
                "display:block;" +
                "width: 100%;" +
                "height: 100%;" +
                "min-height: 350px;" +
                "}");
        // Forces the chart's wrapper and canvas elements to fill the host. `!important` is used so
        // these sizes win over other width and height rules that would otherwise apply to those
        // elements.
        out.add(":host .ag-charts-wrapper, :host .ag-charts-canvas-center, :host .ag-charts-canvas {" +
                "width: 100% !important;" +
                "height: 100% !important;" +
                "}");
        // Returns the parent's rules followed by the two `:host` rules added here.
        return out;
    }
}
