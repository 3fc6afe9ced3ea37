/*
 * Sends the selected session line together with a list of stations to the publisher bound as
 * SetStationPackingGroups. init adds a client binding that puts the line on the element as JSON.
 * Once the parent SelectedLineClick handler completes, onClick reads the stations from the ajax
 * call, attaches the line, its id and the stations, and publishes the message. A stations parsing
 * error fails the returned Uni and nothing is sent.
 */
package za.co.seltavia.web.assist.events.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.util.List;
import java.util.Map;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedLineClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

public class SetSelectedStationsPackingGroupsEvent extends SelectedLineClick<SetSelectedStationsPackingGroupsEvent>
{
    @Inject
    @Named("SetStationPackingGroups")
    private VertxEventPublisher<UWEServerMessage> setStationPackingGroupsPublisher;

    /**
     * The list is kept on the instance between clicks and never cleared, so a click that supplies
     * no stations reuses the list from an earlier click.
     */
    protected List<Map<String, Object>> selectedStations;

    public SetSelectedStationsPackingGroupsEvent()
    {
    }

    public SetSelectedStationsPackingGroupsEvent(IComponentHierarchyBase<?, ?> component)
    {
        super(component);
    }

    @Override
    protected void init()
    {
        super.init();
        // The binding needs a component; without one, only the parent's init runs.
        if (getComponent() != null)
        {
            // This Angular-style attribute binding sets the element's line attribute to line()
            // rendered through the json pipe.
            getComponent()
                    .asAttributeBase()
                    .addAttribute("[attr.line]", "line() | json");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Uni<Void> onClick(AjaxCall<?> stringAjaxCall, AjaxResponse<?> stringAjaxResponse)
    {
        return super.onClick(stringAjaxCall, stringAjaxResponse)
                .chain(() -> {
                    UWEServerMessage callMessage = UweAssistApplication.getWebSocketMessage(stringAjaxCall);

                    try
                    {
                        String stationsJson = getAttributeCI(stringAjaxCall, "stations");
                        // The stations attribute is read as JSON text into a list of maps. When it
                        // is absent, the raw unknown field is converted with convertValue, which
                        // accepts an already structured list.
                        if (stationsJson != null)
                        {
                            selectedStations = IJsonRepresentation.getObjectMapper().readValue(stationsJson, new TypeReference<List<Map<String, Object>>>()
                            {
                            });
                        }
                        else if (stringAjaxCall.getUnknownFields().containsKey("stations"))
                        {
                            Object o = stringAjaxCall.getUnknownFields().get("stations");
                            selectedStations = IJsonRepresentation.getObjectMapper().convertValue(o, new TypeReference<List<Map<String, Object>>>()
                            {
                            });
                        }
                    }
                    catch (Exception ex)
                    {
                        // Parse or conversion errors become a failed Uni, so the caller sees the
                        // error and no message is published.
                        return Uni.createFrom().failure(ex);
                    }

                    if (selectedLine != null)
                    {
                        if (selectedLine.getId() != null)
                        {
                            callMessage.getData().put("sessionLineId", selectedLine.getId());
                        }
                        callMessage.getData().put("sessionLine", selectedLine);
                    }
                    if (selectedStations != null)
                    {
                        callMessage.getData().put("stations", selectedStations);
                    }

                    setStationPackingGroupsPublisher.send(callMessage);
                    return Uni.createFrom().voidItem();
                });
    }

}
