/*
 * Renders a 1600px wide card that lists packing sessions from the
 * `packingSessions.packingSessions` array, using SessionsListProvider. The header subtext shows
 * the first session's name, and each session gets its own 350px card with its name, scale and
 * barcode EKW results, and its ID.
 */
package za.co.seltavia.web.assist.pages.parts;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgFor;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.card.WaCard;
import com.jwebmp.webawesome.components.splitpanel.WaSplitPanel;

import za.co.seltavia.web.assist.providers.SessionsListProvider;

@NgComponent("packing-session-management")
@NgComponentReference(SessionsListProvider.class)
public class PackingSessionManagement extends WaCard<PackingSessionManagement>
		implements INgComponent<PackingSessionManagement>
{
	public PackingSessionManagement()
	{
		// The ?. makes the subtext blank instead of failing when the array has no first element.
		withHeader("Packing Session Management")
				.withWidth("1600px")
				.withSubText(" {{packingSessions.packingSessions[0]?.packingSessionName}}");


		// NgIf hides the whole list while the first element is missing, so an empty array renders
		// nothing. NgFor repeats one card per session, using packingSessionId as its key. The
		// '1.2' digits format keeps at least two decimals and rounds to three, so 3.5 shows
		// "3.50kg" and 3.14159 shows "3.142kg".
		add(new NgIf("packingSessions.packingSessions[0]")
					.add(new WaCluster()
								 .add(new NgFor("session", "packingSessions.packingSessions", "session.packingSessionId")
											  .add(new WaCard<>()
														   .withWidth("350px")
														   .withHeader(WaSplitPanel.split(new DivSimple<>()
																										  .add("{{session.packingSessionName}}"
																										  )))
														   .add(new WaStack()
																		.add("Scale EKW : {{session.results?.weighedEkwEquivalent  | number : '1.2'}}kg")
																		.add("Barcode EKW : {{session.results?.scannedEkwEquivalent  | number : '1.2'}}kg")
																		.add("ID  : {{session.packingSessionId}}"


																		)
														   )
											  )
								 )
					));


	}
}
