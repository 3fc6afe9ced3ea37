/*
 * Persists one stint a staff member worked at a station during a packing session, with start and
 * end times. The stint's scale and barcode totals are each kept in a UUID-keyed JSON map. The
 * session is referenced only by id, while the staff member is an eagerly loaded relation whose
 * full name getPackingStaffName exposes.
 */
package za.co.uweassist.client.staff;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;

import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The time a staff member worked at a station during a packing session, with the totals by instruction id
 */
@Entity
@Getter
@Setter
public class PackingStaffTimesheet
{
	@Id
	private UUID id = UUID.randomUUID();
	private UUID packingSessionId;

	@ManyToOne(targetEntity = PackingStaff.class, fetch = FetchType.EAGER)
	private PackingStaff<?> packingStaff;

	/**
	 * This is stored apart from the packingStaff relation, so it stays available even when no
	 * staff record is linked.
	 */
	private Integer staffMemberNumber;
	private Integer stationNumber;
	private OffsetDateTime startDateTime;
	private OffsetDateTime endDateTime;

	@JdbcTypeCode(SqlTypes.JSON)
	private Map<UUID, ScaleTotalsType> scaleResults = new HashMap<>();

	@JdbcTypeCode(SqlTypes.JSON)
	private Map<UUID, BarcodeTotalsType> barcodeResults = new HashMap<>();

	/**
	 * Returns null when no staff record is linked, and otherwise the trimmed first and last name
	 * from PackingStaff.getFullName.
	 */
	public String getPackingStaffName()
	{
		return packingStaff == null ? null : packingStaff.getFullName();
	}
}
