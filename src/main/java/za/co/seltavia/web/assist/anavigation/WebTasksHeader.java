/*
 * Builds a task-progress header for the Angular client from one progress bar that opens a dialog
 * with task details and actions. The annotated constructor body subscribes to
 * globalTasks.onUpdate, copies the tasks into app.tasks and sets app.tasksRunning. All visibility,
 * text and colour in the template is driven by app.tasks.aggregate. The constructor's dialogName
 * is appended to every element id, and the tooltips use those ids to find their targets. The
 * dialog holds a status callout with Cancel, Retry and Start Sweep buttons, four server ring cards
 * and a scrollable list of failure cards. The whole header renders only while app.farm is truthy.
 */
package za.co.seltavia.web.assist.anavigation;

import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaGrid;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.callout.WaCallout;
import com.jwebmp.webawesome.components.card.WaCard;
import com.jwebmp.webawesome.components.dialog.WaDialog;
import com.jwebmp.webawesome.components.icon.IconVariant;
import com.jwebmp.webawesome.components.icon.WaIcon;
import com.jwebmp.webawesome.components.progressbar.WaProgressBar;
import com.jwebmp.webawesome.components.scroller.WaScroller;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import lombok.Getter;

import za.co.seltavia.web.assist.events.CancelTasksEvent;
import za.co.seltavia.web.assist.events.RetryTasksEvent;
import za.co.seltavia.web.assist.events.StartSweepTasksEvent;
import za.co.seltavia.web.assist.pages.tasks.Server1RingCard;
import za.co.seltavia.web.assist.pages.tasks.Server2RingCard;
import za.co.seltavia.web.assist.pages.tasks.Server3RingCard;
import za.co.seltavia.web.assist.pages.tasks.Server4RingCard;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.servers.TasksProvider;

/**
 * Each update with a truthy value copies this.globalTasks.tasks into app.tasks, not the callback
 * argument. app.tasksRunning becomes true once percentCompleteOverall is 100 or more, so 99.5
 * gives false and 100 gives true. A falsy update leaves both fields unchanged.
 */
@NgComponentReferences({@NgComponentReference(AppProvider.class),
                        @NgComponentReference(TasksProvider.class)})
@NgConstructorBody("this.globalTasks.onUpdate.subscribe(tasks => {\n" +
                   "                                  if(tasks) {\n" +
                   "                                      this.app.tasks = this.globalTasks.tasks;\n" +
                   "                                      this.app.tasksRunning = this.globalTasks!.tasks!.aggregate!.percentCompleteOverall >= 100\n" +
                   "                                  }\n" +
                   "                              })")
public class WebTasksHeader extends DivSimple<WebTasksHeader> implements INgComponent<WebTasksHeader>
{
	// Assigned once in the constructor and exposed through the getter, so after construction it is
	// never null.
	@Getter
	private WaDialog<?> dialog;

