package za.co.uweassist.web.dto;

import lombok.Getter;
import lombok.Setter;

/** A staff list upload: the file as Base64 text. */
@Getter
@Setter
public class StaffImportDTO
{
	private String base64Output;
}
