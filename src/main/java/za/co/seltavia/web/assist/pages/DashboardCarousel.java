/*
 * Renders a full-screen carousel for one monitor, chosen by route, whose slides each show one
 * station graph. Two sources feed it: the route parameters and the first farm update. Each of
 * these stores its part on the shared `app` object and then calls `updateSelectedMonitor`, so the
 * monitor resolves whichever arrives second. `updateSelectedMonitor` searches only the first
 * packing shed's monitors. It sets `app.selectedMonitorSlides`, which the template's `*ngFor`
 * iterates. The carousel writes the visible slide index back to `app.selectedSlideNumber`.
 */
package za.co.seltavia.web.assist.pages;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBodys;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorParameter;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.routing.NgRoutable;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.webawesome.components.carousel.WaCarousel;
import com.jwebmp.webawesome.components.carousel.WaCarouselItem;
import com.jwebmp.webawesomepro.components.page.WaPageContentsMain;

import za.co.seltavia.web.assist.pages.charts.BarcodeStationEkwGraph;
import za.co.seltavia.web.assist.pages.charts.BarcodeStationPerHourEkwGraph;
import za.co.seltavia.web.assist.pages.charts.ScaleStationEkwGraph;
import za.co.seltavia.web.assist.pages.charts.ScaleStationPerHourEkwGraph;
import za.co.seltavia.web.assist.providers.FarmDTOProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * The route has the form `monitor/3/1`, giving monitor 3 and slide 1. `updateSelectedMonitor`
 * returns without changing anything while `app.farm` is absent or has no packing sheds. It
 * compares with `Number()` on both sides, so a monitorNumber of "2" matches a selected number of
 * 2. A match sets the slides to its slideshow, or to [] when the slideshow is missing. No match
 * sets the slides to undefined, and the template shows this as no slides. Exceptions are only
 * logged.
 */
@NgComponent("uwe-dashboard-carousel")
@NgRoutable(path = "monitor/:monitorNumber/:slideNumber")
@NgImportReference(value = "ActivatedRoute",reference = "@angular/router")
@NgConstructorParameter("private route: ActivatedRoute")
@NgComponentReferences({
        // The providers are injected as `farmProvider` and `app`, the names both constructor
        // bodies use.
        @NgComponentReference(FarmDTOProvider.class),
        @NgComponentReference(AppProvider.class)})
@NgMethod("""
        private updateSelectedMonitor(): void {
            try {
                const app : any = this.app as any;
                const farm = app?.farm as any;
                const monitorNum = Number(app?.selectedMonitorNumber || 0);
                if (!farm || !farm.packingSheds || farm.packingSheds.length === 0) {
                    return;
                }
                const monitors = (farm.packingSheds[0]?.monitors || []) as any[];
                const match = monitors.find((m:any) => Number(m?.monitorNumber) === monitorNum);
                app.selectedMonitor = match;
                app.selectedMonitorSlides = match ? (match.slideshow || []) : undefined;
            } catch (e) {
                console.log(e);
            }
        }
        """)
@NgConstructorBodys({
        // A route parameter that does not parse becomes 0. For example, "abc" gives NaN, which is
        // not finite, so 0 is used. A missing monitorNumber gives `Number('')`, which is 0. The
        // farm subscription uses the `__handledOnce` flag, so this body copies only the first
        // non-null farm and ignores later emissions. Both bodies call `updateSelectedMonitor`
        // because the route and the farm can arrive in either order.
        @NgConstructorBody("    try {\n       \t this.route.paramMap.subscribe(params => {\n           \t const mStr = params.get('monitorNumber') || '';\n           \t const m = Number(mStr);\n           \t this.app.selectedMonitorNumber = Number.isFinite(m) ? m : 0;\n           \t const sStr = params.get('slideNumber') || '0';\n           \t const s = Number(sStr);\n           \t this.app.selectedSlideNumber = Number.isFinite(s) ? s : 0;\n           \t this.updateSelectedMonitor();\n       \t });\n    } catch (e) { console.log(e); }\n"),

        @NgConstructorBody("""
                    try {
                        let __handledOnce = false;
                        this.farmProvider.onUpdate.subscribe(farm => {
                            if (__handledOnce) { return; }
                            if (farm) {
                                __handledOnce = true;
                                this.app.farm = this.farmProvider.farm;
                                this.updateSelectedMonitor();
                            }
                        });
                    } catch (e) { console.log(e); }
                """)

})
public class DashboardCarousel extends DashboardPage<DashboardCarousel>
        implements INgComponent<DashboardCarousel> {

    // Each slide renders at most one of four graphs. The choice depends on `slide.type`, which can
    // be 'Barcode' or 'Scales', and on `trackProgressByHour`. A missing packing session or bonus
    // structure counts as false and selects the non-hourly graph. Any other slide type gives an
    // empty carousel item.
    public DashboardCarousel() {
        // These main-area styles repeat the ones `DashboardPage` already sets.
        this.getMain()
            .addStyle("width", "100vw")
            .addStyle("height", "100vh")
            .addStyle("padding", "0")
            .addStyle("margin", "0")
            .add(
                new WaCarousel()
                    .addAttribute("(waSlideChange)", "app.selectedSlideNumber = $event.index")
                    .addStyle("width", "100%")
                    .addStyle("height", "100%")
                    .add(
                        new WaCarouselItem()
                            .addStyle("width", "100%")
                            .addStyle("height", "100%")
                            .addAttribute("*ngFor", "let slide of (app.selectedMonitorSlides || [])")
                            .add(new NgIf("slide.type === 'Barcode' && (app.packingSession?.bonusStructure?.trackProgressByHour || false)")
                                .add(new BarcodeStationPerHourEkwGraph()))
                            .add(new NgIf("slide.type === 'Barcode' && !(app.packingSession?.bonusStructure?.trackProgressByHour || false)")
                                .add(new BarcodeStationEkwGraph()))
                            .add(new NgIf("slide.type === 'Scales' && (app.packingSession?.bonusStructure?.trackProgressByHour || false)")
                                .add(new ScaleStationPerHourEkwGraph()))
                            .add(new NgIf("slide.type === 'Scales' && !(app.packingSession?.bonusStructure?.trackProgressByHour || false)")
                                .add(new ScaleStationEkwGraph()))
                    )
            );
    }
}
