/*
 * Renders start and stop icons for a server handed in by a host, plus a stylesheet for a
 * label-on-left form layout. The host passes the server through the mandatory `server` input, and
 * the icons read its connection's `comPortStatus`. At most one icon shows at a time, because the
 * two `*ngIf` status lists share no value. Clicking an icon raises the matching start or stop
 * event.
 */
package za.co.seltavia.web.assist.anavigation;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Style;

import za.co.seltavia.web.assist.events.StartServerClickEvent;
import za.co.seltavia.web.assist.events.StopServerClickEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.ServerDTO;
import za.co.uweassist.web.theme.Icon;

/**
 * The attribute reference is `server()`, so a host places this component with the value of its own
 * `server` signal.
 */
@NgInput(value = "server",mandatory = true,type = ServerDTO.class,attributeReference = "server()")
@NgComponent("uwe-server-controller")
@NgComponentReference(AppProvider.class)
public class ServerController extends DivSimple<ServerController> implements INgComponent<ServerController>
{
	
	public ServerController()
	{
		// Start appears for Offline, InUse, Missing or GeneralException, and Stop for Running,
		// Silent, Simulation, FileTransfer or OperationInProgress. Any other status shows neither
		// icon; for example, Logging leaves the grid empty.
		add(new DivSimple().addClass("wa-grid")
		                               .add(new Icon("start")
				                                    .addEvent(new StartServerClickEvent())
				                                    .addAttribute("*ngIf", "server().connection.comPortStatus === 'Offline' || server().connection.comPortStatus === 'InUse'  || server().connection.comPortStatus === 'Missing' || server().connection.comPortStatus === 'GeneralException'"))
		                               .add(new Icon("stop")
				                                    .addEvent(new StopServerClickEvent())
				                                    .addAttribute("*ngIf", "server().connection.comPortStatus === 'Running' || server().connection.comPortStatus === 'Silent' || server().connection.comPortStatus === 'Simulation' || server().connection.comPortStatus === 'FileTransfer' || server().connection.comPortStatus === 'OperationInProgress'")));
		// Defines the `.label-on-left` class using nested CSS. Inside it, each `wa-input` or
		// `wa-textarea` spans every column as a two-column subgrid, labels are right-aligned in
		// the first column, and hints go into the second.
		add(new Style().setText(".label-on-left {\n" +
		                                "    display: grid;\n" +
		                                "    grid-template-columns: auto 1fr;\n" +
		                                "    gap: var(--wa-space-l);\n" +
		                                "    align-items: center;\n" +
		                                "\n" +
		                                "    wa-input,\n" +
		                                "    wa-textarea {\n" +
		                                "      grid-column: 1 / -1;\n" +
		                                "      grid-row-end: span 2;\n" +
		                                "      display: grid;\n" +
		                                "      grid-template-columns: subgrid;\n" +
		                                "      gap: 0 var(--wa-space-l);\n" +
		                                "      align-items: center;\n" +
		                                "    }\n" +
		                                "\n" +
		                                "    ::part(label) {\n" +
		                                "      text-align: right;\n" +
		                                "    }\n" +
		                                "\n" +
		                                "    ::part(hint) {\n" +
		                                "      grid-column: 2;\n" +
		                                "    }\n" +
		                                "  }"));
	}
	
	
}
