/*
 * Handles a click on a selected session line. It decodes the graders sent with the call from JSON
 * and adds them and the inherited selectedLine to the call's web socket message. It then publishes
 * the message to the publisher bound as "SetPackingGroups". init binds the component's graders
 * attribute to the expression app.selectedGraders | json, which onClick reads back.
 */
package za.co.seltavia.web.assist.events.sessions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.SelectedLineClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.GraderDTO;

public class SetLineAndSendPackingGroupEvent
        extends SelectedLineClick<SetLineAndSendPackingGroupEvent>
{

	@Inject
	@Named("SetPackingGroups")
	private VertxEventPublisher<UWEServerMessage> setPackingGroup;

	/**
	 * Keeps the graders from the last click that carried them; a click without a graders attribute
	 * leaves it unchanged, but that older value is not sent.
	 */
	protected GraderDTO[] selectedGraders;

	public SetLineAndSendPackingGroupEvent()
	{
	}

	@Override
	protected void init()
	{
		if (getComponent() != null)
		{
			getComponent()
					.asAttributeBase()
					.addAttribute("[attr.graders]", "app.selectedGraders | json")
			;
		}
		super.init();
	}

	public SetLineAndSendPackingGroupEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
		            .chain(() -> {
			            final var webSocketMessage = UweAssistApplication.getWebSocketMessage(call);

			            try
			            {
				            // With no graders attribute on the call, the message is published
				            // without a graders entry.
				            if (getAttributeCI(call, "graders") != null)
				            {
					            // Jackson reads the JSON array text into GraderDTO entries; for
					            // example, a two-object array yields two entries.
					            selectedGraders = IJsonRepresentation.getObjectMapper()
					                                                               .readerFor(new TypeReference<GraderDTO[]>()
					                                                               {
					                                                               })
					                                                               .readValue(getAttributeCI(call, "graders"));

					            webSocketMessage.getData()
					                            .put("graders", selectedGraders);
				            }
			            }
			            catch (JsonProcessingException e)
			            {
				            // Malformed JSON fails the returned Uni with the parse exception, so
				            // nothing is published for that click.
				            return Uni.createFrom().failure(e);
			            }

			            // This put runs even when selectedLine is null; the block below adds
			            // sessionLineId only when the line has a non-null id.
			            webSocketMessage.getData()
			                            .put("sessionLine", selectedLine);

			            if (selectedLine != null)
			            {
				            if (selectedLine.getId() != null)
				            {
					            webSocketMessage.getData()
					                            .put("sessionLineId", selectedLine.getId());
				            }
				            webSocketMessage.getData()
				                            .put("sessionLine", selectedLine);
			            }

			            // Publishing comes after both the graders and line entries are written,
			            // and the publish result is not awaited.
			            setPackingGroup.publish(webSocketMessage);
			            return Uni.createFrom().voidItem();
		            });
	}
}
