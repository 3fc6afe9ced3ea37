/*
 * Builds the page header as a JWebMP component tree whose Angular template strings read two client
 * objects, `app` and `sessionMetaData`, for session state. The left cluster holds the logo, a
 * session selector that opens a sessions table dialog, and a Start or Finalize button chosen by
 * `app.packingSession.status`, each wired to its own dialog. The Start dialog shows three step
 * checks and the actions they unlock. The Finalize dialog shows scale, barcode and weight metrics.
 * A central WebTasksHeader and a right cluster with print, graders and monitors controls complete
 * the bar, and all of it is assembled once in the constructor.
 */
package za.co.seltavia.web.assist.anavigation;

import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.angular.modules.services.angular.AngularRoutingModule;
import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.H3;
import com.jwebmp.core.base.html.H4;
import com.jwebmp.core.base.html.Image;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.badge.WaBadge;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.callout.WaCallout;
import com.jwebmp.webawesome.components.card.WaCard;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.divider.WaDivider;
import com.jwebmp.webawesome.components.progressbar.WaProgressBar;
import com.jwebmp.webawesome.components.progressring.WaProgressRing;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.components.UweGradersManagement;
import za.co.seltavia.web.assist.components.UweMonitorsManagement;
import za.co.seltavia.web.assist.components.UwePrintDropDown;
import za.co.seltavia.web.assist.events.SetLinesDoneEvent;
import za.co.seltavia.web.assist.events.sessions.FinalizeSessionEvent;
import za.co.seltavia.web.assist.events.sessions.OneClickSessionConfigureEvent;
import za.co.seltavia.web.assist.events.sessions.StartSessionEvent;
import za.co.seltavia.web.assist.pages.tables.sessions.PackingSessionsTable;
import za.co.seltavia.web.assist.providers.SessionMetaDataProvider;
import za.co.seltavia.web.assist.providers.SessionsListProvider;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.session.PackingSessionIdUpdateDataService;
import za.co.uweassist.web.theme.Icon;
import za.co.uweassist.web.theme.buttons.UWEButtonSuccess;
import za.co.uweassist.web.theme.buttons.UWEButtonWarning;

/**
 * The class-level references list the providers the generated component depends on. The added
 * client method flips `app.scaleOrBarcode` to 'Barcode' only when it is exactly 'Scale'; any other
 * value, including undefined, becomes 'Scale'.
 */
@NgComponentReferences({
		@NgComponentReference(SessionMetaDataProvider.class),
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(SessionsListProvider.class),
		@NgComponentReference(PackingSessionIdUpdateDataService.class)
})

@NgMethod("switchScaleOrBarcode() {\n" +
		"\tthis.app.scaleOrBarcode = this.app.scaleOrBarcode === 'Scale' ? 'Barcode' : 'Scale';\n" +
		"}")

