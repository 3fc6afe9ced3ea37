/*
 * Persists a packer known to the graders by staff number and RF tag. It holds their farm, personal
 * and contact details, and the stations they started at, are at now and were at before. It
 * inherits grader file state from GraderFile, and a new record starts enabled.
 */
package za.co.uweassist.client.staff;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import lombok.Getter;
import lombok.Setter;
import za.co.uweassist.client.graders.GraderFile;

import java.util.UUID;

/**
 * A packer of a farm, known to the graders by staff number and RF tag
 */
@Entity
@Getter
@Setter
public class PackingStaff<J extends PackingStaff<J>> extends GraderFile
{
	@Id
	private UUID id = UUID.randomUUID();
	private UUID farmId;
	private Integer staffId;
	private String firstName;
	private String lastName;
	private String userName;
	private String title;
	private String gender;
	private String rfid;
	private String rfTagString;
	private String idNumber;
	private String contactNumber;
	private String emergencyContactNumber;
	private Integer startingStationNumber;
	private Integer currentStationNumber;
	private Integer previousStationNumber;
	private Boolean enabled = true;

	/**
	 * Each name part is trimmed and a null part becomes empty. For example, first " A " with a
	 * null last name gives "A", and two null names give an empty string.
	 */
	public String getFullName()
	{
		String first = firstName == null ? "" : firstName.trim();
		String last = lastName == null ? "" : lastName.trim();
		return (first + " " + last).trim();
	}
}
