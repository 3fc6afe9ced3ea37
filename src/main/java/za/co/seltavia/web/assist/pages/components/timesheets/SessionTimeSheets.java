/*
 * Builds a FullCalendar Pro resource timeline of timesheet entries, with resources grouped by
 * groupName and time in 15-minute slots. The constructor applies getDefaultOptions, joins the
 * SessionTimeSheetsListWebUpdates socket group and registers six server-side interaction handlers.
 * getInitialEvents, getInitialResources and getOnLoadOptions follow one pattern: each builds a
 * server message from the current AjaxCall, tags it with its own listener-name, publishes it on
 * its own injected Vert.x publisher and returns null. Event clicks are handled in the browser by
 * the embedded handleEventClickDialog script, which getDefaultOptions binds as the calendar's
 * eventClick.
 */
package za.co.seltavia.web.assist.pages.components.timesheets;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.client.IGuiceContext;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.angular.client.AppUtils;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.EventBusService;
import com.jwebmp.core.base.angular.client.services.interfaces.IComponent;
import com.jwebmp.core.base.angular.client.services.tstypes.string;
import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;
import com.jwebmp.plugins.fullcalendar.options.FullCalendarEventsList;
import com.jwebmp.plugins.fullcalendar.options.FullCalendarOptions;
import com.jwebmp.plugins.fullcalendar.options.FullCalendarTimeSlot;
import com.jwebmp.plugins.fullcalendar.options.enumerations.FullCalendarHeaderParts;
import com.jwebmp.plugins.fullcalendar.options.enumerations.FullCalendarPlugins;
import com.jwebmp.plugins.fullcalendar.options.resources.FullCalendarResourceItemsList;
import com.jwebmp.plugins.fullcalendar.options.toolbars.FullCalendarHeaderToolBarOptions;
import com.jwebmp.plugins.fullcalendar.options.views.FullCalendarDefaultViews;
import com.jwebmp.plugins.fullcalendar.options.views.FullCalendarView;
import com.jwebmp.plugins.fullcalendar.options.views.defaults.FullCalendarViewResourceTimeLine;
import com.jwebmp.plugins.fullcalendarpro.FullCalendarPro;

import java.io.File;
import java.time.LocalTime;
import java.util.List;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.timesheets.SessionTimeSheetsResourceDataProvider;
import za.co.seltavia.web.assist.providers.timesheets.StaffTimesheetByIdProvider;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * The embedded handleEventClickDialog script reads the clicked event's public fields and falls
 * back to its internal _def and ui blocks. It then spreads extendedProps last, so those keys
 * override same-named fields. It acts only when an id resolves. It then stores the timesheet and
 * id on app and takes the station from extendedProps.stationNumber or by parsing the first
 * resource id. It resolves a staff id directly or by matching a staff number in app.staffs, and
 * formats start and end as HH:mm, so 9:05 becomes 09:05. Finally it asks staffTimesheet.byId to
 * fetch the record and opens editTimeSheetDialog. Any error is only logged as a warning.
 */
