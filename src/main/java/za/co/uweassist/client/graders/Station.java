package za.co.uweassist.client.graders;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;
import za.co.uweassist.client.packinstruction.BlockGroup;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A station (one grader) on a line of a packing session, with its totals for the session
 */
@Entity
@Getter
@Setter
public class Station<J extends Station<J>>
{
	@Id
	private UUID id = UUID.randomUUID();
	private Integer stationNumber;
	private String stationName;
	private boolean enabled = true;
	private boolean intake;

	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE}, fetch = FetchType.EAGER)
	private BlockGroup blockGroup;

	private double targetEkw;
	private double scannedEkwCount;
	private double weighedEkwCount;
	private double barcodeTotalKg;
	private double barcodeTotalEkwCount;
	private double totalWeighedWeight;
	private double scaleTotalEkwCount;
	private double totalWasteWeight;

	/**
	 * The station's own packout totals by pack instruction id, from its scale and its scanned barcodes
	 */
	@JdbcTypeCode(SqlTypes.JSON)
	private Map<UUID, ScaleTotalsType> scaleResults = new HashMap<>();

	@JdbcTypeCode(SqlTypes.JSON)
	private Map<UUID, BarcodeTotalsType> barcodeResults = new HashMap<>();

	/**
	 * Intake totals by block (or instruction) id
	 */
	@JdbcTypeCode(SqlTypes.JSON)
	private Map<UUID, BarcodeTotalsType> intakeBarcodeResults = new HashMap<>();

	@JdbcTypeCode(SqlTypes.JSON)
	private Map<UUID, ScaleTotalsType> intakeScaleResults = new HashMap<>();
}
