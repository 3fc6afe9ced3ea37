package za.co.uweassist.web.dto;

import za.co.uweassist.client.materials.MaterialMissingGraderDetails;

/** A station whose grader lacks a staff member's details, or holds outdated ones. */
public class StaffMissingGraderDetailsDTO extends MaterialMissingGraderDetails
{
}