@NgComponent("session-timesheets")
@NgComponentReferences({
        @NgComponentReference(SessionTimeSheetsResourceDataProvider.class),
        @NgComponentReference(EventBusService.class),
        @NgComponentReference(AppProvider.class),
        @NgComponentReference(StaffTimesheetByIdProvider.class)
})
@NgInput(value = "scaleOrBarcode", type = string.class, attributeReference = "app.scaleOrBarcode")
@NgImportModule("FullCalendarModule")
@NgMethod("""
          handleEventClickDialog(info: any) {
            try {
              const event = info?.event || info;
              const def = (event && (event as any)._def) || {};
              const ui = (def && (def as any).ui) || {};
              const ep = (event && event.extendedProps) || {};
              // Resolve the id in a robust way
              const id = (event && (event.id || (event as any).publicId)) || ep.id || ep.timesheetId || (ep.timesheet && ep.timesheet.id);
              // Build a rich timesheet object to pass to the dialog via AppProvider
              const timesheet: any = {
                id,
                title: event?.title || def?.title,
                start: event?.start || (def && (def as any).start) || undefined,
                end: event?.end || (def && (def as any).end) || undefined,
                resourceIds: (typeof (event as any).getResources === 'function') ? (event as any).getResources().map((r: any) => r?.id) : ((event as any).resourceIds || []),
                backgroundColor: (event as any).backgroundColor || ui?.backgroundColor,
                borderColor: (event as any).borderColor || ui?.borderColor,
                textColor: (event as any).textColor || ui?.textColor,
                classNames: (event as any).classNames || ui?.classNames || [],
                // include all extended props verbatim
                ...ep
              };
              // Helper to format Date -> 'HH:mm'
              const toTime = (d: any) => {
                try {
                  if (!d) return '';
                  const dt = new Date(d);
                  if (isNaN(dt.getTime())) return '';
                  const hh = ('' + dt.getHours()).padStart(2, '0');
                  const mm = ('' + dt.getMinutes()).padStart(2, '0');
                  return `${hh}:${mm}`;
                } catch (e) { return ''; }
              };
              if (id) {
                this.app.selectedTimesheet = timesheet;
                this.app.editTimesheetId = id;
                // Pre-populate dialog-bound fields
                const stationNo = ep.stationNumber || (Array.isArray(timesheet.resourceIds) && timesheet.resourceIds.length > 0 ? parseInt(timesheet.resourceIds[0], 10) : null);
                this.app.editStationNumber = Number.isFinite(stationNo) ? stationNo : null;
                // Resolve a staff "id" that matches the Staff select options [value] = s.id
                // Prefer UUID/string identifiers first, then fall back to mapping from staff number
                const resolveStaffId = () => {
                  try {
                    // 1) Direct identifiers commonly present on events
                    const directId = ep.staffId
                      || (Array.isArray(ep.staffIds) && ep.staffIds.length > 0 ? ep.staffIds[0] : null)
                      || (ep.staff && ep.staff.id)
                      || (ep.staffDTO && ep.staffDTO.id);
                    if (directId) {
                      return String(directId);
                    }
                    // 2) Fallback via staff number -> find the StaffDTO in app.staffs and use its id
                    const staffNum = (ep.staffMemberNumber ?? ep.staffNumber ?? ep.staffNo ?? ep.memberNumber);
                    if (staffNum != null && (this.app.staffs && Array.isArray(this.app.staffs))) {
                      const match = this.app.staffs.find((s: any) => s?.staffNumber === staffNum || s?.memberNumber === staffNum);
                      if (match && match.id) {
                        return String(match.id);
                      }
                    }
                  } catch (e) { /* ignore and return null below */ }
                  return null;
                };
                this.app.editStaffId = resolveStaffId() as any;
                this.app.editStartTime = toTime(event?.start || (def as any).start);
                this.app.editEndTime = toTime(event?.end || (def as any).end);
                // Request the full timesheet details from the server for authoritative values
                try {
                  const psId = this.app.packingSessionId;
                  if ((this as any).staffTimesheet?.byId?.fetch) {
                    (this as any).staffTimesheet.byId.fetch({ timesheetId: id, packingSessionId: psId });
                  }
                } catch (e) { /* ignore */ }
                // Open the edit dialog
                const doc: any = (this as any).element?.getRootNode?.() || document;
                const dialog: any = doc.getElementById('editTimeSheetDialog');
                if (dialog) {
                  dialog.open = true;
                } else {
                  // Fallback via data-dialog API if element exists in light DOM
                  const btn = document.createElement('button');
                  btn.setAttribute('data-dialog', 'open editTimeSheetDialog');
                  document.body.appendChild(btn);
                  btn.click();
                  document.body.removeChild(btn);
                }
              }
            } catch (e) {
              console.warn('Failed to handle event click', e);
            }
          }
        """)
