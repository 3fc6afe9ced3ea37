/*
 * Declares a client-side service provider, exposed as the variable "tasks" with reference
 * "globalTasks". Its data comes from TasksService, is typed as a ManagerSnapshot, and incoming
 * updates are deep-merged into it.
 */
package za.co.seltavia.web.assist.providers.servers;

import com.guicedee.activitymaster.cerialmaster.client.ManagerSnapshot;
import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

@NgServiceProvider(
        variableName = "tasks",
        referenceName = "globalTasks",
        value = TasksService.class,
        dataType = ManagerSnapshot.class,
        deepMerge = true
)
public class TasksProvider implements INgServiceProvider<TasksProvider> {

}
