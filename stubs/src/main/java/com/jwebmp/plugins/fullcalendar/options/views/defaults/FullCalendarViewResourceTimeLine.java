// Stand-in for JWebMP's FullCalendarViewResourceTimeLine (not served here): the resource timeline view.
package com.jwebmp.plugins.fullcalendar.options.views.defaults;

import com.jwebmp.plugins.fullcalendar.options.views.FullCalendarDefaultViews;
import com.jwebmp.plugins.fullcalendar.options.views.FullCalendarView;

public class FullCalendarViewResourceTimeLine extends FullCalendarView<FullCalendarViewResourceTimeLine>
{
	public FullCalendarViewResourceTimeLine()
	{
		setType(FullCalendarDefaultViews.resourceTimeline);
	}
}