@SuppressWarnings("JSUnresolvedReference")
public class SessionTimeSheets
        extends FullCalendarPro<SessionTimeSheets> {
    // Used only by getInitialEvents to request the timesheet entries.
    @Inject
    @Named("StaffTimeSheetsListDataFetch")
    private VertxEventPublisher<UWEServerMessage> staffTimeSheetsListDataFetch;
    
    // Used only by getInitialResources to request the resource rows.
    @Inject
    @Named("StaffTimeSheetsResourcesListDataFetch")
    private VertxEventPublisher<UWEServerMessage> staffTimeSheetsResourcesListDataFetch;

    // Used only by getOnLoadOptions to request calendar options.
    @Inject
    @Named("StaffTimeSheetOptionsToWeb")
    private VertxEventPublisher<UWEServerMessage> staffTimesheetOptionsToWeb;

    public SessionTimeSheets() {
        // The same id string is the listener-name that getInitialEvents puts on its request.
        super("sessionTimesheets");
        WebSocketGroupsDirective.addGroup(this, "SessionTimeSheetsListWebUpdates");
        // Options are applied before the handlers are attached, so getDefaultOptions runs once for
        // each new instance.
        setOptions(getDefaultOptions());

        // Of these six handlers, only TimeSheetEventDrop and TimeSheetEventResize publish
        // anything; the other four have empty bodies or only print.
        setSelectEvent(new TimeSheetEntrySelect());
        setDateClickEvent(new TimeSheetDateClick());
        setEventDropEvent(new TimeSheetEventDrop());
        setDropEvent(new TimeSheetDrop());
        setEventResizeEvent(new TimeSheetEventResize());
        setReceiveEvent(new TimeSheetEventReceive());
    }

    // The application path is stored as IComponent's current app file before any option object is
    // built. The options then set the toolbar, resource area and timing.
    public FullCalendarOptions getDefaultOptions() {
        File appPath = AppUtils.getAppPath(UweAssistApplication.class);
        IComponent.getCurrentAppFile().set(appPath);
        // Resources are sorted and grouped by groupName. Events may be moved between resources and
        // items may be dropped in from outside. Slot and snap are both 15 minutes, so drags and
        // resizes land on quarter hours, for example 09:00 or 09:15 but not 09:07. Up to 30 events
        // stack in one slot.
        FullCalendarOptions fullCalendarOptions = new FullCalendarOptions()
                .setHeaderToolbar(new FullCalendarHeaderToolBarOptions()
                        .setLeft(List.of(FullCalendarHeaderParts.today, FullCalendarHeaderParts.prev, FullCalendarHeaderParts.next))
                        .setCenter(List.of(FullCalendarHeaderParts.title))
                        .setRight(List.of(FullCalendarDefaultViews.resourceTimeline, FullCalendarDefaultViews.listDay))
                )
                .setDayMinWidth(25)
                .setHandleWindowResize(true)
                .setHeight("auto")
                .setResourceAreaWidth("180px")
                .setSlotMinWidth(20)
                .setResourceOrder("groupName")
                .setResourceGroupField("groupName")
                .setEventMaxStack(30)
                .setResourceAreaHeaderContent(" ")
                .setEventResourceEditable(true)
                .setResourcesInitiallyExpanded(true)
                .setDroppable(true)
                .setNowIndicator(true)
                .setSchedulerLicenseKey("YOUR-SCHEDULER-LICENSE-KEY")
                .setResourceAreaHeaderHtml(new SessionTimesheetsResourceAreaHeader())
                .setInitialView(new FullCalendarViewResourceTimeLine())
                .setAspectRatio(1.0)
                .setScrollTimeReset(true)
                .setSlotDuration(new FullCalendarTimeSlot().setTime(LocalTime.of(0, 15, 0)))
                .setSnapDuration(new FullCalendarTimeSlot().setTime(LocalTime.of(0, 15, 0)))
                .addPlugin(FullCalendarPlugins.resourceTimelinePlugin)
                .addPlugin(FullCalendarPlugins.resourceDayGridPlugin)
                .addPlugin(FullCalendarPlugins.listPlugin)
                .addPlugin(FullCalendarPlugins.interactionPlugin)
                ;
        // An extra view entry keyed by the resourceTimeline name, labelled By Hour and spanning
        // three days. It is added alongside the initial resource timeline view.
        FullCalendarView<?> view = new FullCalendarView() {


        };
        view.setType(FullCalendarDefaultViews.resourceTimeline);
        view.setButtonText("By Hour");
        view.setName(FullCalendarDefaultViews.resourceTimeline.toString());
        view.setDayCount(3);
        fullCalendarOptions.getViews().addView(view);

        // Bind event click to open the dialog with selected timesheet
        try {
            // Only an unset or blank eventClick is replaced, so a value set elsewhere is kept.
            // Editable is switched on only when it is still null, leaving an explicit false
            // untouched. Any exception here is swallowed and the options are returned as built.
            if (fullCalendarOptions.getEventClick() == null || fullCalendarOptions.getEventClick().isBlank()) {
                // The string is emitted as script. bind(this) keeps this pointing at the
                // component, so handleEventClickDialog can reach this.app.
                fullCalendarOptions.setEventClick("this.handleEventClickDialog.bind(this)");
                if (fullCalendarOptions.getEditable() == null) {
                    fullCalendarOptions.setEditable(true);
                }
            }
        } catch (Throwable ignored) {
        }

        return fullCalendarOptions;
    }

    // Publishes a request for the timesheet list and returns null rather than events.
    @Override
    public FullCalendarEventsList getInitialEvents() {

        AjaxCall<?> call = IGuiceContext.get(AjaxCall.class);
        UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
        serverMessage.getData().put("listener-name", "sessionTimesheets");
        // Passes the session's scaleOrBarcode choice, or "Scale" when session storage has no entry
        // for it.
        serverMessage.getData().put("scaleOrBarcode",call.getSessionStorage().getOrDefault("scaleOrBarcode","Scale"));
        staffTimeSheetsListDataFetch.publish(serverMessage);

        return null;
    }

    // Same pattern as getInitialEvents, but with its own listener-name and no extra data. It
    // returns null rather than resources.
    public FullCalendarResourceItemsList getInitialResources() {
        AjaxCall<?> call = IGuiceContext.get(AjaxCall.class);
        UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
        serverMessage.getData().put("listener-name", "sessionTimesheetsResources");
        staffTimeSheetsResourcesListDataFetch.publish(serverMessage);

        return null;
    }

    // Publishes an options request tagged sessionTimesheetsOptions and returns null instead of
    // options.
    @Override
    public FullCalendarOptions getOnLoadOptions() {
        AjaxCall<?> call = IGuiceContext.get(AjaxCall.class);
        UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
        serverMessage.getData().put("listener-name", "sessionTimesheetsOptions");
        staffTimesheetOptionsToWeb.publish(serverMessage);

        return null;
    }

}
