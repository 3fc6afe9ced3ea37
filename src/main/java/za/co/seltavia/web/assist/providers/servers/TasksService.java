/*
 * Answers a data request on the "all-tasks" channel by taking a snapshot of the
 * MultiTimedComPortSender singleton and serialising it. The snapshot is wrapped in a new message
 * tagged with this system's farm, packing session and packing shed ids, and published on the
 * injected "all-tasks" publisher. The client gets the tasks through that published message rather
 * than through the return value, which is always null.
 */
package za.co.seltavia.web.assist.providers.servers;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.activitymaster.cerialmaster.client.ManagerSnapshot;
import com.guicedee.activitymaster.cerialmaster.client.MultiTimedComPortSender;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import java.util.HashMap;
import java.util.Map;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

@NgDataService(value = "all-tasks",
        listenerName = "all-tasks")
@NgComponentReference(ManagerSnapshot.class)
public class TasksService implements INgDataService<TasksService>, IUWESystem {

    @Inject
    @Named("all-tasks")
    private VertxEventPublisher<UWEServerMessage> allTasksPublisher;

    @Override
    public DynamicData getData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse) {
        UWEServerMessage serverMessage = UweAssistApplication.getWebSocketMessage(ajaxCall);
        serverMessage.setGroupName("all-tasks");

        Map<String, Object> data = new HashMap<>();
        // The snapshot goes under the key "data" as the string produced by writeValueAsString, so
        // the client receives serialised text inside the map rather than a nested object.
        data.put("data", writeValueAsString(MultiTimedComPortSender.getInstance()
                .snapshot()));

        // A fresh message is built here, so the group name and the three ids come from the static
        // IUWESystem accessors, not from the caller's request.
        allTasksPublisher.publish(new UWEServerMessage().setGroupName("all-tasks")
                .setFarmId(IUWESystem.getSystemFarmIdStatic())
                .setPackingSessionId(IUWESystem.getSystemPackingSessionIdStatic())
                .setPackshedId(IUWESystem.getSystemPackingShedIdStatic())
                .setData(data));
        return null;
    }

}