	public WebTasksHeader(String dialogName)
	{
		addStyle("flex: 1 1 auto");
		addClass("noPrint");
		addClass("wa-cluster");
		// This structural directive hides the header, dialog included, until app.farm is set.
		addAttribute("*ngIf", "app.farm");

		// The same helper also builds the bar in the dialog label; the differing id suffixes keep
		// the two bars' ids apart.
		var detailProgressBar = getWaProgressBar("mainPage");

		var dialogButton = new WaButton().setAppearance(Appearance.Plain)
		                                 .addClass("fullwidthlabel");
		// The suffix makes this id unique per dialogName, and the tooltip added at the end of the
		// constructor targets it by this exact string.
		dialogButton.setID("webTasksHeaderDialogButton_" + dialogName);
		dialogButton.addStyle("flex-grow: 1;");
		dialogButton.add(detailProgressBar);

		dialog = new WaDialog<>("progressDialog_" + dialogName);
		// Light dismiss lets a click outside the dialog close it.
		dialog.setLightDismiss(true);
		dialog.add(new DivSimple<>()
				           .addAttribute("slot", "label")
				           .addStyle("flex: 1 1 auto")
				           .addClass("wa-cluster")
				           .add(getWaProgressBar("innerDialogPgBar")));
		dialog.setWidth("1120px");
		dialog.setName("progressDialog_" + dialogName);

		// The stack holds, in order, the status and actions row, the server ring cards and the
		// failure list.
		var stack = new WaStack();
		// Cancel shows when any task is waiting or progress is strictly between 0 and 100. So 0%
		// with nothing waiting hides it, and 50% shows it. Retry shows only when errored at
		// exactly 100% and the group is not 'Upload All Materials'; for that group a warning
		// callout shows instead. Start Sweep shows at exactly 100%. Cancel and Start Sweep carry
		// data-dialog="close", so clicking them also closes the dialog. The callout turns to the
		// warning variant when groupName is 'Cancelled'.
		stack.add(new WaCluster()
				          .addClass("wa-split")
				          .add(new WaCallout()
						               .addAttribute("[variant]", "app.tasks?.aggregate?.groupName === 'Cancelled' ? 'warning' : 'neutral'")
						               .setAppearance(Appearance.Outlined)
						               .addStyle("flex-grow: 1;")
						               .add(new Span()
								                    .addClass("wa-split")
								                    .add("{{app.tasks?.aggregate?.groupName}}")
								                    .setRenderTextBeforeChildren(true)
								                    .add(new Span()
										                         .addAttribute("*ngIf", "app.tasks?.aggregate?.percentCompleteOverall! < 100")
										                         .add("Original Estimation : {{ app.tasks?.aggregate?.originallyEstimatedFinishedAtEpochMs | date:'short' }} · Remaining: {{ app.formatDuration(app.tasks?.aggregate?.timeRemainingMs || 0) }}"))))
				          .add(new Span().add(new WaButton("Cancel", Variant.Danger)
				                                      .setAppearance(Appearance.Outlined)
				                                      .setID("cancelTasksButton_" + dialogName)
				                                      .addEvent(new CancelTasksEvent(this))
				                                      .addAttribute("data-dialog", "close")
				                                      .addAttribute("*ngIf", "app.tasks?.aggregate?.anyWaitingForResponse" +
						                                      " || (app.tasks?.aggregate?.percentCompleteOverall! > 0" +
						                                      " && app.tasks?.aggregate?.percentCompleteOverall! < 100)"))
				                       .add(new WaTooltip().addAttribute("for", "cancelTasksButton_" + dialogName)
				                                            .add("Cancel running or pending tasks"))
				                       .add(new WaButton("Retry", Variant.Danger)
						                            .setID("retryTasksButton_" + dialogName)
						                            .addEvent(new RetryTasksEvent())
						                            .setAppearance(Appearance.Outlined)
						                            .addAttribute("*ngIf", "app.tasks?.aggregate?.anyErrored" +
								                            " && app.tasks?.aggregate?.percentCompleteOverall === 100" +
								                            " && app.tasks?.aggregate?.groupName !== 'Upload All Materials'"))
				                       .add(new WaTooltip().addAttribute("for", "retryTasksButton_" + dialogName)
				                                            .add("Retry failed tasks"))
				                       .add(new WaCallout()
						                            .setVariant(Variant.Warning)
						                            .setAppearance(Appearance.Filled_Outlined)
						                            .addAttribute("*ngIf", "app.tasks?.aggregate?.anyErrored" +
								                            " && app.tasks?.aggregate?.percentCompleteOverall === 100" +
								                            " && app.tasks?.aggregate?.groupName === 'Upload All Materials'")
						                            .add(new Span()
								                                 .add("retry is not available, please start the upload again for affected graders"))
						                            .setIcon(new WaIcon()
								                                     .setName("triangle_exclamation")
								                                     .setVariant(IconVariant.Regular))
				                       )
				                       .add(new WaButton("Start Sweep", Variant.Brand)
						                            .setAppearance(Appearance.Outlined)
						                            .addAttribute("data-dialog", "close")
						                            .setID("startSweepTasksButton_" + dialogName)
						                            .addEvent(new StartSweepTasksEvent())
						                            .addAttribute("*ngIf", "app.tasks?.aggregate?.percentCompleteOverall === 100"))
				                       .add(new WaTooltip().addAttribute("for", "startSweepTasksButton_" + dialogName)
				                                            .add("Restarts the fetch data sweep for the stations"))));

		// The conditions are joined with &&, so evaluation stops at the first failing check. The
		// packingSheds[0] and servers[0] lookups run only after the length tests pass, and the
		// cards appear only when the first server of the first shed has a connection.
		var serversRings = new DivSimple<>().addClass("wa-grid")
		                                    .add(new WaCluster()
				                                         .setSplit()
				                                         .addAttribute("*ngIf", "app.farm && app.farm.packingSheds && app.farm.packingSheds.length > 0"
						                                                                + " && app.tasks && app.farm.packingSheds[0]!.servers.length >0" +
						                                                                " && app.farm.packingSheds[0]!.servers[0]!.connection")
				                                         .add(new Server1RingCard())
				                                         .add(new Server2RingCard())
				                                         .add(new Server3RingCard())
				                                         .add(new Server4RingCard()));

		stack.add(serversRings);

		// Grid columns stay at least 140px wide, and the scroller caps the failure list at 300px
		// high so long lists scroll.
		var grid = new WaGrid().setMinColumnSize("140px");
		var scroller = new WaScroller().setHeight("300px");

		// The ngFor repeats this card once per entry in aggregate.failures, and the header and
		// body read the failedMessage loop variable.
		var failureDetails = new WaCard<>().addStyle("max-width", "250px")
		                                   .addAttribute("*ngFor", "let failedMessage of app.tasks?.aggregate?.failures");
		failureDetails.withHeader(new DivSimple<>().setText("{{failedMessage.title}}"));
		failureDetails.setAppearance(Appearance.Outlined);
		failureDetails.setDanger();
		failureDetails.add(new Span().setText("{{  failedMessage.friendlyName}}"));

		// Nesting runs scroller, then grid, then the repeated card template.
		scroller.add(grid);
		grid.add(failureDetails);

		// The whole failure area renders only when aggregate.anyErrored is truthy.
		stack.add(new NgIf("""
		                           app.tasks?.aggregate?.anyErrored""").add(scroller));
		dialog.add(stack);
		// withOpener ties the header button to this dialog, so clicking the bar in the header
		// opens the detail view.
		dialog.withOpener(dialogButton);
		add(dialog);
		add(dialogButton);
		add(new WaTooltip().addAttribute("for", "webTasksHeaderDialogButton_" + dialogName)
		                   .add("View overall task progress and actions"));
	}

