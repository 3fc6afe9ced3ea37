/*
 * Draws one horizontal bar, normalised to 100%, with an intake segment and a packed-plus-waste
 * segment for the selected season sessions. A click on the intake segment loads a block breakdown
 * and opens a dialog. ngDoCheck watches the app's scale-or-barcode toggle and a sorted key of
 * sessionIds, and a change in either calls loadFromRest. loadFromRest requests
 * /rest/season/current/intake-vs-barcode, sums the matching series and sets chartOptions. The
 * toggle decides whether packedBarcodeTotal or packedScaleTotal is summed, so it changes the
 * result although the URL stays the same. Label colour, font and segment colours come from CSS
 * custom properties of the active theme, with fixed fallbacks chosen by a wa-dark class on the
 * root or body.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgInputs;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.tstypes.string;
import com.jwebmp.plugins.agcharts.AgChart;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;

import io.smallrye.mutiny.Uni;

import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.DashboardConfigDTO;

/**
 * Season-level overview as a horizontal, normalized stacked bar rendered via AgCharts.
 * Shows two segments for the selected sessions:
 * 1) Intake total
 * 2) Packed + Waste = packed (scale or barcode, per toggle) + waste, in actual kg
 *
 * Values via REST for sessionIds. Clicking the intake segment loads the block breakdown
 * and opens the intake details dialog.
 */
