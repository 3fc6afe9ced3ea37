/*
 * Declares a client service provider, exposed as "timeSheets", holding an array of FullCalendar
 * resource items that SessionTimeSheetsResourceDataService supplies through its "data" reference.
 */
package za.co.seltavia.web.assist.providers.timesheets;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;
import com.jwebmp.plugins.fullcalendar.options.resources.FullCalendarResourceItem;

@NgServiceProvider(variableName = "timeSheets",
                   referenceName = "data",
                   value = SessionTimeSheetsResourceDataService.class,
                   dataType = FullCalendarResourceItem.class,
                   dataArray = true
)
public class SessionTimeSheetsResourceDataProvider implements INgServiceProvider<SessionTimeSheetsResourceDataProvider>
{

}
