package za.co.seltavia.web.assist.events.sessions;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.vertx.VertxEventPublisher;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;

import io.smallrye.mutiny.Uni;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.seltavia.web.assist.events.abstractions.DefaultClick;
import za.co.uweassist.constants.actions.UWEServerMessage;

/**
 * Event dispatched when a new packing session line is added via the UI.
 *
 * <p>This event collects station range details (entered as zero-based indices) from the
 * attached component attributes, converts them to the platform's 1-based representation
 * (using {@code index + 1}), and publishes the resulting payload via the {@code AddSessionLine}
 * Vert.x event bus publisher.
 *
 * <p>Expected attributes on the bound component:
 * - lineName (String) : human readable name for the line
 * - fromStation (int-as-string)  : zero-based start station in UI
 * - toStation (int-as-string)    : zero-based end station in UI
 *
 */
@Log4j2
public class AddSessionLineEvent extends DefaultClick<AddSessionLineEvent>
{

	@Inject
	@Named("AddSessionLine")
	private VertxEventPublisher<UWEServerMessage> addSessionLinePublisher;

	/**
	 * Constructs an AddSessionLineEvent with no bound component. Intended for reflective usage.
	 */
	public AddSessionLineEvent()
	{
	}

	/**
	 * Constructs an AddSessionLineEvent bound to a UI component.
	 *
	 * @param component the component to attach event listeners to and to read attributes from
	 */
	public AddSessionLineEvent(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	/**
	 * Bind the expected component attributes to their model locations.
	 *
	 * <p>Attributes are only added when a component is bound.
	 */
	@Override
	protected void init()
	{
		// Without a bound component no attributes are added, and onClick falls back to its
		// defaults.
		if (getComponent() != null)
		{
			getComponent().asAttributeBase()
			              .addAttribute("[attr.lineName]", "lineName")
			              .addAttribute("[attr.fromStation]", "fromStation")
			              .addAttribute("[attr.toStation]", "toStation");
		}
		super.init();
	}

	/**
	 * Handles the click event: collects attributes from the AjaxCall, converts station indices to
	 * 1-based values for the platform, builds a minimal payload Map for the line (name only) and
	 * dispatches it via the VertxEventPublisher.
	 *
	 * @param call     the ajax call containing the component + attribute data
	 * @param response the ajax response
	 * @return Uni<Void> indicating completion
	 */
	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		return super.onClick(call, response).chain(()->{
			// Read attributes and normalize values
			String lineName = Optional.ofNullable(getAttributeCI(call, "lineName"))
			                          .orElse("")
			                          .trim();
			String fromStr  = Optional.ofNullable(getAttributeCI(call, "fromStation"))
			                          .orElse("0");
			// A missing toStation copies fromStation, giving a single-station range.
			String toStr    = Optional.ofNullable(getAttributeCI(call, "toStation"))
			                          .orElse(fromStr);

			// Convert the UI's zero-based indices to 1-based for the server. Defensive parsing
			int from;
			int to;
			try
			{
				// Zero-based UI index to 1-based: "0" becomes 1 and "4" becomes 5.
				from = Integer.parseInt(fromStr) + 1;
				to = Integer.parseInt(toStr) + 1;
			}
			catch (NumberFormatException nfe)
			{
				// Fall back to defaults on unparseable input
				log.warn("Invalid station range provided: from='{}', to='{}'", fromStr, toStr);
				// If either value fails to parse, both ends reset to station 1, even when the
				// other value was valid.
				from = 1;
				to = 1;
			}

			// Reversed ranges are swapped so from never exceeds to: "5" and "2" give 6 and 3, sent
			// as 3 to 6.
			if (to < from)
			{
				int tmp = from;
				from = to;
				to = tmp;
			}

			// Build minimal line payload (name only)
			Map<String, Object> line = new HashMap<>();
			// A blank or whitespace-only name is replaced by "Line " plus a random UUID, so
			// unnamed lines get distinct names.
			line.put("name", lineName.isEmpty() ? "Line " + UUID.randomUUID() : lineName);

			// Station bounds travel beside the line map, not inside it, under "fromStation" and
			// "toStation".
			var message = UweAssistApplication.getWebSocketMessage(call);
			message.getData().put("line", line);
			message.getData().put("fromStation", from);
			message.getData().put("toStation", to);
			addSessionLinePublisher.publish(message);

			return Uni.createFrom().voidItem();
		});
	}
}
