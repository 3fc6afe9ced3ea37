package za.co.uweassist.client.packinstruction;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import lombok.Getter;
import lombok.Setter;

import java.util.UUID;

/**
 * Up to five orchard blocks whose fruit a station takes in; empty slots are null
 */
@Entity
@Getter
@Setter
public class BlockGroup
{
	@Id
	private UUID id = UUID.randomUUID();
	private String name;

	@ManyToOne(fetch = FetchType.EAGER)
	private Block block1;
	@ManyToOne(fetch = FetchType.EAGER)
	private Block block2;
	@ManyToOne(fetch = FetchType.EAGER)
	private Block block3;
	@ManyToOne(fetch = FetchType.EAGER)
	private Block block4;
	@ManyToOne(fetch = FetchType.EAGER)
	private Block block5;
}
