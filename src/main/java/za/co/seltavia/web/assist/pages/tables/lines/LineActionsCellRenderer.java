/*
 * Builds, once per instance, an ag-Grid cell holding four outlined icon buttons for edit, reset,
 * resend and delete, with a tooltip after each one, all inside a single cluster. Each button ID is
 * an Angular interpolation of the row value's lineId, falling back to its id. Each tooltip's "for"
 * attribute repeats that same expression so that it attaches to its own button. The resend button
 * is the only one that carries an event, and it also binds the row value to a line attribute.
 */
package za.co.seltavia.web.assist.pages.tables.lines;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.tooltip.WaTooltip;

import za.co.seltavia.web.assist.events.sessions.SetLineAndSendPackingGroupEvent;
import za.co.uweassist.web.theme.Icon;

/**
 * Renders edit/reset/resend/delete actions for packing session lines with tooltips and events.
 */
@NgComponent("line-actions-cell-renderer")
public class LineActionsCellRenderer extends DefaultCellRenderer<LineActionsCellRenderer>
{
	@Override
	public void init()
	{
		// The guard keeps repeated init calls from adding a second cluster of buttons, while
		// super.init below still runs every time.
		if(!isInitialized())
		{
			WaCluster container = new WaCluster();

			// A row value with lineId 7 renders the ID as lineEditBtn_7. If lineId is missing or
			// falsy, the value's id is used instead.
			WaButton<?> editButton =
					new WaButton<>().setAppearance(Appearance.Outlined)
					         .setID("lineEditBtn_{{value?.lineId || value?.id}}")
					         .addAttribute("title", "Edit this line")
					         .add(new Icon().setName("edit")
					                        .addAttribute("size", "medium"));

			WaButton<?> resetButton =
					new WaButton<>().setAppearance(Appearance.Outlined)
					         .setID("lineResetBtn_{{value?.lineId || value?.id}}")
					         .addAttribute("title", "Reset settings for this line")
					         .add(new Icon().setName("arrows-rotate-reverse")
					                        .addAttribute("size", "medium"));

			// The "[attr.line]" binding runs the row value through Angular's json pipe, so the
			// element carries the serialized line when SetLineAndSendPackingGroupEvent is attached
			// to it.
			WaButton<?> resendRpisButton =
					new WaButton<>().setAppearance(Appearance.Outlined)
					         .setID("lineResendBtn_{{value?.lineId || value?.id}}")
					         .addAttribute("title", "Resend RPIs for this line")
					         .addAttribute("[attr.line]", "value | json")
					         .addEvent(new SetLineAndSendPackingGroupEvent())
					         .add(new Icon().setName("paper-plane")
					                        .addAttribute("size", "medium"));

			// Danger variant for delete
			WaButton<?> deleteButton =
					new WaButton<>().setAppearance(Appearance.Outlined)
					         .setVariant(Variant.Danger)
					         .setID("lineDeleteBtn_{{value?.lineId || value?.id}}")
					         .addAttribute("title", "Delete this line")
					         .add(new Icon().setName("trash")
					                        .addAttribute("size", "medium"));

			// Each tooltip's "for" string must match its button's ID template character for
			// character; if one is changed without the other, the tooltip no longer attaches to
			// that button.
			container.add(editButton);
			container.add(new WaTooltip().addAttribute("for", "lineEditBtn_{{value?.lineId || value?.id}}")
			                             .add("Edit this line"));
			container.add(resetButton);
			container.add(new WaTooltip().addAttribute("for", "lineResetBtn_{{value?.lineId || value?.id}}")
			                             .add("Reset settings for this line"));
			container.add(resendRpisButton);
			container.add(new WaTooltip().addAttribute("for", "lineResendBtn_{{value?.lineId || value?.id}}")
			                             .add("Resend RPIs for this line"));
			container.add(deleteButton);
			container.add(new WaTooltip().addAttribute("for", "lineDeleteBtn_{{value?.lineId || value?.id}}")
			                             .add("Delete this line"));

			// The cluster is the renderer's only child, so the buttons and tooltips keep the order
			// in which they were added.
			add(container);
		}
		// Runs outside the guard, so the base renderer initialises even when the content already
		// exists.
		super.init();
	}
}
