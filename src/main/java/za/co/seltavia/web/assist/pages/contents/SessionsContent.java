/*
 * Session form body that switches on app.packingSession.status: a planned session shows the
 * planning section, while started, finalized or status-less sessions show the finalized section.
 * The element is also added to two websocket groups.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.angular.modules.services.angular.WebSocketGroupsDirective;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.pages.components.session.FinalizedSectionComponent;
import za.co.seltavia.web.assist.pages.components.session.PlanningSectionComponent;

public class SessionsContent
		extends DefaultContents<SessionsContent>
{

    public SessionsContent()
    {
        WebSocketGroupsDirective.addGroup(this,"PackingSessionDataFetch");
	    WebSocketGroupsDirective.addGroup(this,"scalePackoutTable");

        // The tag becomes form so the ngForm export on the next line has a form element to bind
        // to.
        setTag("form");
        addAttribute("#form", "ngForm");
		// Every condition needs packingSession to exist, so nothing renders until it is set. Any
		// status other than the three listed shows nothing, while an empty or missing status falls
		// to the finalized view.
		add(new DivSimple<>()
				.add(new NgIf("app.packingSession && app.packingSession.status === 'PackingSessionPlanned'")
						.add(new PlanningSectionComponent())
				)
				.add(new NgIf("app.packingSession && app.packingSession.status === 'PackingSessionStarted'")
						.add(new FinalizedSectionComponent())
				)
				.add(new NgIf("app.packingSession && (app.packingSession.status === 'PackingSessionFinalized'|| !app.packingSession.status)")
						.add(new FinalizedSectionComponent())
				)
		);
    }


}
