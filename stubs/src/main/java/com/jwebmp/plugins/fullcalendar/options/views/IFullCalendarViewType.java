// Stand-in for JWebMP's IFullCalendarViewType (not served here): marks an enum of calendar view names.
package com.jwebmp.plugins.fullcalendar.options.views;

public interface IFullCalendarViewType<J>
{
}
