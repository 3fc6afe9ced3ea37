package za.co.uweassist.client.graders;

import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import lombok.Getter;
import lombok.Setter;

import java.util.UUID;

/**
 * A grader server of a packing shed: drives the graders of stations firstStation..lastStation on one COM port
 */
@Entity
@Getter
@Setter
public class Server
{
	@Id
	private UUID id = UUID.randomUUID();
	private Integer serverNumber;
	private Boolean enabled;
	private Integer firstStation;
	private Integer lastStation;

	@Embedded
	private ServerConnection connection = new ServerConnection();

	@Embedded
	private ServerProperties properties = new ServerProperties();
}
