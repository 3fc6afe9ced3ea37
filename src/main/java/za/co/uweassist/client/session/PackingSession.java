/*
 * Persists a packing session for a farm and shed: its lines, each holding stations by number, a
 * bonus structure, and packout totals from the scales and from barcode scans. The bonus structure
 * and the two result maps are each stored as one JSON column. getStationsEnabled walks every
 * line's station map and collects the enabled stations into a new list, and it is kept out of JSON
 * output.
 */
package za.co.uweassist.client.session;

import com.fasterxml.jackson.annotation.JsonIgnore;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.session.totals.BarcodeTotalsType;
import za.co.uweassist.client.session.totals.ScaleTotalsType;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A packing session of a packing shed: its lines and stations, bonus structure and packout totals by instruction id
 */
@Entity
@Getter
@Setter
public class PackingSession<J extends PackingSession<J>>
{
	// getScaleResults/getBarcodeResults (Lombok) are declared on this class, where callers look them up reflectively
	@Id
	private UUID id = UUID.randomUUID();
	private String name;
	private String reportName;
	/**
	 * The farm and shed are held as plain ids rather than relations, so loading a session loads
	 * neither of them.
	 */
	private UUID farmId;
	private UUID packshedId;
	private OffsetDateTime planningDate;
	private OffsetDateTime startDate;
	private OffsetDateTime endDate;

	/**
	 * The packing_session_id join column lives on the session line table. Cascade ALL saves and
	 * removes lines with the session.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "packing_session_id")
	@Fetch(FetchMode.SELECT)
	private List<SessionLine> lines = new ArrayList<>();

	@JdbcTypeCode(SqlTypes.JSON)
	private PackingSessionBonusStructureDTO bonusStructure;

	/**
	 * The whole map, keyed by UUID, is stored in a single JSON column alongside the session row.
	 */
	@JdbcTypeCode(SqlTypes.JSON)
	private Map<UUID, ScaleTotalsType> scaleResults = new HashMap<>();

	@JdbcTypeCode(SqlTypes.JSON)
	private Map<UUID, BarcodeTotalsType> barcodeResults = new HashMap<>();

	/**
	 * The enabled stations of all lines
	 */
	@JsonIgnore
	public List<Station<?>> getStationsEnabled()
	{
		List<Station<?>> stations = new ArrayList<>();
		for (SessionLine line : lines)
		{
			// Null lines and lines without a station map are skipped rather than failing the walk.
			if (line == null || line.getStationsMap() == null)
			{
				continue;
			}
			// Nothing is sorted: stations follow the list order of lines, then each map's own
			// iteration order, which is not guaranteed to be by station number.
			for (Station<?> station : line.getStationsMap()
			                              .values())
			{
				if (station != null && station.isEnabled())
				{
					stations.add(station);
				}
			}
		}
		return stations;
	}
}
