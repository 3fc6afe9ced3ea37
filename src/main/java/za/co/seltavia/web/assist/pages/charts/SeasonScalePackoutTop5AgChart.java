/*
 * Defines an Angular bar-chart component that fetches average EKW per hour per station for the
 * selected season sessions and plots the `top` list of the reply. `ngDoCheck` compares the app
 * provider's `scaleOrBarcode` and the normalised session key with the last seen values, records
 * each change at once, and calls `loadFromRest`. `loadFromRest` allows one request at a time,
 * guarded by `_fetchInFlight`. A call made during a request sets `_fetchPending` instead. When the
 * request succeeds or fails, that flag triggers one more load, which reads the current session
 * ids.
 */
package za.co.seltavia.web.assist.pages.charts;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgComponentTagAttribute;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.tstypes.string;
import com.jwebmp.plugins.agcharts.AgChart;
import com.jwebmp.plugins.agcharts.options.AgChartOptions;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.DashboardConfigDTO;

/**
 * `sessionKey` trims, drops blanks and sorts the ids, so [' b', '', 'a'] becomes 'a,b'. A blank
 * key stops the load. Requests are coalesced: if change A starts a fetch and changes B and C
 * arrive before it ends, only `_fetchPending` is set. When the reply comes back, exactly one more
 * fetch runs, using the key current at that moment. A bar name falls back from `stationName` to
 * `stationId` to an empty string. Values pass through unary plus, so a missing or non-numeric
 * value becomes 0.
 */
@NgComponent("uwe-season-scale-packout-top5-agchart")
@NgInput(value = "dashboardConfig", type = DashboardConfigDTO.class)
@NgInput(value = "sessionIds", type = string.class, array = true, attributeReference = "selectedSeasonSessionIds", mandatory = true)
@NgComponentTagAttribute(key = "style", value = "width:100%")
@NgComponentReference(AppProvider.class)
@NgImportReference(value = "HttpClient", reference = "@angular/common/http")
@NgImportReference(value = "inject", reference = "@angular/core")
@NgField("private http = inject(HttpClient);")
@NgField("private _lastScaleOrBarcode: string = '';")
@NgField("private _lastSessionKey: string = '';")
@NgField("private _fetchInFlight: boolean = false;")
@NgField("private _fetchPending: boolean = false;")
@NgMethod("""
  private sessionKey(arr: any): string {
    try {
      const a = Array.isArray(arr) ? arr : (arr ? [arr] : []);
      return a.map(x => (x ?? '').toString().trim()).filter(x => !!x).sort().join(',');
    } catch { return ''; }
  }
""")
@NgMethod("""
  private loadFromRest(): void {
    try {
      if (!this.http) return;
      const key = this.sessionKey(this.sessionIds());
      if (!key) return;
      if (this._fetchInFlight) { this._fetchPending = true; return; }
      this._fetchInFlight = true;
      const url = `/rest/season/current/stations-avg-ekw?sessionIds=${encodeURIComponent(key)}`;
      this.http.get<any>(url).subscribe({
        next: (dto: any) => {
          this._fetchInFlight = false;
          try {
            const top = Array.isArray(dto?.top) ? dto.top : [];
            const data = top.map((e: any) => ({ name: e?.stationName || e?.stationId || '', value: +e?.avgEkwPerHour || 0 }));
            const options: any = {
              series: [{ type: 'bar', xKey: 'name', yKey: 'value', yName: 'Avg EKW/hr', data }],
              legend: { enabled: false },
            };
            this.chartOptions?.set?.(options);
          } catch {}
          if (this._fetchPending) { this._fetchPending = false; this.loadFromRest(); }
        },
        error: () => {
          this._fetchInFlight = false;
          if (this._fetchPending) { this._fetchPending = false; this.loadFromRest(); }
        }
      });
    } catch { this._fetchInFlight = false; }
  }
""")
@NgMethod("""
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
""")
public class SeasonScalePackoutTop5AgChart extends AgChart<SeasonScalePackoutTop5AgChart>
{
    // Passes a fixed chart id and sets the host's size styles.
    public SeasonScalePackoutTop5AgChart()
    {
        super("seasonScalePackoutTop5AgChart");
        // A fixed 350px height with full width gives the chart a set box.
        addStyle("height", "350px");
        addStyle("width", "100%");
        addStyle("display", "grid");
    }

    // Returns empty options, and the bars appear only after the client fetch sets `chartOptions`.
    @Override
    public Uni<AgChartOptions<?>> getInitialOptions(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return Uni.createFrom().item(new AgChartOptions<>());
    }
}
