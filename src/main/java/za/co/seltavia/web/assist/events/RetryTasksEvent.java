/*
 * On click, after the parent handling completes, logs the action and asks the shared
 * MultiTimedComPortSender instance to retry its last failed sends; no call attributes are read.
 */
package za.co.seltavia.web.assist.events;

import com.guicedee.activitymaster.cerialmaster.client.MultiTimedComPortSender;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.events.abstractions.DefaultClick;

@Log4j2
public class RetryTasksEvent extends DefaultClick<RetryTasksEvent>
{
    public RetryTasksEvent()
    {
        //No config
    }

    public RetryTasksEvent(IComponentHierarchyBase<?, ?> component)
    {
        super(component);
    }

    @Override
    public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
    {
        return super.onClick(call, response)
                .chain(() ->
                {
                    log.info("User retried tasks");
                    // This is called synchronously inside the chain, so the returned Uni completes
                    // only after it returns.
                    MultiTimedComPortSender.getInstance().retryLastFailures();
                    return Uni.createFrom().voidItem();
                })
                ;
    }
}
