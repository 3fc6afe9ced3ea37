package za.co.uweassist.web.dto;

/** A staff member's timesheet; the grader server fills it, this program only names the type. */
public class StaffTimesheetDTO
{
}
