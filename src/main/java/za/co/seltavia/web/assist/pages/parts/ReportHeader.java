/*
 * Shows a packing session's totals as coloured tags, reading them from the mandatory `results`
 * input, which the template calls as results(). Four clusters are added. The two scale clusters
 * appear only when app.scaleOrBarcode is 'Scale' and the two barcode clusters only when it is
 * 'Barcode', so any other value shows none. Each figure passes through Angular's number pipe and
 * then has its commas swapped for spaces. A waste percentage is computed with NgLet, and its tag
 * turns from success to warning above 10%.
 */
package za.co.seltavia.web.assist.pages.parts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgLet;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.tag.WaTag;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.session.ResultsImpl;
import za.co.uweassist.web.theme.Icon;

@NgComponent("uwe-report-header")
@NgComponentReference(AppProvider.class)
@NgInput(value = "results", attributeReference = "app.packingSession.results",
         type = ResultsImpl.class,
         mandatory = true)
public class ReportHeader
		extends DivSimple<ReportHeader>
		implements INgComponent<ReportHeader>
{
	public ReportHeader()
	{
		addStyle("margin-top", "3px");
		// wa-cluster with wa-split lays the four groups out in one row, spread across the width.
		addClass("wa-cluster wa-split");
		// Totals for scale mode and barcode mode, each shown only while its mode is active
		WaCluster scaleCounts, scaleEKW, barcodeCounts, barcodeEKW;
		// Units use '0.0-0', which rounds to whole numbers: 1234.7 → "1,235" → "1 235". The
		// split and join swap each en-US comma for a space.
		add(scaleCounts = new WaCluster().addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'"));
		
		// Boxes and pallets use '2.2-2': at least two integer digits and exactly two decimals. So
		// 3.456 shows "03.46" and 1234.5 shows "1,234.50", which becomes "1 234.50".
		scaleCounts.add(new WaCluster()
							 .add(new WaTag().setText("{{(results().weighedUnits | number : '0.0-0' : 'en-US')?.split(',').join(' ')}} Units")
											  .setVariant(Variant.Success)
											  .add(new Icon("box")))
							 .add(new WaCluster()
										  .add(new WaTag().setText("{{(results().weighedBoxes | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Boxes")
														   .setVariant(Variant.Success)
														   .add(new Icon("pallet-boxes"))))
							 .add(new WaCluster()
										  .add(new WaTag().setText("{{(results().weighedPallets | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Pallets")
														   .setVariant(Variant.Success)
														   .add(new Icon("forklift"))))
		);

		// setRenderTextBeforeChildren places each tag's text ahead of its icon.
		add(scaleEKW = new WaCluster().addAttribute("*ngIf", "app.scaleOrBarcode === 'Scale'"));
		// Waste percentage is waste / (weighed + waste) * 100. For example, 12 kg waste with 88 kg
		// weighed gives 12 / 100 * 100 = 12, which is over 10, so the tag shows 'warning'. Exactly
		// 10 stays 'success'. When both weights are 0 the division gives NaN, and NaN > 10 is
		// false, so the tag also stays 'success'.
		scaleEKW.add(new WaCluster()
							 .add(
									 new WaTag().setText("{{(results().weighedEkwCount | number : '2.2-2' : 'en-US' )?.split(',').join(' ')}} EKW")
												.setVariant(Variant.Success)
												.add(new Icon("boxes-stacked"))
												.setRenderTextBeforeChildren(true))
							 .add(new WaCluster()
										  .add(
												  new WaTag().setText("{{(results().totalWeighedWeight | number : '2.2-2' : 'en-US')?.split(',').join(' ') }} kg")
															 .setVariant(Variant.Success)
															 .add(new Icon("box-open-full"))
															 .setRenderTextBeforeChildren(true))
							 )
							 .add(
									 new WaCluster()
											 .add(new NgLet("sessionWastePercentage","results().totalWasteWeight / (results().totalWeighedWeight + results().totalWasteWeight) * 100"))
											 .add(
													 new WaTag().setRenderTextBeforeChildren(true)
															 .add(new Icon("dumpster-fire"))
															 .addAttribute("[variant]","sessionWastePercentage > 10 ? 'warning' : 'success'")
															 .setText("{{(results().totalWasteWeight | number : '2.2-2' : 'en-US')?.split(',').join(' ') }}kg {{(sessionWastePercentage | number : '2.2-2' : 'en-US')?.split(',').join(' ')}}% Waste")
											 )
							 )
		);

		// Barcode units use '2.2-2' rather than the scale row's whole-number format, so 5 units
		// show "05.00".
		add(barcodeCounts = new WaCluster().addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'"));
		barcodeCounts.add(new WaCluster()
							   .add(new WaTag().setText("{{(results().scannedUnits | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Units")
												.setVariant(Variant.Success)
												.add(new Icon("box")))
							   .add(new WaCluster()
											.add(new WaTag().setText("{{(results().scannedBoxes | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Boxes")
															 .setVariant(Variant.Success)
															 .add(new Icon("pallet-boxes"))))
							   .add(new WaCluster()
											.add(new WaTag().setText("{{(results().scannedPallets | number : '2.2-2' : 'en-US')?.split(',').join(' ')}} Pallets")
															 .setVariant(Variant.Success)
															 .add(new Icon("forklift"))))
		);

		// This mirrors the scale EKW row, but the percentage divides by totalScannedWeight. Its
		// weight and waste pipes pass no locale, so they format with the application's default
		// locale instead of en-US.
		add(barcodeEKW = new WaCluster().addAttribute("*ngIf", "app.scaleOrBarcode === 'Barcode'"));
		barcodeEKW.add(new WaCluster()
							   .add(new WaTag().setText("{{(results().scannedEkwCount | number : '2.2-2' : 'en-US')?.split(',').join(' ') }} EKW")
												.setVariant(Variant.Success)
												.setRenderTextBeforeChildren(true)
												.add(new Icon("boxes-stacked"))
							   )
							   .add(new WaCluster()
											.add(new WaTag().setText("{{(results().totalScannedWeight | number : '2.2-2')?.split(',').join(' ') }} kg")
															 .setVariant(Variant.Success)
															 .add(new Icon("box-open-full"))
															 .setRenderTextBeforeChildren(true)
											)
							   )
							   .add(
									   new WaCluster()
											   .add(new NgLet("sessionBarcodeWastePercentage","results().totalWasteWeight / (results().totalScannedWeight + results().totalWasteWeight) * 100"))
											   .add(
													   new WaTag().setRenderTextBeforeChildren(true)
															   .add(new Icon("dumpster-fire"))
															   .addAttribute("[variant]","sessionBarcodeWastePercentage > 10 ? 'warning' : 'success'")
															   .setText("{{(results().totalWasteWeight | number : '2.2-2')?.split(',').join(' ') }}kg {{(sessionBarcodeWastePercentage | number : '2.2-2')?.split(',').join(' ')}}% Waste")
											   )
							   )
		);
	}
}
