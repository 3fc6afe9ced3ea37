package za.co.seltavia.web.assist.pages.components.timesheets;

import com.jwebmp.plugins.fullcalendar.options.views.IFullCalendarViewType;

/**
 * Views supported by the timesheets calendar.
 */
public enum TimesheetsViews implements IFullCalendarViewType<TimesheetsViews>
{
	/**
	 * View by hour.
	 */
	ByHour,
	/**
	 * Overview grid view.
	 */
	OverviewGrid,
	/**
	 * Report list style view.
	 */
	ListReport
}
