package za.co.uweassist.web.dto;

import lombok.Getter;
import lombok.Setter;

/** The reply of a save endpoint: status "success" or "error", and a message. */
@Getter
@Setter
public class SaveResponseDTO
{
	private String status;
	private String message;
}
