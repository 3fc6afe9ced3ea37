/*
 * Base click handler that binds shared app identifiers onto its component and reads them back when
 * a click arrives. init adds the AppProvider reference and the attribute bindings, then runs
 * ClickAdapter's init. onClick fills farmId, shedId and packingSessionId from the call,
 * overwriting any earlier click's values. Subclasses add their own binding before super.init and
 * chain their parsing after super.onClick, so these IDs are set first.
 */
package za.co.seltavia.web.assist.events.abstractions;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.services.interfaces.AnnotationUtils;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.core.events.click.ClickAdapter;

import io.smallrye.mutiny.Uni;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.config.IUWESystem;

/**
 * Default click event that extracts common IDs such as farmId, shedId, and packingSessionId.
 */
@Log4j2
public abstract class DefaultClick<J extends DefaultClick<J>> extends ClickAdapter<J> implements IUWESystem
{

	@Getter
	protected String farmId;
	@Getter
	protected String shedId;
	@Getter
	protected String packingSessionId;

	public DefaultClick()
	{
	}

	/**
	 * Tries the name as given, then lowercased, then uppercased, and returns null if none is
	 * present; for farmId that checks farmId, farmid and FARMID, so a key like FarmId is missed.
	 */
	protected String getAttributeCI(AjaxCall<?> call, String name)
	{
		String val = call.getAttribute(name);
		if (val == null)
			val = call.getAttribute(name.toLowerCase());
		if (val == null)
			val = call.getAttribute(name.toUpperCase());
		return val;
	}

	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// The failure hook only logs, so any error still reaches the caller.
		return Uni.createFrom().voidItem()
				.invoke(() -> {
					this.farmId = getAttributeCI(call, "farmid");
					this.shedId = getAttributeCI(call, "shedid");
					this.packingSessionId = getAttributeCI(call, "sessionid");
				})
				.onFailure().invoke(t -> log.error("DefaultClick upstream failed", t));
	}

	public DefaultClick(IComponentHierarchyBase<?, ?> component)
	{
		super(component);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void init()
	{
		if (getComponent() != null)
		{
			getComponent().addConfiguration(AnnotationUtils.getNgComponentReference(AppProvider.class));
			getComponent().asAttributeBase().addAttribute("[attr.farmid]", "app.farmId");
			getComponent().asAttributeBase().addAttribute("[attr.shedid]", "app.packingShedId");
			getComponent().asAttributeBase().addAttribute("[attr.sessionid]", "app.packingSessionId");
			getComponent().asAttributeBase().addAttribute("[attr.scaleOrBarcode]", "app.scaleOrBarcode");
		}
		super.init();
	}
}
