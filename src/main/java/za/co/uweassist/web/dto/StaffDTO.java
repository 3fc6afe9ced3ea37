/*
 * Lombok bean for one packing staff member, with names, contact and id numbers, RFID data and
 * three station numbers. missingGraders sits beside a per-station list of graders lacking the
 * member's details or holding outdated ones.
 */
package za.co.uweassist.web.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A packing staff member. */
@Getter
@Setter
public class StaffDTO
{
	/**
	 * A String, separate from the Integer staffId below.
	 */
	private String id;
	private Integer staffId;
	private String firstName;
	private String lastName;
	private String fullName;
	private String userName;
	private String title;
	private String gender;
	private String rfid;
	private String rfTagString;
	private Integer startingStationNumber;
	private Integer currentStationNumber;
	private Integer previousStationNumber;
	private String idNumber;
	private String contactNumber;
	private String emergencyContactNumber;
	private Boolean enabled;
	private Integer missingGraders;
	private List<StaffMissingGraderDetailsDTO> missingGraderInformation;
}
