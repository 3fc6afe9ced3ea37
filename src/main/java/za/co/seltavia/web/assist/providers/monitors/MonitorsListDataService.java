/*
 * Forwards each data request for the monitors list as a websocket message on the
 * MonitorsListDataFetch publisher. getData publishes the message built from the call and returns
 * null, so the client gets no monitors directly from the call.
 */
package za.co.seltavia.web.assist.providers.monitors;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

@NgDataService("MonitorsListWebUpdates")
public class MonitorsListDataService
        implements
        INgDataService<MonitorsListDataService>, IUWESystem
{
    @Inject
    @Named("MonitorsListDataFetch")
    private VertxEventPublisher<UWEServerMessage> monitorsListDataFetch;


    public MonitorsListDataService()
    {
    }

    @Override
    public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
    {
        // The message is built from the incoming call and published unchanged, with no parameters
        // added.
        UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(call);
        monitorsListDataFetch.publish(serverMessage);
        // Null is returned after publishing; this response carries no monitor data.
        return null;
    }
}
