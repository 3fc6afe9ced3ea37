/*
 * Shows an intake pie chart beside an intake grid and exposes getters that derive per-block rows
 * and totals from shared app data. intakePackedRows groups app.intakeBlocksData by trimmed block
 * name, using 'Unassigned' when a name is blank or missing. It sorts the names and returns each
 * block's intake with its percentage of total intake and of total packed weight, dropping rows
 * whose intake is 0. The packed total uses app.totalPackedKgForSession when that is finite and
 * positive, and otherwise sums app.packedDetailsData. For example, with blocks A=30 and B=70 and a
 * packed total of 50, A gives 30% of intake and 60% of packed, and B gives 70% and 140%. Any error
 * makes the getters return an empty list or 0.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.dialog.WaDialog;

import za.co.seltavia.web.assist.pages.charts.IntakeDetailsPieChart;
import za.co.seltavia.web.assist.pages.tables.session.IntakeDetailsGrid;
import za.co.seltavia.web.assist.providers.app.AppProvider;

/**
 * Intake Details Dialog showing the intake breakdown per block
 * with the IntakeDetailsPieChart and the IntakeDetailsGrid.
 */
@NgComponent("uwe-intake-details-dialog")
@NgComponentReference(AppProvider.class)
@NgField("""
  public get intakePackedRows(): any[] {
    try {
      const blocks = Array.isArray(this.app.intakeBlocksData) ? this.app.intakeBlocksData : [];
      const packed = Array.isArray(this.app.packedDetailsData) ? this.app.packedDetailsData : [];
      const names = Array.from(new Set([
        ...blocks.map((d: any) => ('' + (d?.block ?? 'Unassigned')).trim() || 'Unassigned'),
      ])).sort((a,b)=>(''+a).localeCompare(''+b));
      const mB = new Map<string, number>(blocks.map((d: any) => [ ('' + (d?.block ?? 'Unassigned')).trim() || 'Unassigned', Number(d?.value)||0 ]));
      const totalIntake = blocks.reduce((s: number, d: any) => s + (Number(d?.value)||0), 0);
      const totalPackedFromApp = Number(this.app.totalPackedKgForSession || 0);
      const totalPacked = (isFinite(totalPackedFromApp) && totalPackedFromApp > 0)
        ? totalPackedFromApp
        : packed.reduce((s: number, d: any) => s + (Number(d?.value)||0), 0);
      return names.map(n => {
        const i = Number(mB.get(n) || 0);
        const intakePct = totalIntake > 0 ? (i / totalIntake) * 100 : 0;
        const packedPct = totalPacked > 0 ? (i / totalPacked) * 100 : 0;
        return { block: n, intake: i, intakePct, packedPct };
      }).filter(r => (r.intake > 0));
    } catch { return []; }
  }

  public get totalIntake(): number {
    try {
      const blocks = Array.isArray(this.app.intakeBlocksData) ? this.app.intakeBlocksData : [];
      return blocks.reduce((s: number, d: any) => s + (Number(d?.value)||0), 0);
    } catch { return 0; }
  }

  public get totalPacked(): number {
    try {
      const totalPackedFromApp = Number(this.app.totalPackedKgForSession || 0);
      if (isFinite(totalPackedFromApp) && totalPackedFromApp > 0) return totalPackedFromApp;
      const packed = Array.isArray(this.app.packedDetailsData) ? this.app.packedDetailsData : [];
      return packed.reduce((s: number, d: any) => s + (Number(d?.value)||0), 0);
    } catch { return 0; }
  }
""")
public class IntakeDetailsDialog extends WaDialog<IntakeDetailsDialog>
{
  public IntakeDetailsDialog()
  {
    // "intakeDetailsDialog" is the dialog's identifier, used to open it from elsewhere.
    super("intakeDetailsDialog");
    // Light dismiss lets a click outside the dialog close it, as well as the footer button.
    this.addAttribute("[lightDismiss]", "true");
    this.setWidth("8000px");
    this.addAttribute("label", "Intake Breakdown");

    DivSimple<?> body = new DivSimple<>()
        .addStyle("display", "flex")
        .addStyle("flex-direction", "row")
        .addStyle("gap", "16px")
        .addStyle("align-items", "flex-start")
        .addStyle("width", "100%");

    // The chart pane keeps a fixed 380px basis and never shrinks below 300px, so the pie chart
    // stays readable.
    DivSimple<?> chartPane = new DivSimple<>()
        .addStyle("flex", "0 0 380px")
        .addStyle("min-width", "300px");
    chartPane.add(new IntakeDetailsPieChart());

    // The grid pane takes the remaining width. `min-width: 0` lets it shrink inside the flex row,
    // and `overflow: auto` scrolls wide tables instead of pushing the chart aside.
    DivSimple<?> gridPane = new DivSimple<>()
        .addStyle("flex", "1 1 auto")
        .addStyle("min-width", "0")
        .addStyle("overflow", "auto");
    gridPane.add(new IntakeDetailsGrid());

    body.add(chartPane);
    body.add(gridPane);

    this.add(body);
    // The footer button closes the dialog through its `data-dialog="close"` attribute.
    this.add((GlobalChildren) new WaButton("Close").setVariant(Variant.Neutral).setAppearance(Appearance.Outlined).addAttribute("slot","footer").addAttribute("data-dialog","close"));
  }
}
