/*
 * Wraps a shed's monitors in one list, filled only through the all-arguments constructor or the
 * list the getter returns.
 */
package za.co.uweassist.client.graders;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitors of a packing shed
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class MonitorsList
{
	private List<Monitor> monitors = new ArrayList<>();
}
