/*
 * Shows a strip of season totals for a list of selected session ids. It is an Angular component:
 * its TypeScript members are given as annotation strings, and its template is built as a JWebMP
 * element tree in the constructor. Setting the sessionIds input asks SeasonReportService for a
 * combined report and stores the result in selectedReport. Template bindings then call report(),
 * stationCount() and sessionCount(), and each reads selectedReport and picks, per session, the
 * scale or barcode branch named by app.scaleOrBarcode. Clearing the ids or a service error sets
 * selectedReport to null, and that hides the whole strip.
 */
package za.co.seltavia.web.assist.pages.parts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgLet;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.tag.WaTag;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.SeasonReportService;
import za.co.uweassist.web.theme.Icon;

/**
 * The NgFields and NgMethods strings become members of the same generated component class. So
 * selectedReport, _sessionIds and _fetchInFlight are state shared by the input setter, the fetch
 * callbacks and every method the template binds to.
 */
@NgComponent("uwe-season-report-header")
@NgComponentReferences({
        // AppProvider is a full reference, and both the methods and the template read
        // app.scaleOrBarcode from it. SeasonReportService is marked referenceOnly and is created
        // with new in a field initializer below rather than injected.
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(value = SeasonReportService.class, referenceOnly = true),
})
@NgImportReferences({
        // Input is needed for the @Input() decorator on the sessionIds setter.
        @NgImportReference(value = "inject", reference = "@angular/core"),
        @NgImportReference(value = "Input", reference = "@angular/core")
})@NgFields