	// Both progress bars are built here, so they always share text, value and colour rules. The
	// ngIf hides the bar until app.tasks exists. At 100% the label reads the group name plus " -
	// Ready". Otherwise the number pipe '1.0-0' rounds to no decimals, so 42.6 shows "43%". The
	// indicator colour checks errors first, then waiting, then falls back to success. So a run
	// that is both errored and waiting shows the danger colour.
	private WaProgressBar<?> getWaProgressBar(String id)
	{
		var detailProgressBar = new WaProgressBar<>().addAttribute("*ngIf", "app.tasks");
		detailProgressBar.setID("webTasksHeaderProgressBarFromMainPage_" + id);
		detailProgressBar.addStyle("min-width", "350px");
		detailProgressBar.addStyle("--track-height", "2.5rem");
		detailProgressBar.addStyle("width", "100%");
		detailProgressBar.addStyle("--track-color", "var(--wa-color-neutral-border-loud)");
		detailProgressBar.setText("{{" +
				                          "app.tasks?.aggregate?.percentCompleteOverall == 100 ? " +
				                          "app.tasks?.aggregate?.groupName + ' - Ready' : " +
				                          "((app.tasks?.aggregate?.percentCompleteOverall | number : '1.0-0') + '%') " +
				                          " }}");
		detailProgressBar.addAttribute("[value]", "app.tasks?.aggregate?.percentCompleteOverall");
		detailProgressBar.addAttribute("[style.--indicator-color]",
		                               "app.tasks?.aggregate?.anyErrored ? 'var(--wa-color-danger-fill-loud)' : app.tasks?.aggregate?.anyWaitingForResponse ? 'var(--wa-color-warning-fill-loud)' : 'var(--wa-color-success-fill-loud)'");
		return detailProgressBar;
	}
}
