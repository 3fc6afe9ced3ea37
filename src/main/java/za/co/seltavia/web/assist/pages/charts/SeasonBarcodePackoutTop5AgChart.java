/*
 * Draws a bar chart of average EKW/hr per station from the top list of
 * /rest/season/current/stations-avg-ekw for the selected season sessions. ngDoCheck compares the
 * app's scale-or-barcode toggle and a sorted key of sessionIds with the values it last saw, and
 * calls loadFromRest when either differs. loadFromRest builds the URL from that key, maps each top
 * entry to a name and a numeric value, merges dashboardOverrides over the base options and sets
 * chartOptions. The URL depends only on the session key, so a toggle change requests the same
 * endpoint again.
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

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.DashboardConfigDTO;

/**
 * AgChart showing the top barcode stations (highest avg EKW/hr) for the selected season sessions.
 * REST endpoint: /rest/season/current/stations-avg-ekw → top list
 */
@NgComponent("uwe-season-barcode-packout-top5-agchart")
@NgInputs({
    // Both inputs are read by calling them. sessionIds is mandatory and bound to
    // selectedSeasonSessionIds. sessionKey turns it into the trimmed, blank-free, sorted,
    // comma-joined key used both for change detection and as the sessionIds query parameter.
    @NgInput(value = "dashboardConfig", type = DashboardConfigDTO.class),
    @NgInput(value = "sessionIds", type = string.class, array = true, attributeReference = "selectedSeasonSessionIds", mandatory = true)
})
@NgComponentTagAttribute(key = "style", value = "width:100%")
@NgComponentReference(AppProvider.class)
@NgImportReferences({
    // HttpClient is obtained with inject into the http field, and loadFromRest does nothing while
    // that field is unset.
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core")
})
@NgFields({
    // ngDoCheck compares against _lastScaleOrBarcode and _lastSessionKey on every check.
    // _fetchInFlight drops, rather than queues, any load started while a request is pending, and
    // clears _lastSessionKey so that a later check retries it. The flag is cleared on success, on
    // error or when an exception is thrown.
    @NgField(value = """
        private http = inject(HttpClient);"""),
    @NgField(value = """
        private _lastScaleOrBarcode: string = '';"""),
    @NgField(value = """
        private _lastSessionKey: string = '';"""),
    @NgField(value = """
        private _fetchInFlight: boolean = false;""")
})
@NgMethods({
    // A trace of the retry: key 'a' is in flight and the ids change to 'a,b'. ngDoCheck stores
    // 'a,b' and calls loadFromRest, which is refused and blanks the stored key. Each later check
    // then sees 'a,b' !== '' and tries again until the flag clears and the request goes out. A
    // toggle change during a request is retried the same way, because the refused load blanks the
    // key. If the ids become empty, '' is recorded, no request is made and the last bars stay. The
    // overrides merge is shallow, so a present config replaces the base legend, which is on unless
    // showLegend is false.
    @NgMethod(value = """
        private dashboardOverrides(): any {
          try {
            const dc = (this.dashboardConfig && (this.dashboardConfig as any)()) || undefined;
            if (!dc) return {};
            const axes: any = {};
            // Category axis (stations)
            axes.category = {
              type: 'category',
              position: (dc.stationXAxisLocation === 'top' ? 'top' : 'bottom'),
              label: { fontSize: +(dc.stationLabelSize ?? 12) }
            };
            // Number axis (values)
            axes.number = { type: 'number' };
        
            const out: any = {
              axes,
              legend: { enabled: dc.showLegend !== false },
            };
            if (dc.gridBackColour) {
              out.background = { visible: true, fill: dc.gridBackColour };
            }
            return out;
          } catch { return {}; }
        }
        """
    ),
    @NgMethod(value = """
        private sessionKey(arr: any): string {
          try {
            const a = Array.isArray(arr) ? arr : (arr ? [arr] : []);
            return a.map(x => (x ?? '').toString().trim()).filter(x => !!x).sort().join(',');
          } catch { return ''; }
        }
        """
    ),
    @NgMethod(value = """
        private loadFromRest(): void {
          try {
            if (!this.http) return;
            const key = this.sessionKey(this.sessionIds());
            if (!key) return;
            if (this._fetchInFlight) { this._lastSessionKey = ''; return; }
            this._fetchInFlight = true;
            const url = `/rest/season/current/stations-avg-ekw?sessionIds=${encodeURIComponent(key)}`;
            this.http.get<any>(url).subscribe({
              next: (dto: any) => {
                this._fetchInFlight = false;
                try {
                  const top = Array.isArray(dto?.top) ? dto.top : [];
                  const data = top.map((e: any) => ({ name: e?.stationName || e?.stationId || '', value: +e?.avgEkwPerHour || 0 }));
                  let options: any = {
                    series: [{ type: 'bar', xKey: 'name', yKey: 'value', yName: 'Avg EKW/hr', data }],
                    legend: { enabled: false },
                  };
                  // Apply dashboard overrides (legend/axes/background etc.)
                  const overrides = this.dashboardOverrides?.();
                  if (overrides && typeof overrides === 'object') {
                    options = { ...options, ...overrides };
                  }
                  this.chartOptions?.set?.(options);
                } catch {}
              },
              error: () => { this._fetchInFlight = false; }
            });
          } catch { this._fetchInFlight = false; }
        }
        """
    ),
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
            if (now !== this._lastScaleOrBarcode) { this._lastScaleOrBarcode = now; this.loadFromRest(); }
            const key = this.sessionKey(this.sessionIds());
            if (key !== this._lastSessionKey) { this._lastSessionKey = key; this.loadFromRest(); }
          } catch {}
        }
        """
    )
})
public class SeasonBarcodePackoutTop5AgChart extends AgChart<SeasonBarcodePackoutTop5AgChart>
{
    // Passes the chart id to AgChart and sizes the host at a fixed 350px height across the full
    // width, laid out as a grid.
    public SeasonBarcodePackoutTop5AgChart()
    {
        super("seasonBarcodePackoutTop5AgChart");
        addStyle("height", "350px");
        addStyle("width", "100%");
        addStyle("display", "grid");
    }

    // Starts with empty options; the series only appear after the client-side loadFromRest sets
    // chartOptions.
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return Uni.createFrom().item(new AgChartOptions());
    }
}