public class UweHeader
		extends DivSimple<UweHeader>
{

	// Everything is built here once per instance. What changes at runtime comes only from the
	// Angular bindings and `*ngIf`/NgIf conditions embedded in the strings, not from Java state.
	public UweHeader()
	{


		// With wa-split on the host, its three children (left cluster, main WebTasksHeader, right
		// cluster, added near the end) are spread across the bar.
		addClass("wa-split");

		WaCluster<?> leftCluster = new WaCluster<>().addClass("wa-gap-0");
		WaCluster<?> rightCluster = new WaCluster<>().addClass("wa-gap-0");

		leftCluster.add(new Image("logo/logo-small.png").addAttribute("width", "45px"));

		// Tags the left cluster with the websocket group "sessionMetadataDataService". The
		// selector label on the next line interpolates `sessionMetaData.session.reportName` when
		// rendered.
		WebSocketGroupsDirective.addGroup(leftCluster, "sessionMetadataDataService");
		WaButton<?> sessionSelector = new WaButton<>("{{sessionMetaData.session.reportName}}");
		sessionSelector.setAppearance(Appearance.Plain);
		sessionSelector.setCaret(true);
		// Tooltips attach by ID through their `for` attribute, so each ID set here and below must
		// match its tooltip's `for` value. Renaming one side leaves the tooltip detached.
		sessionSelector.setID("sessionSelectorButton");

		leftCluster.add(sessionSelector);
		leftCluster.add(new WaTooltip().addAttribute("for", "sessionSelectorButton").add("Select or switch the current session"));

		// `withOpener` makes the selector button open this dialog, and light dismiss lets a click
		// outside close it. The label slot gets its own WebTasksHeader name, separate from the
		// main header's name.
		WaDialog<? extends WaDialog<?>> sessionSelectorDialog = new WaDialog<>("sessionSelectorDialog");
		sessionSelectorDialog.setWidth("1300px");
		sessionSelectorDialog.setLightDismiss(true);
		sessionSelectorDialog.add(new DivSimple<>().addAttribute("slot", "label").add(new WebTasksHeader("headerWebTasksHeaderDialog")));
		sessionSelectorDialog.withOpener(sessionSelector);
		sessionSelectorDialog.add(new PackingSessionsTable());
		leftCluster.add(sessionSelectorDialog);

		// Declared outside the NgIf chain so the assignment made inside it can be handed to
		// `withOpener` for the pre-check dialog.
		UWEButtonSuccess startButton;
		// Shown only for status 'PackingSessionPlanned'. The `?.` keeps it hidden when
		// `app.packingSession` is null or undefined. The Finalize NgIf uses `!==` on the same
		// expression, so exactly one of the two buttons renders, and an absent session shows
		// Finalize.
		leftCluster.add(new NgIf("app.packingSession?.status === 'PackingSessionPlanned'").add(startButton = new UWEButtonSuccess("{{app.packingSession.packingSessionName}}")
				                                                 .setAppearance(Appearance.Outlined)
				                                                 .addClass("noPrint")
				                                                 .setSuffix(new Icon("play"))
				                                                 .setText("Start")
				                                                 .setID("startSessionButton")));
		leftCluster.add(new WaTooltip().addAttribute("for", "startSessionButton").add("Open session pre-checks and start dialog"));
		// Pre-check dialog opened by the Start button. It lists step flags and the actions that
		// depend on them.
		WaDialog<? extends WaDialog<?>> sessionDialog = new WaDialog<>("sessionDetailsDialog");
		sessionDialog.setWidth("1300px");
		sessionDialog.setLightDismiss(true);
		sessionDialog.add(new DivSimple<>().addAttribute("slot", "label").add(new WebTasksHeader("sessionDetailsWebTasksHeaderDialog")));
		sessionDialog.withOpener(startButton);

		// One callout per step flag: doneLines, doneGroups and donePackshed. Each callout is
		// 'success' when its flag is truthy and 'warning' otherwise, and the paired `*ngIf`s show
		// exactly one of badge-check or xmark. A missing `steps` object reads as not done for all
		// three.
		sessionDialog.add(new WaCluster<>().addClass("wa-stack")
				                  .add(new WaCallout<>()
						                       .setAppearance(Appearance.Outlined)
						                       .addAttribute("[variant]", "sessionMetaData.session.steps?.doneLines ? 'success' : 'warning'")
						                       .add(new Icon("badge-check")
								                            .setFontSize("28px")
								                            .addAttribute("*ngIf", "sessionMetaData.session.steps?.doneLines")
								                            .addAttribute("slot", "icon"))
						                       .add(new Icon("xmark")
								                            .setFontSize("28px")
								                            .addAttribute("*ngIf", "!sessionMetaData.session.steps?.doneLines")
								                            .addAttribute("slot", "icon"))
						                       .add(new DivSimple<>().add("Lines")))
				                  .add(new WaCallout<>()
						                       .setAppearance(Appearance.Outlined)
						                       .addAttribute("[variant]", "sessionMetaData.session.steps?.doneGroups ? 'success' : 'warning'")
						                       .add(new Icon("badge-check")
								                            .setFontSize("28px")
								                            .addAttribute("*ngIf", "sessionMetaData.session.steps?.doneGroups")
								                            .addAttribute("slot", "icon"))
						                       .add(new Icon("xmark")
								                            .setFontSize("28px")
								                            .addAttribute("*ngIf", "!sessionMetaData.session.steps?.doneGroups")
								                            .addAttribute("slot", "icon"))
						                       .add(new DivSimple<>().add("Groups")))
				                  .add(new WaCallout<>()
						                       .setAppearance(Appearance.Outlined)
						                       .addAttribute("[variant]", "sessionMetaData.session.steps?.donePackshed ? 'success' : 'warning'")
						                       .add(new Icon("badge-check")
								                            .setFontSize("28px")
								                            .addAttribute("*ngIf", "sessionMetaData.session.steps?.donePackshed")
								                            .addAttribute("slot", "icon"))
						                       .add(new Icon("xmark")
								                            .setFontSize("28px")
								                            .addAttribute("*ngIf", "!sessionMetaData.session.steps?.donePackshed")
								                            .addAttribute("slot", "icon"))
						                       .add(new DivSimple<>().add("Pack Shed"))));

		// "Start the Session" needs all three flags and closes the dialog through the bound
		// data-dialog 'close' while firing StartSessionEvent. "Configure Shed" needs only
		// doneLines, and its data-dialog target embeds the name given to the main WebTasksHeader
		// further down. "My Lines Are Correct" has no condition. Example: doneLines true and the
		// others false shows Configure Shed and My Lines but hides Start.
		sessionDialog.add(new WaCluster<>().addClass("wa-split")
				                  .add(new UWEButtonSuccess<>().setVariant(Variant.Brand).setAppearance(Appearance.Outlined)
						                       .addAttribute("*ngIf", "sessionMetaData.session.steps?.doneLines && sessionMetaData.session.steps?.doneGroups && sessionMetaData.session.steps?.donePackshed")
						                       .setSuffix(new Icon("play"))
						                       .setText("Start the Session")
						                       .setID("startTheSessionButton")
						                       .addAttribute("[attr.data-dialog]", "'close'")
						                       .addEvent(new StartSessionEvent()))
				                  .add(new WaTooltip().addAttribute("for", "startTheSessionButton").add("Start the packing session"))
				                  .add(new UWEButtonSuccess<>().setVariant(Variant.Brand).setAppearance(Appearance.Outlined)
						                       .addAttribute("data-dialog", "open progressDialog_headerMainWebTasksHeaderDialog")
						                       .addAttribute("*ngIf", "sessionMetaData.session.steps?.doneLines")
						                       .setSuffix(new Icon("gear"))
						                       .setText("Configure Shed")
						                       .setID("configureShedButton")
						                       .addEvent(new OneClickSessionConfigureEvent()))
				                  .add(new WaTooltip().addAttribute("for", "configureShedButton").add("Configure pack shed settings"))
				                  .add(new UWEButtonSuccess<>().setVariant(Variant.Warning).setAppearance(Appearance.Outlined)
						                       .setSuffix(new Icon("gear"))
						                       .setText("My Lines Are Correct")
						                       .setID("setLinesButton")
						                       .addEvent(new SetLinesDoneEvent()))
				                  .add(new WaTooltip().addAttribute("for", "setLinesButton").add("Set the lines as configured")));
		// The dialog is attached to the left cluster only after all its content is built, beside
		// the button that opens it.
		leftCluster.add(sessionDialog);

		// Held in a variable so the finalize dialog can use it as its opener. Besides opening the
		// dialog, its click handler sets `app.selectedSessionTab` to 'session'.
		UWEButtonWarning finalizeButton;
		leftCluster.add(new NgIf("app.packingSession?.status !== 'PackingSessionPlanned'")
				                .add(finalizeButton = new UWEButtonWarning("{{sessionMetaData.session.packingSessionName}}")
						                                      .setAppearance(Appearance.Outlined)
						                                      .addAttribute("(click)", "app.selectedSessionTab = 'session'")
						                                      .addClass("noPrint")
						                                      .setSuffix(new Icon("stop"))
						                                      .setText("Finalize")
						                                      .setID("finalizeSessionButton")));
		leftCluster.add(new WaTooltip().addAttribute("for", "finalizeSessionButton").add("Open finalize dialog to end the session"));
		WaDialog<? extends WaDialog<?>> finalizeDialog = new WaDialog<>("finalizeDialog");
		finalizeDialog.setName("finalizeDialog");
		finalizeDialog.setWidth("1000px");
		finalizeDialog.setLightDismiss(true);
		finalizeDialog.add(new DivSimple<>().addAttribute("slot", "label").add(new WebTasksHeader("finalizeDialogWebTasksHeaderDialog")));
		finalizeDialog.withOpener(finalizeButton);
		// The dialog exists in the DOM only when `sessionMetaData.session.status` is missing or
		// 'PackingSessionStarted'. This condition reads `sessionMetaData`, not the
		// `app.packingSession` that decides whether the Finalize button shows.
		finalizeDialog.addAttribute("*ngIf", "(!sessionMetaData.session?.status || sessionMetaData.session.status === 'PackingSessionStarted')");

		// Margin auto centres the metrics card inside the dialog.
		WaCard<?> finalizeCard = new WaCard<>().addStyle("margin", "auto");
		// The header button fires FinalizeSessionEvent, routes to "session" and selects the
		// 'session' tab. Its tooltip targets the icon's ID, "go-to-session-button", not the button
		// itself.
		finalizeCard.withHeader(new DivSimple<>().addClass("wa-split")
				                        .add(new H3<>().addClass("wa-heading-m")
						                             .add(new H3<>("Finalize {{sessionMetaData.session.packingSessionName}}").addStyle("color", "var(--wa-color-text-quiet)")))
				                        .add(AngularRoutingModule.applyRoute(new WaButton<>()
						                                        .setAppearance(Appearance.Outlined)
						                                        .setSize(Size.Large)
						                                        .add(new Icon("chevron-right").setID("go-to-session-button"))
						                                        .addEvent(new FinalizeSessionEvent())
						                                        .addAttribute("(click)", "app.selectedSessionTab = 'session'")
						                                        .setVariant(Variant.Brand), "session", null))
				                        .add(new WaTooltip().addAttribute("for", "go-to-session-button").add("Finalize Session")));

		// The stack orders the card body as metrics row, divider, progress section, then the
		// weight list.
		WaStack cardStack = new WaStack<>().addClass("wa-gap-xl");
		// Three metric columns, aligned start, centre and end, stretched to equal height.
		WaCluster<?> topMetrics = new WaCluster<>().addClass("wa-split wa-align-items-stretch");

		DivSimple<?> scaleArticle = new DivSimple<>().addClass("wa-stack wa-align-items-start wa-gap-xs");
		scaleArticle.add(new H4<>("Scale Target Completion").addClass("wa-caption-l"));
		WaCluster<?> scaleRingCluster = new WaCluster<>().addClass("wa-heading-2xl");
		// Ring value is weighedEkwCount / target × 100, with a missing count treated as 0. The `!`
		// is only a TypeScript non-null assertion, so target gets no default. Example: 450 weighed
		// of a 500 target gives 90.
		scaleRingCluster.add(new WaProgressRing<>()
				                     .addAttribute("[value]", "((app.packingSession?.results?.weighedEkwCount || 0) / app.packingSession?.results?.target!) * 100")
				                     .addStyle("--size", "1em")
				                     .addStyle("--track-width", "0.125em"));
		// Angular's number pipe with '2.1' means at least two integer digits, at least one and at
		// most three fraction digits. So 90 shows as "90.0", 5 as "05.0" and 33.3333 as "33.333".
		scaleRingCluster.add(new DivSimple<>().add("{{(((app.packingSession?.results?.weighedEkwCount || 0) / app.packingSession?.results?.target!) * 100) | number : '2.1' : 'en-US'}}%"));
		scaleArticle.add(scaleRingCluster);
		// The badge is 'success' when the weighed count reaches or passes target, 'danger'
		// otherwise. The two icons below use the same comparison so only one shows.
		WaBadge<?> targetBadge = new WaBadge<>().setAppearance(Appearance.Filled_Outlined)
				                         .addAttribute("[variant]", "(app.packingSession?.results?.weighedEkwCount || 0) >= (app.packingSession?.results?.target!) ? 'success' : 'danger'");
		targetBadge.add(new Icon("sparkles").addAttribute("*ngIf", "(app.packingSession?.results?.weighedEkwCount || 0) >= (app.packingSession?.results?.target!)"));
		targetBadge.add(new Icon("arrow-down").addAttribute("*ngIf", "(app.packingSession?.results?.weighedEkwCount || 0) < (app.packingSession?.results?.target!)"));
		// The shortfall is 100 minus the percentage. Inside the parentheses the pipe formats the
		// whole subtraction. Example: 450 of 500 gives 90, so the text reads "Below Target by
		// 10.0%".
		targetBadge.add(new DivSimple<>()
				                .add("{{ (app.packingSession?.results?.weighedEkwCount || 0) >= (app.packingSession?.results?.target!) ? 'Target Met' : ('Below Target by ' + (100 - (((app.packingSession?.results?.weighedEkwCount || 0) / (app.packingSession?.results?.target!)) * 100) | number : '2.1' : 'en-US') + '%') }}"));
		scaleArticle.add(targetBadge);
		topMetrics.add(scaleArticle);

		// Same layout and formulas as the scale column, but driven by scannedEkwCount.
		DivSimple<?> barcodeFinalArticle = new DivSimple<>().addClass("wa-stack wa-align-items-center wa-gap-xs");
		barcodeFinalArticle.add(new H4<>("Barcode Final Results").addClass("wa-caption-l"));
		WaCluster<?> barcodeRingCluster = new WaCluster<>().addClass("wa-heading-2xl");
		barcodeRingCluster.add(new WaProgressRing<>()
				                       .addAttribute("[value]", "((app.packingSession?.results?.scannedEkwCount || 0) / (app.packingSession?.results?.target!)) * 100")
				                       .addStyle("--size", "1em")
				                       .addStyle("--track-width", "0.125em"));
		barcodeRingCluster.add(new DivSimple<>().add("{{(((app.packingSession?.results?.scannedEkwCount || 0) / (app.packingSession?.results?.target!)) * 100) | number : '2.1' : 'en-US'}}%"));
		barcodeFinalArticle.add(barcodeRingCluster);
		WaBadge<?> barcodeBadge = new WaBadge<>().setAppearance(Appearance.Filled_Outlined)
				                          .addAttribute("[variant]", "(app.packingSession?.results?.scannedEkwCount || 0) >= (app.packingSession?.results?.target!) ? 'success' : 'danger'");
		barcodeBadge.add(new Icon("sparkles").addAttribute("*ngIf", "(app.packingSession?.results?.scannedEkwCount || 0) >= (app.packingSession?.results?.target!)"));
		barcodeBadge.add(new Icon("arrow-down").addAttribute("*ngIf", "(app.packingSession?.results?.scannedEkwCount || 0) < (app.packingSession?.results?.target!)"));
		barcodeBadge.add(new DivSimple<>()
				                 .add("{{ (app.packingSession?.results?.scannedEkwCount || 0) >= (app.packingSession?.results?.target!) ? 'Target Met' : ('Below Target by ' + (100 - (((app.packingSession?.results?.scannedEkwCount || 0) / (app.packingSession?.results?.target!)) * 100) | number : '2.1' : 'en-US') + '%') }}"));
		barcodeFinalArticle.add(barcodeBadge);
		topMetrics.add(barcodeFinalArticle);
		// Compares the scale and barcode weight percentages side by side, each defaulting to 0
		// when missing.
		DivSimple<?> barcodeArticle = new DivSimple<>().addClass("wa-stack wa-gap-xs wa-align-items-end");
		barcodeArticle.add(new H4<>("Scale vs Barcode").addClass("wa-caption-l"));
		barcodeArticle.add(new DivSimple<>()
				                   .addClass("wa-heading-2xl")
				                   .add("{{(app.packingSession?.results?.weightPercentageScale || 0) | number : '2.1' : 'en-US'}}% vs {{(app.packingSession?.results?.weightPercentageBarcode || 0) | number : '2.1' : 'en-US'}}%"));
		// A tie counts as 'success' and shows the up-trend icon, since the test is `>=`. The delta
		// is scale minus barcode, so 52.5 vs 50 renders "Δ 02.5%".
		WaBadge<?> compareBadge = new WaBadge<>().setAppearance(Appearance.Filled_Outlined)
				                          .addAttribute("[variant]", "(app.packingSession?.results?.weightPercentageScale || 0) >= (app.packingSession?.results?.weightPercentageBarcode || 0) ? 'success' : 'danger'");
		compareBadge.add(new Icon("arrow-trend-up").addAttribute("*ngIf", "(app.packingSession?.results?.weightPercentageScale || 0) >= (app.packingSession?.results?.weightPercentageBarcode || 0)"));
		compareBadge.add(new Icon("arrow-trend-down").addAttribute("*ngIf", "(app.packingSession?.results?.weightPercentageScale || 0) < (app.packingSession?.results?.weightPercentageBarcode || 0)"));
		compareBadge.add(new DivSimple<>()
				                 .add("Δ {{ ((app.packingSession?.results?.weightPercentageScale || 0) - (app.packingSession?.results?.weightPercentageBarcode || 0)) | number : '2.1' : 'en-US' }}%"));
		barcodeArticle.add(compareBadge);
		topMetrics.add(barcodeArticle);
		cardStack.add(topMetrics);
		cardStack.add(new WaDivider<>());

		// The progress section repeats the scale ratio as a big percentage and a bar, under a
		// headline of the raw weighed count.
		DivSimple<?> progressSection = new DivSimple<>().addClass("wa-stack wa-gap-xl");
		DivSimple<?> progressHeader = new DivSimple<>().addClass("wa-stack wa-gap-xs");
		progressHeader.add(new H4<>("Session Progress").addClass("wa-caption-l"));
		WaCluster<?> progressSplit = new WaCluster<>().addClass("wa-split");
		// '1.0' keeps at least one integer digit and drops trailing zero fractions, with en-US
		// grouping, so 12345 shows as "12,345 EKW".
		progressSplit.add(new DivSimple<>()
				                  .addClass("wa-heading-2xl")
				                  .add("{{(app.packingSession?.results?.weighedEkwCount || 0) | number : '1.0' : 'en-US'}} EKW"));
		progressSplit.add(new DivSimple<>()
				                  .addClass("wa-caption-xl")
				                  .add("{{(((app.packingSession?.results?.weighedEkwCount || 0) / (app.packingSession?.results?.target!)) * 100) | number : '2.1' : 'en-US'}}%"));
		progressHeader.add(progressSplit);
		// Uses the same weighedEkwCount / target × 100 value as the scale ring, so the bar and the
		// ring always agree.
		WaProgressBar<?> progressBar = new WaProgressBar<>().addAttribute("[value]", "((app.packingSession?.results?.weighedEkwCount || 0) / (app.packingSession?.results?.target!)) * 100")
				                               .setText("To Target");
		progressHeader.add(progressBar);
		progressSection.add(progressHeader);
		// Weight rows are not defaulted with `|| 0`. Angular's number pipe returns null for null
		// or undefined, so a missing weight renders as just " kg". '1.1' shows 1234.5 as
		// "1,234.5".
		DivSimple<?> dl = new DivSimple<>().addClass("wa-stack wa-caption-m");
		dl.add(new DivSimple<>().addClass("wa-cluster").add(new DivSimple<>().add("Scale Weight"))
				       .add(new DivSimple<>().add("{{app.packingSession?.results?.totalWeighedWeight | number : '1.1' : 'en-US'}} kg")));
		dl.add(new DivSimple<>().addClass("wa-cluster").add(new DivSimple<>().add("Barcode Weight"))
				       .add(new DivSimple<>().add("{{app.packingSession?.results?.totalScannedWeight | number : '1.1' : 'en-US'}} kg")));
		dl.add(new DivSimple<>().addClass("wa-cluster").add(new DivSimple<>().add("Waste"))
				       .add(new DivSimple<>().add("{{app.packingSession?.results?.totalWasteWeight | number : '1.1' : 'en-US'}} kg")));
		dl.add(new DivSimple<>().addClass("wa-cluster").add(new DivSimple<>().add("Target (EKW)"))
				       .add(new DivSimple<>().add("{{app.packingSession?.results?.target! | number : '1.1' : 'en-US'}}")));
		cardStack.add(progressSection);
		cardStack.add(dl);
		finalizeCard.add(cardStack);
		finalizeDialog.add(finalizeCard);
		leftCluster.add(finalizeDialog);

		// The outer NgIf admits a missing status or 'PackingSessionFinalized', but the button's
		// own `*ngIf` requires 'PackingSessionFinalized'. With no session, nothing renders here.
		leftCluster.add(new NgIf("!(app.packingSession?.status) || app.packingSession?.status === 'PackingSessionFinalized'")
				                .add(new UWEButtonSuccess<>().setSuffix(new Icon("report")).addAttribute("*ngIf", "app.packingSession?.status === 'PackingSessionFinalized'").setText("Plan")));

		// Adding order fixes the left, centre and right placement under the host's wa-split.
		add(leftCluster);
		WebTasksHeader webTasksHeader;
		// This header's name, "headerMainWebTasksHeaderDialog", is embedded in the Configure Shed
		// button's data-dialog target, so the two strings must change together.
		add(webTasksHeader = new WebTasksHeader("headerMainWebTasksHeaderDialog"));
		add(rightCluster);

		// flex 0 0 auto stops the right cluster from growing or shrinking as the left cluster's
		// content changes. It carries the same noPrint class as the Start and Finalize buttons.
		rightCluster.addStyle("flex", "0 0 auto");
		rightCluster.addClass("noPrint");

		// The inner split puts the print drop-down on one side and the graders and monitors
		// management controls together on the other. The 200px minimum keeps them from collapsing.
		rightCluster.add(new WaCluster<>().addClass("wa-gap-0").addClass("wa-split")

				                 .addStyle("min-width", "200px")
				                 .add(new WaCluster<>().add(new UwePrintDropDown()))
				                 .add(new WaCluster<>().add(new UweGradersManagement())
						                      .add(new UweMonitorsManagement())));
	}
}
