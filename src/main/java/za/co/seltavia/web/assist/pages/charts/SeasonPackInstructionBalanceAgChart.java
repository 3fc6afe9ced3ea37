/*
 * Renders in the browser a pie chart of per-instruction values for the selected season sessions,
 * showing either the barcode or the scale figures according to the app object's scaleOrBarcode
 * setting. ngDoCheck drives all loading: it compares that setting and the normalized session key
 * with their last values and calls loadFromRest when the key changes. On a setting change it
 * redraws from the cached response, or loads when nothing is cached. loadFromRest sends one
 * request at a time and repeats it if the selection changed meanwhile, and applyOptions turns a
 * response into pie options.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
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

import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * sessionIds is a mandatory string-array input bound to selectedSeasonSessionIds, and the browser
 * code reads scaleOrBarcode from this.app alongside the AppProvider reference.
 */
@NgComponent("uwe-season-pack-instruction-balance-agchart")
@NgComponentTagAttribute(key = "style", value = "width:100%")
@NgComponentReference(AppProvider.class)
@NgInput(value = "sessionIds", type = string.class, array = true, attributeReference = "selectedSeasonSessionIds", mandatory = true)
@NgImportReference(value = "HttpClient", reference = "@angular/common/http")
@NgImportReference(value = "inject", reference = "@angular/core")
@NgFields({
        // _cached keeps the last accepted response, so switching between barcode and scale redraws
        // without a request. While no setting value has been recorded, each ngDoCheck records the
        // current one, loads if the session key is non-empty, and returns.
        @NgField(value = "private http = inject(HttpClient);"),
        @NgField(value = "private _lastScaleOrBarcode: string = '';"),
        @NgField(value = "private _lastSessionKey: string = '';"),
        @NgField(value = "private _fetchInFlight: boolean = false;"),
        @NgField(value = "private _cached: any = null;")

})
@NgMethods({
        // An empty session key makes loadFromRest send nothing. A response that arrives after the
        // key has changed is dropped and a new request is sent; an error keeps the current chart
        // and retries only if the key changed. applyOptions uses dto.barcode when the upper-cased
        // setting starts with BARCODE, so 'barcode' qualifies, and dto.scale otherwise, including
        // for an empty setting. Each entry becomes an instruction label, 'Unknown' if missing, and
        // a numeric value, 0 if not a number.
        @NgMethod(value = """
                private sessionKey(arr: any): string {
                  try {
                    const a = Array.isArray(arr) ? arr : (arr ? [arr] : []);
                    return a.map(x => (x ?? '').toString().trim()).filter(x => !!x).sort().join(',');
                  } catch { return ''; }
                }
                """),
        @NgMethod(value = """
                private applyOptions(dto: any): void {
                  try {
                    const selRaw = ((this.app.scaleOrBarcode ?? '') + '').toUpperCase();
                    const isBarcode = selRaw.startsWith('BARCODE');
                    const arr = isBarcode ? (dto?.barcode || []) : (dto?.scale || []);
                    const data = (Array.isArray(arr) ? arr : []).map((x: any) => ({
                      instruction: x?.instruction || 'Unknown',
                      value: +x?.value || 0
                    }));
                    const options: any = {
                      series: [{ type: 'pie', angleKey: 'value', labelKey: 'instruction', data }],
                      legend: { position: 'right' }
                    };
                    this.chartOptions?.set?.(options);
                  } catch {}
                }
                """),
        @NgMethod(value = """
                private loadFromRest(): void {
                  try {
                    if (!this.http) return;
                    const key = this.sessionKey(this.sessionIds());
                    if (!key) return;
                    if (this._fetchInFlight) return;
                    this._fetchInFlight = true;
                    const url = `/rest/season/current/instructions-pie?sessionIds=${encodeURIComponent(key)}`;
                    this.http.get<any>(url).subscribe({
                      next: (dto: any) => {
                        this._fetchInFlight = false;
                        if (this.sessionKey(this.sessionIds()) !== key) { this.loadFromRest(); return; }
                        this._cached = dto;
                        this.applyOptions(dto);
                      },
                      error: () => {
                        this._fetchInFlight = false;
                        if (this.sessionKey(this.sessionIds()) !== key) this.loadFromRest();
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
                      const sk = this.sessionKey(this.sessionIds());
                      if (sk) { this._lastSessionKey = sk; this.loadFromRest(); }
                      return;
                    }
                    if (now !== this._lastScaleOrBarcode) {
                      this._lastScaleOrBarcode = now;
                      if (this._cached) this.applyOptions(this._cached); else this.loadFromRest();
                    }
                    const key = this.sessionKey(this.sessionIds());
                    if (key !== this._lastSessionKey) { this._lastSessionKey = key; this.loadFromRest(); }
                  } catch {}
                }
                """)
})
public class SeasonPackInstructionBalanceAgChart
        extends AgChart<SeasonPackInstructionBalanceAgChart> {

    // Fixes the host as a full-width block 400px high.
    public SeasonPackInstructionBalanceAgChart() {
        super("seasonPackInstructionBalanceAgChart");
        addStyle("height", "400px");
        addStyle("width", "100%");
        addStyle("display", "block");
    }

    // Returns empty options; the pie gets its data only in the browser, once applyOptions sets
    // chartOptions.
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response) {
        return Uni.createFrom().item(new AgChartOptions());
    }
}
