/*
 * Sends a barcode print job for the selected graders and pack instructions. init binds the
 * selected instructions, as JSON, and a print count onto the component as attributes. onClick
 * reads them back from the call and parses the instructions into PackInstructionDTO objects. It
 * publishes one websocket message holding the graders, the instructions and an optional count on
 * the PrintBarcodes channel.
 */
package za.co.seltavia.web.assist.events;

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
import za.co.seltavia.web.assist.events.abstractions.SelectedGradersClick;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.web.dto.PackInstructionDTO;

public class PrintBarcodesEvent extends SelectedGradersClick<PrintBarcodesEvent>
{
	/**
	 * This field is set on each click from the parsed instructions attribute and kept until the
	 * next click.
	 */
	protected PackInstructionDTO[] selectedInstructions;

	@Inject
	@Named("PrintBarcodes")
	private VertxEventPublisher<UWEServerMessage> printBarcodesPublisher;

	public PrintBarcodesEvent()
	{
		super();
	}

	public PrintBarcodesEvent(IComponentHierarchyBase<?,?> component)
	{
		super(component);
	}

	@Override
	protected void init()
	{
		// The guard stops the two bindings from being added again if init runs more than once.
		if (!isInitialized())
		{
			getComponent().asAttributeBase()
					.addAttribute("[attr.instructions]",
					              "app.selectedInstructions | json")
					.addAttribute("[attr.count]",
					              "printBarcodeCount");
		}
		super.init();
	}

	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response)
				.call(() -> {
					try
					{
						// The instructions attribute must be a JSON array of pack instructions. If
						// it does not parse, the JsonProcessingException is rethrown below and
						// fails the returned Uni.
						selectedInstructions = IJsonRepresentation.getObjectMapper()
								.readerFor(new TypeReference<PackInstructionDTO[]>()
								{
								})
								.readValue(
										getAttributeCI(call, "instructions"));
						UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);

						message.getData()
								.put("selectedGraders", selectedGraders);
						message.getData()
								.put("selectedInstructions", selectedInstructions);

						String countStr = getAttributeCI(call, "count");
						// The count is optional. A missing value, or one that is not an integer
						// such as "ten", leaves the count key out, while "5" is stored as 5.
						if (countStr != null)
						{
							try
							{
								message.getData()
										.put("count", Integer.parseInt(countStr));
							}
							catch (NumberFormatException ignored) {}
						}

						printBarcodesPublisher.publish(message);
					}
					catch (JsonProcessingException e)
					{
						throw new RuntimeException(e);
					}
					return Uni.createFrom()
							.voidItem();
				});
	}
}
