package za.co.uweassist.web.dto;

/** A staff member's bonus results; the grader server fills them, this program only names the type. */
public class StaffResultsDTO
{
}