@NgComponent("uwe-season-intake-vs-barcode-agchart")
@NgInputs({
    // sessionIds is mandatory, bound to selectedSeasonSessionIds and read by calling it.
    // sessionKey reduces it to a sorted, comma-joined key, so ['s2', ' s1 ', ''] gives 's1,s2'.
    // That key drives the change check and both request URLs. With an empty key no request is made
    // and the last chart stays. A toggle change and a session change seen in the same check both
    // call loadFromRest; the second only sets _reloadPending, so exactly one more request follows
    // the first.
    @NgInput(value = "dashboardConfig", type = DashboardConfigDTO.class),
    @NgInput(value = "sessionIds", type = string.class, array = true, attributeReference = "selectedSeasonSessionIds", mandatory = true)
})
@NgComponentTagAttribute(key = "style", value = "width:100%")
@NgComponentReference(AppProvider.class)
@NgImportReferences({
    // http serves the totals request and the click listener's request to
    // /rest/season/current/intake-blocks-pie, sent with mode 'barcode' or 'scale'. The listener
    // uses key, isBarcode and totalPacked as they were for the response that drew the chart. It
    // stores the blocks list, or [] on error, in app.intakeBlocksData and stores packed kg without
    // waste in app.totalPackedKgForSession. It then sets open on the element with id
    // intakeDetailsDialog without waiting for the blocks. Clicks on the other segment are ignored.
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core")
})
@NgFields({
        // _fetchInFlight defers a load started while a request is pending (via _reloadPending) until
        // that request ends, and is cleared on success, on error or when an exception is thrown. The two _last fields
        // hold what ngDoCheck compares against.
        @NgField(value = "private http = inject(HttpClient);"),
        @NgField(value = "private _lastScaleOrBarcode: string = '';"),
        @NgField(value = "private _lastSessionKey: string = '';"),
        @NgField(value = "private _fetchInFlight: boolean = false;"),
        @NgField(value = "private _reloadPending: boolean = false;")
})
@NgMethods({
        // loadFromRest finds series by id case-insensitively, and sumValues counts non-finite
        // values as 0, so values [100, '250', 'x'] give 350. With intake 800, packed 500 and waste
        // 200, the segments are 800 and 700 of 1500, labelled 53.3% and 46.7%; a grand total of 0
        // labels both 0.0%. The toggle means barcode when its upper-cased text starts with
        // BARCODE, and a missing toggle means scale. A response that arrives while a reload is
        // pending is not drawn; the request is repeated instead.
        @NgMethod(value = """
          private sessionKey(arr: any): string {
            try {
              const a = Array.isArray(arr) ? arr : (arr ? [arr] : []);
              return a.map(x => (x ?? '').toString().trim()).filter(x => !!x).sort().join(',');
            } catch { return ''; }
          }
        """),
        @NgMethod(value = """
          private loadFromRest(): void {
            try {
              if (!this.http) return;
              const key = this.sessionKey(this.sessionIds());
              if (!key) return;
              if (this._fetchInFlight) { this._reloadPending = true; return; }
              this._fetchInFlight = true;
              const url = `/rest/season/current/intake-vs-barcode?sessionIds=${encodeURIComponent(key)}`;
              this.http.get<any>(url).subscribe({
                next: (dto: any) => {
                  this._fetchInFlight = false;
                  if (this._reloadPending) { this._reloadPending = false; this.loadFromRest(); return; }
                  try {
                    const series = Array.isArray(dto?.series) ? dto.series : [];
                    const byId = (id: string) => series.find((s: any) => (s?.id ?? '').toString().toUpperCase() === id.toUpperCase());
                    const sumValues = (arr: any[]) => {
                      try {
                        return (Array.isArray(arr) ? arr : [])
                          .reduce((s: number, d: any) => s + (isFinite(+d?.value) ? (+d.value) : 0), 0);
                      } catch { return 0; }
                    };

                    // Session-level totals (actual kg — not EKW equivalent)
                    const totalIntake = sumValues(byId('intakeTotal')?.data);

                    // Packed: use scale or barcode total based on toggle
                    const selRaw = (this.app && this.app.scaleOrBarcode ? ('' + this.app.scaleOrBarcode) : 'Scale').toUpperCase();
                    const isBarcode = selRaw.startsWith('BARCODE');
                    const totalPacked = isBarcode
                      ? sumValues(byId('packedBarcodeTotal')?.data)
                      : sumValues(byId('packedScaleTotal')?.data);

                    // Waste (actual kg)
                    const totalWaste = sumValues(byId('waste')?.data);

                    // Combined = packed + waste (single bar segment)
                    const totalPackedPlusWaste = totalPacked + totalWaste;

                    // Intake % = intake / (intake + packedPlusWaste) normalized
                    const grandTotal = totalIntake + totalPackedPlusWaste;
                    const intakePct = grandTotal > 0 ? (totalIntake / grandTotal) * 100 : 0;
                    const packedWastePct = grandTotal > 0 ? (totalPackedPlusWaste / grandTotal) * 100 : 0;

                    // Theme
                    const getWAColor = (varName: string, fallback: string) => {
                      try {
                        if (typeof window !== 'undefined' && window.getComputedStyle) {
                          const el = document.querySelector('.wa-theme-active, [class*="wa-theme-"]') || document.documentElement;
                          const v = window.getComputedStyle(el).getPropertyValue(varName).trim();
                          if (v) return v;
                        }
                      } catch {}
                      return fallback;
                    };
                    const root = document.documentElement;
                    const body = document.body;
                    const isDark = !!(root?.classList?.contains('wa-dark') || body?.classList?.contains('wa-dark'));
                    const labelColor = getWAColor('--wa-color-text-normal', isDark ? '#e5e7eb' : '#111827');
                    const labelFont = getWAColor('--wa-font-family-body', 'sans-serif');
                    const intakeFill = getWAColor('--wa-color-blue-80', isDark ? '#1e3a5f' : '#93c5fd');
                    const intakeStroke = getWAColor('--wa-color-blue-60', isDark ? '#3b82f6' : '#2563eb');
                    const packedFill = getWAColor('--wa-color-green-80', isDark ? '#14532d' : '#6ee7b7');
                    const packedStroke = getWAColor('--wa-color-green-60', isDark ? '#22c55e' : '#10b981');

                    const labelPacked = isBarcode ? 'Packed + Waste (Barcode)' : 'Packed + Waste (Scale)';
                    const data = [{
                      category: 'Season Intake Breakdown',
                      intake: totalIntake,
                      packedPlusWaste: totalPackedPlusWaste
                    }];

                    const options: any = {
                      height: 120,
                      background: { fill: 'transparent' },
                      legend: { enabled: false },
                      theme: {
                        overrides: {
                          bar: { series: { label: { enabled: true, color: labelColor, fontFamily: labelFont, fontWeight: 'bold' } } }
                        }
                      },
                      data,
                      listeners: {
                        seriesNodeClick: (event: any) => {
                          try {
                            const yKey = event?.yKey || '';
                            if (yKey !== 'intake') return;
                            // Fetch block-based intake breakdown from REST endpoint
                            try {
                              if (key) {
                                const mode = isBarcode ? 'barcode' : 'scale';
                                const bUrl = `/rest/season/current/intake-blocks-pie?sessionIds=${encodeURIComponent(key)}&mode=${encodeURIComponent(mode)}`;
                                this.http.get<any>(bUrl).subscribe({
                                  next: (payload: any) => {
                                    try {
                                      const blocks = Array.isArray(payload?.blocks) ? payload.blocks : [];
                                      this.app.intakeBlocksData = blocks;
                                    } catch { this.app.intakeBlocksData = []; }
                                  },
                                  error: () => { this.app.intakeBlocksData = []; }
                                });
                              }
                            } catch { /* noop */ }
                            // Store packed totals for the dialog display
                            try { this.app.totalPackedKgForSession = totalPacked; } catch {}
                            // Open the intake details dialog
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
                          tooltip: { enabled: true, renderer: (p: any) => ({ content: `Intake: ${p?.datum?.intake?.toFixed?.(1) ?? p?.datum?.intake} kg (${intakePct.toFixed(1)}%)` }) },
                          label: { placement: 'inside-center', formatter: () => `Intake: ${intakePct.toFixed(1)}%` }
                        },
                        {
                          type: 'bar',
                          direction: 'horizontal',
                          stacked: true,
                          normalizedTo: 100,
                          xKey: 'category',
                          yKey: 'packedPlusWaste',
                          yName: labelPacked,
                          fill: packedFill,
                          stroke: packedStroke,
                          tooltip: { enabled: true, renderer: (p: any) => ({ content: `${labelPacked}: ${p?.datum?.packedPlusWaste?.toFixed?.(1) ?? p?.datum?.packedPlusWaste} kg (${packedWastePct.toFixed(1)}%)` }) },
                          label: { placement: 'inside-center', formatter: () => `${labelPacked}: ${packedWastePct.toFixed(1)}%` }
                        }
                      ]
                    };
                    this.chartOptions?.set?.(options);
                  } catch {}
                },
                error: () => {
                  this._fetchInFlight = false;
                  if (this._reloadPending) { this._reloadPending = false; this.loadFromRest(); }
                }
              });
            } catch { this._fetchInFlight = false; }
          }
        """),
        @NgMethod(value = """
          ngDoCheck(): void {
            try {
              const now = (this.app.scaleOrBarcode ?? '').toString();
              if (!this._lastScaleOrBarcode) {
                this._lastScaleOrBarcode = now;
                // Kick initial load if we already have session ids
                const sk = this.sessionKey(this.sessionIds());
                if (sk) {
                  this._lastSessionKey = sk;
                  this.loadFromRest();
                }
                return;
              }
              if (now !== this._lastScaleOrBarcode) {
                this._lastScaleOrBarcode = now;
                this.loadFromRest();
              }
              const key = this.sessionKey(this.sessionIds());
              if (key !== this._lastSessionKey) {
                this._lastSessionKey = key;
                this.loadFromRest();
              }
            } catch (e) {
              // no-op wrong v
            }
          }
        """)
})
public class SeasonIntakeVsBarcodeAgChart extends AgChart<SeasonIntakeVsBarcodeAgChart>
{
    // Gives the chart its id and a block layout at a fixed 160px height, 40px more than the height
    // of 120 that loadFromRest puts in the chart options.
    public SeasonIntakeVsBarcodeAgChart()
    {
        super("seasonIntakeVsBarcodeAgChart");
        addStyle("height", "160px");
        addStyle("width", "100%");
        addStyle("display", "block");
    }


    // Returns empty options, so nothing is drawn until the client-side loadFromRest sets
    // chartOptions from the REST totals.
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return Uni.createFrom().item(new AgChartOptions());
    }

    // Appends a :host rule to the list that super.styles() returns, keeping the host at least
    // 160px tall. The !important flag lets it win over min-height rules of normal importance.
    @Override
    public List<String> styles() {
        List<String> out = super.styles();
        out.add(":host { min-height: 160px !important; }");
        return out;
    }
}
