/*
 * Renders the servers page body, a wa-stack div that holds the inline servers panel, and ties live
 * server status polling to the component's lifetime. The generated Angular component creates its
 * own ServersClientService instance, starts polling in ngOnInit and stops it in ngOnDestroy. A
 * private _isPolling flag records whether this instance has started polling, so start and stop
 * each run at most once per start and stop cycle.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.anavigation.ServersInlinePanel;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.ServersClientService;

/**
 * The serversClientService field is created with new rather than injected, so each mounted
 * component drives polling through its own instance. Errors thrown by start or stop are swallowed;
 * if start throws after the flag is set, the flag stays true and ngOnDestroy still calls stop.
 */
@NgComponent("uwe-assist-servers-content")
@NgComponentReferences({ @NgComponentReference(AppProvider.class)
		, @NgComponentReference(ServersClientService.class) })
@NgFields({ @NgField("// Local instance available to the Angular template (drives the live status polling)\n" +
                             "public serversClientService = new ServersClientService();\n")
                    , @NgField("private _isPolling : boolean = false;") })
@NgMethods({ @NgMethod("public ngOnInit() : void {\n" +
                               "    try {\n" +
                               "        if (!this._isPolling) {\n" +
                               "            this._isPolling = true;\n" +
                               "            this.serversClientService.startServersPolling();\n" +
                               "        }\n" +
                               "    } catch { /* no-op */ }\n" +
                               "}\n")
		, @NgMethod("public ngOnDestroy() : void {\n" + "    try {\n" + "        if (this._isPolling) {\n" +
		                    "            this._isPolling = false;\n" +
		                    "            this.serversClientService.stopServersPolling();\n" +
		                    "        }\n" +
		                    "    } catch { /* no-op */ }\n" +
		                    "}\n") })
public class ServersContent extends DivSimple<ServersContent> implements INgComponent<ServersContent>
{
	public ServersContent()
	{
		addClass("wa-stack");

		add(new ServersInlinePanel());
	}
}
