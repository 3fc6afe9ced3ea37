/*
 * Persists a packing shed with its grader servers, dashboard monitors and dashboard
 * configurations. Each is a one-to-many collection joined through a packing_shed_id column on the
 * child table and loaded eagerly by separate selects. Servers and monitors come back sorted by
 * their numbers, and getServer and getMonitor scan those lists for the first entry with a matching
 * number. The season report is stored whole as one JSON column.
 */
package za.co.uweassist.client.packshed;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.OrderBy;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;
import za.co.uweassist.client.dashboards.DashboardConfig;
import za.co.uweassist.client.graders.Monitor;
import za.co.uweassist.client.graders.MonitorsList;
import za.co.uweassist.client.graders.Server;
import za.co.uweassist.web.dto.reports.SeasonReportDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A packing shed of a farm: its grader servers, dashboard monitors and dashboard configurations
 */
@Entity
@Getter
@Setter
public class PackingShed<J extends PackingShed<J>>
{
	@Id
	private UUID id = UUID.randomUUID();
	private String name;

	/**
	 * Cascade ALL means saving or removing the shed saves or removes its servers as well.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "packing_shed_id")
	@Fetch(FetchMode.SELECT)
	@OrderBy("serverNumber")
	private List<Server> servers = new ArrayList<>();

	/**
	 * Lombok's getter is switched off so that getMonitors below can return the MonitorsList
	 * wrapper in its place.
	 */
	@Getter(AccessLevel.NONE)
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "packing_shed_id")
	@Fetch(FetchMode.SELECT)
	@OrderBy("monitorNumber")
	private List<Monitor> monitors = new ArrayList<>();

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "packing_shed_id")
	@Fetch(FetchMode.SELECT)
	private Set<DashboardConfig> dashboardConfigurations = new HashSet<>();

	/**
	 * Stored as a separate one-to-one link, so the default configuration need not be one of
	 * dashboardConfigurations.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private DashboardConfig defaultConfig;

	/**
	 * The season report kept as one document (the data not migrated to resource items)
	 */
	@JdbcTypeCode(SqlTypes.JSON)
	private SeasonReportDTO seasonData;

	public MonitorsList getMonitors()
	{
		// A new wrapper is built on each call over the same underlying list.
		return new MonitorsList(monitors);
	}

	/**
	 * Returns null when no monitor has this number, and null entries in the list are skipped.
	 */
	public Monitor getMonitor(int monitorNumber)
	{
		return monitors.stream()
		               .filter(m -> m != null && Objects.equals(m.getMonitorNumber(), monitorNumber))
		               .findFirst()
		               .orElse(null);
	}

	/**
	 * The boxed argument is compared with Objects.equals. A null serverNumber therefore matches
	 * the first server whose number is also null, and the method returns null when nothing
	 * matches.
	 */
	public Server getServer(Integer serverNumber)
	{
		return servers.stream()
		              .filter(s -> s != null && Objects.equals(s.getServerNumber(), serverNumber))
		              .findFirst()
		              .orElse(null);
	}
}