({
        // The setter is the only caller of fetchSelectedSeasonReport. A non-array value is stored
        // as an empty array, a non-empty one starts a fetch, and an empty one clears
        // selectedReport. The fetch drops falsy ids and trims the rest. While _fetchInFlight is
        // set it returns at once, so an id list passed during a pending request starts no request
        // of its own. The success, error and catch paths all reset the flag. On success the result
        // is dropped if _sessionIds has since emptied. Otherwise sessionReports are sorted into id
        // order: for ids [b, a], a follows b, and unknown ids go last.
        @NgField("""
private _sessionIds: string[] = [];
@Input() set sessionIds(val: string[]) {
    try {
        this._sessionIds = Array.isArray(val) ? val : [];
        if (this._sessionIds.length > 0) {
            this.fetchSelectedSeasonReport(this._sessionIds);
        } else {
            this.selectedReport = null;
        }
    } catch { this.selectedReport = null; }
}
get sessionIds(): string[] { return this._sessionIds; }
"""),
        @NgField("private seasonReportService = new SeasonReportService();"),
        @NgField("private _fetchInFlight: boolean = false;"),
        @NgField("private selectedReport: any = null;")
})
@NgMethods({
        // report(), stationCount() and sessionCount() use one selection rule per session report.
        // The wanted id is app.scaleOrBarcode in upper case, cut to BARCODE or SCALE when it
        // starts with either, so 'Scale (kg)' matches an entry with id 'scale'. With no match, the
        // SCALE entry is used, then the first entry. report() sums the six totals from each chosen
        // entry's sessionReport, or returns null if none had one. stationCount() counts distinct
        // session|line|station keys across the chosen entry's line reports and skips stations with
        // both names empty. sessionCount() counts sessions that have a chosen entry.
        @NgMethod("""
    private getSeasonReport(): any {
        try {
            return this.selectedReport || null;
        } catch {
            return null;
        }
    }
"""),
        @NgMethod("""
    private fetchSelectedSeasonReport(ids: string[]): void {
        try {
            if (!Array.isArray(ids) || ids.length === 0 || !this.seasonReportService) { this.selectedReport = null; return; }
            if (this._fetchInFlight) return;
            this._fetchInFlight = true;
            const sessionIds = ids.filter(x => !!x).map(x => (x + '').trim()).filter(x => !!x);
            if (sessionIds.length === 0) { this._fetchInFlight = false; this.selectedReport = null; return; }
            this.seasonReportService.fetchSelected(sessionIds, (dto: any) => {
                    this._fetchInFlight = false;
                    if (this._sessionIds.length === 0) { this.selectedReport = null; return; }
                    try {
                        if (dto && Array.isArray(dto.sessionReports)) {
                            // Keep incoming order according to provided ids
                            const order = new Map<string, number>();
                            sessionIds.forEach((id, idx) => order.set((id || '').toString(), idx));
                            dto.sessionReports.sort((a: any, b: any) => {
                                const ak = a?.id ? order.get(a.id.toString()) : undefined;
                                const bk = b?.id ? order.get(b.id.toString()) : undefined;
                                if (ak === undefined && bk === undefined) return 0;
                                if (ak === undefined) return 1;
                                if (bk === undefined) return -1;
                                return ak - bk;
                            });
                        }
                    } catch {}
                    this.selectedReport = dto || null;
                }, (_: any) => {
                    this._fetchInFlight = false;
                    this.selectedReport = null;
                }
            );
        } catch {
            this._fetchInFlight = false;
            this.selectedReport = null;
        }
    }
"""),
        @NgMethod("""
    public report(): any {
        try {
            const season = this.getSeasonReport();
            const reports = Array.isArray(season?.sessionReports) ? season.sessionReports : [];
            if (!reports || reports.length === 0) return null;
            const selRaw = ((this.app.scaleOrBarcode ?? '') + '').toUpperCase();
            const sel = selRaw.startsWith('BARCODE') ? 'BARCODE' : (selRaw.startsWith('SCALE') ? 'SCALE' : selRaw);
            const totals: any = { units: 0, boxes: 0, pallets: 0, ekwCount: 0, weight: 0, wasteKg: 0 };
            let hit = false;
            for (const dto of reports) {
                if (!dto || !Array.isArray(dto.scaleOrBarcode)) continue;
                let sob = dto.scaleOrBarcode.find((s: any) => ((s?.id ?? '') + '').toUpperCase() === sel);
                if (!sob) {
                    sob = dto.scaleOrBarcode.find((s: any) => ((s?.id ?? '') + '').toUpperCase() === 'SCALE')
                            || dto.scaleOrBarcode[0];
                }
                const sr = sob?.sessionReport;
                if (!sr) continue;
                hit = true;
                totals.units += Number(sr.units || 0);
                totals.boxes += Number(sr.boxes || 0);
                totals.pallets += Number(sr.pallets || 0);
                totals.ekwCount += Number(sr.ekwCount || 0);
                totals.weight += Number(sr.weight || 0);
                totals.wasteKg += Number(sr.wasteKg || 0);
            }
            return hit ? totals : null;
        } catch (e) {
            return null;
        }
    }
"""),
        @NgMethod("""
    public stationCount(): number {
        try {
            const season = this.getSeasonReport();
            const reports = Array.isArray(season?.sessionReports) ? season.sessionReports : [];
            if (!reports || reports.length === 0) return 0;
            const selRaw = ((this.app.scaleOrBarcode ?? '') + '').toUpperCase();
            const sel = selRaw.startsWith('BARCODE') ? 'BARCODE' : (selRaw.startsWith('SCALE') ? 'SCALE' : selRaw);
            const stations = new Set<string>();
            for (const dto of reports) {
                if (!dto || !Array.isArray(dto.scaleOrBarcode)) continue;
                let sob = dto.scaleOrBarcode.find((s: any) => ((s?.id ?? '') + '').toUpperCase() === sel);
                if (!sob) {
                    sob = dto.scaleOrBarcode.find((s: any) => ((s?.id ?? '') + '').toUpperCase() === 'SCALE')
                            || dto.scaleOrBarcode[0];
                }
                if (!sob) continue;
                const perPi = Array.isArray(sob.perInstructionReports) ? sob.perInstructionReports : [];
                const sessionKey = (dto?.id ?? dto?.sessionName ?? '').toString();
                for (const pir of perPi) {
                    const lines = Array.isArray(pir?.lineReports) ? pir.lineReports : [];
                    for (const line of lines) {
                        const lineName = (line?.lineName ?? '').toString();
                        const stationResults = Array.isArray(line?.stationResults) ? line.stationResults : [];
                        for (const st of stationResults) {
                            const stationName = (st?.stationName ?? '').toString();
                            if (!lineName && !stationName) continue;
                            stations.add(sessionKey + '|' + lineName + '|' + stationName);
                        }
                    }
                }
            }
            return stations.size;
        } catch (e) {
            return 0;
        }
    }
"""),
        @NgMethod("""
    public sessionCount(): number {
        try {
            const season = this.getSeasonReport();
            const reports = Array.isArray(season?.sessionReports) ? season.sessionReports : [];
            if (!reports || reports.length === 0) return 0;
            const selRaw = ((this.app.scaleOrBarcode ?? '') + '').toUpperCase();
            const sel = selRaw.startsWith('BARCODE') ? 'BARCODE' : (selRaw.startsWith('SCALE') ? 'SCALE' : selRaw);
            let count = 0;
            for (const dto of reports) {
                if (!dto || !Array.isArray(dto.scaleOrBarcode)) continue;
                let sob = dto.scaleOrBarcode.find((s: any) => ((s?.id ?? '') + '').toUpperCase() === sel);
                if (!sob) {
                    sob = dto.scaleOrBarcode.find((s: any) => ((s?.id ?? '') + '').toUpperCase() === 'SCALE')
                            || dto.scaleOrBarcode[0];
                }
                if (!sob) continue;
                count += 1;
            }
            return count;
        } catch (e) {
            return 0;
        }
    }
""")
})


