package za.co.uweassist.web.dto;

import za.co.uweassist.client.materials.MaterialMissingGraderDetails;

/** A station whose grader lacks a pack instruction (or block), or holds an outdated one. */
public class InstructionMissingGraderDetailsDTO extends MaterialMissingGraderDetails
{
}
