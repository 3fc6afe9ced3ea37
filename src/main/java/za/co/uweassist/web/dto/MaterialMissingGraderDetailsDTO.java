package za.co.uweassist.web.dto;

import za.co.uweassist.client.materials.MaterialMissingGraderDetails;

/** A station whose grader lacks a material image, or holds an outdated one. */
public class MaterialMissingGraderDetailsDTO extends MaterialMissingGraderDetails
{
}
