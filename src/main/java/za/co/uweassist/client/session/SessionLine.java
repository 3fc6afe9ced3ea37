/*
 * Persists one packing line of a session with its stations keyed by each station's stationNumber.
 * The chained setters return the line itself, so setter calls can be strung together.
 */
package za.co.uweassist.client.session;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MapKey;
import jakarta.persistence.OneToMany;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import za.co.uweassist.client.graders.Station;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A packing line of a session and its stations, by station number
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class SessionLine
{
	@Id
	private UUID id = UUID.randomUUID();
	private String name;

	/**
	 * MapKey takes each key from the station's stationNumber, so two stations sharing a number
	 * leave only one entry in the loaded map. The session_line_id join column sits on the station
	 * table.
	 */
	@OneToMany(targetEntity = Station.class, cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "session_line_id")
	@MapKey(name = "stationNumber")
	@Fetch(FetchMode.SELECT)
	private Map<Integer, Station<?>> stationsMap = new HashMap<>();
}
