/*
 * Stores a shed's dashboard monitor with its position and width, and a slideshow kept sorted by
 * each slide's order, then by id.
 */
package za.co.uweassist.client.graders;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.SortNatural;
import za.co.uweassist.client.dashboards.DashboardConfig;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * A dashboard screen in the packing shed, showing its slideshow of dashboard configurations
 */
@Entity
@Getter
@Setter
public class Monitor
{
	@Id
	private UUID id = UUID.randomUUID();
	private Integer monitorNumber;
	private String monitorName;
	private Integer monitorXPosition;
	private Integer monitorXWidth;

	/**
	 * Each slide's monitor field owns this link, so a slide joins the stored slideshow only once
	 * its monitor is set.
	 */
	@OneToMany(mappedBy = "monitor", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@SortNatural
	private SortedSet<DashboardConfig> slideshow = new TreeSet<>();

	/**
	 * The slides in slide order
	 */
	public TreeSet<DashboardConfig> getSlideshow()
	{
		// When the field holds another kind of sorted set, a new TreeSet copy is returned, and
		// changes to that copy don't reach the monitor.
		return slideshow instanceof TreeSet<DashboardConfig> tree ? tree : new TreeSet<>(slideshow);
	}

	public void setSlideshow(Collection<DashboardConfig> slides)
	{
		// A null collection clears the slideshow; slides that compare equal by order and id
		// collapse to one.
		TreeSet<DashboardConfig> sorted = new TreeSet<>();
		if (slides != null)
		{
			sorted.addAll(slides);
		}
		slideshow = sorted;
	}
}