public
class SeasonReportHeader
        extends DivSimple<SeasonReportHeader>
        implements INgComponent<SeasonReportHeader> {
    // Builds the template once. The Angular expressions in its attributes and text run on every
    // change detection pass, and each binding that calls report() recomputes the totals from
    // selectedReport on its own call.
    public SeasonReportHeader() {
        // Hides the strip and all child clusters whenever report() is null. That happens before
        // the first fetch returns, after the ids are cleared, after a service error, or when no
        // session's chosen entry has a sessionReport. It also stops the report().units style
        // bindings below from reading a property of null.
        addAttribute("*ngIf", "report()");
        addStyle("margin-top", "3px");
        // Marks the host div with the Web Awesome cluster and split classes that lay out the child
        // clusters.
        addClass("wa-cluster wa-split");
        // Each group shows only when app.scaleOrBarcode equals exactly 'Scale' or exactly
        // 'Barcode'. Any other value, even one the methods accept by prefix, leaves the host div
        // with no visible tags. Totals go through the number pipe with '2.2-2' and then have their
        // grouping commas swapped for spaces: 1234.5 becomes '1,234.50' and then '1 234.50', and 5
        // becomes '05.00'. Counts use '1.0-0'. The waste tag's NgLet computes wasteKg / (weight +
        // wasteKg) × 100. So 12 kg of waste with 88 kg of weight gives 12.00% and the warning
        // variant, while exactly 10% keeps the success variant.
        add(new WaCluster()
                .addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'")
                .add(new WaCluster()
                        .add(new WaTag().add(new Icon("box"))
                                .setVariant(Variant.Success)
                                .setText("{{(report().units | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Units"))
                        .add(new WaCluster()
                                .add(new WaTag().add(new Icon("layer-group"))
                                        .setVariant(Variant.Success)
                                        .setText("{{(report().boxes | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Boxes"))
                        ).add(new WaCluster()
                                .add(new WaTag().add(new Icon("truck"))
                                        .setVariant(Variant.Success)
                                        .setText("{{(report().pallets | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Pallets"))
                        )))
                .add(new WaCluster()
                        .addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'")
                        .add(new WaTag().add(new Icon("database"))
                                .setVariant(Variant.Warning)
                                .setText("{{(stationCount() | number : '1.0-0' : 'en-US')?.split(',').join(' ')}} station values across {{(sessionCount() | number : '1.0-0' : 'en-US')?.split(',').join(' ')}} sessions")))
                .add(new WaCluster()
                        .addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'")
                        .add(new WaCluster()
                                .add(new WaTag()
                                        .add(new Icon("box-archive"))
                                        .setVariant(Variant.Success)
                                        .setRenderTextBeforeChildren(true)
                                        .setText("{{(report().ekwCount | number : '2.2-2' : 'en-US' )?.split(',').join(' ')}} EKW"))
                                .add(new WaCluster()
                                        .add(new WaTag()
                                                .add(new Icon("box"))
                                                .setVariant(Variant.Success)
                                                .setRenderTextBeforeChildren(true)
                                                .setText("{{(report().weight | number : '2.2-2' : 'en-US')?.split(',').join(' ') }} kg"))))
                        .add(new WaCluster()
                                .add(new NgLet("sessionWastePercentage", "(report().wasteKg || 0) / ((report().weight || 0) + (report().wasteKg || 0)) * 100"))
                                .add(new WaTag()
                                        .add(new Icon("fire"))
                                        .setRenderTextBeforeChildren(true)
                                        .addAttribute("[variant]", "sessionWastePercentage > 10 ? 'warning' : 'success'")
                                        .setText("{{(report().wasteKg | number : '2.2-2' : 'en-US')?.split(',').join(' ') }}kg {{(sessionWastePercentage | number : '2.2-2' : 'en-US')?.split(',').join(' ')}}% Waste"))))
                .add(new WaCluster()
                        .addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'")
                        .add(new WaCluster()
                                .add(new WaTag().add(new Icon("box"))
                                        .setVariant(Variant.Success)
                                        .setText("{{(report().units | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Units"))
                        .add(new WaCluster()
                                .add(new WaTag().add(new Icon("layer-group"))
                                        .setVariant(Variant.Success)
                                        .setText("{{(report().boxes | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Boxes"))
                        ).add(new WaCluster()
                                .add(new WaTag().add(new Icon("truck"))
                                        .setVariant(Variant.Success)
                                        .setText("{{(report().pallets | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Pallets"))
                        )))
                .add(new WaCluster()
                        .addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'")
                        .add(new WaTag().add(new Icon("database"))
                                .setVariant(Variant.Warning)
                                .setText("{{(stationCount() | number : '1.0-0' : 'en-US')?.split(',').join(' ')}} station values across {{(sessionCount() | number : '1.0-0' : 'en-US')?.split(',').join(' ')}} sessions")))
                .add(new WaCluster()
                        .addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'")
                        .add(new WaCluster()
                                .add(new WaTag()
                                        .add(new Icon("box-archive"))
                                        .setVariant(Variant.Success)
                                        .setRenderTextBeforeChildren(true)
                                        .setText("{{(report().ekwCount | number : '2.2-2' : 'en-US' )?.split(',').join(' ')}} EKW"))
                                .add(new WaCluster()
                                        .add(new WaTag()
                                                .add(new Icon("box"))
                                                .setVariant(Variant.Success)
                                                .setRenderTextBeforeChildren(true)
                                                .setText("{{(report().weight | number : '2.2-2')?.split(',').join(' ') }} kg")))
                                .add(new WaCluster()
                                        .add(new NgLet("sessionBarcodeWastePercentage", "(report().wasteKg || 0) / ((report().weight || 0) + (report().wasteKg || 0)) * 100"))
                                        .add(new WaTag()
                                                .add(new Icon("fire"))
                                                .setRenderTextBeforeChildren(true)
                                                .addAttribute("[variant]", "sessionBarcodeWastePercentage > 10 ? 'warning' : 'success'")
                                                .setText("{{(report().wasteKg | number : '2.2-2')?.split(',').join(' ') }}kg {{(sessionBarcodeWastePercentage | number : '2.2-2')?.split(',').join(' ')}}% Waste")))));
    }
}
