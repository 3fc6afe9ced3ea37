/*
 * Builds a large outlined pill button that shows a station's block and, through its `data-dialog`
 * attribute, opens the `selectBlockDialogStations` dialog on click. In the browser it subscribes
 * to the window event `uwe:station-block-selected` in ngOnInit and unsubscribes in ngOnDestroy.
 * The handler is kept in `__uweStationBlockHandler` so that removeEventListener receives the same
 * function reference that was added. When the event fires, handleStationEvent emits the event
 * detail through `(select)` only when isSlotMatch passes and the bound station's id equals the
 * app's targetStationId. Any other button listening to the same event stays silent.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgInputs;
import com.jwebmp.core.base.angular.client.annotations.components.NgOutput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.BlockDTO;
import za.co.uweassist.web.dto.PackingSessionStationDTO;

/**
 * Station block selection trigger button.
 * <p>
 *   Listens for a window CustomEvent `uwe:station-block-selected` and, if this
 *   button's slot matches the app's selected instruction index and its station
 *   matches the app's target station, emits the event detail through `(select)`.
 * </p>
**/
@NgComponent("uwe-block-button-station")
@NgField("__uweStationBlockHandler?: any")
@NgComponentReference(AppProvider.class)
@NgInputs({
		// All three inputs are optional. The methods read each one whether it arrives as a signal
		// or as a plain value, by checking `typeof === 'function'` before calling it.
		@NgInput(value = "block", mandatory = false, type = BlockDTO.class, renderAttributeReference = false),
		@NgInput(value = "station", mandatory = false, type = PackingSessionStationDTO.class, renderAttributeReference = false),
	    @NgInput(value = "slotIndex", mandatory = false, renderAttributeReference = false)
})
@NgOutput(value = "select")
@NgMethods(
		{
				// isSlotMatch converts both sides with Number and needs both to be finite, so
				// slotIndex "2" matches selectedInstructionIndex 2, and an unset slot (NaN) never
				// matches. handleStationEvent compares station ids as strings, so 7 and "7" are
				// equal, and a missing station id or targetStationId stops the emit. An event
				// without detail emits undefined, and errors are swallowed so a bad event cannot
				// break the page.
				@NgMethod("""
				  isSlotMatch(): boolean
				    {
				        const app: any = (this as any).app;
				        if (!app) { return false; }
				        const rawSlot: any = (typeof (this as any).slotIndex === 'function') ? (this as any).slotIndex() : (this as any).slotIndex;
				        const slotNum: number = Number(rawSlot);
				        const selIdxNum: number = Number((app as any).selectedInstructionIndex);
				        return Number.isFinite(slotNum) && Number.isFinite(selIdxNum) && (slotNum === selIdxNum);
				    }"""),
				@NgMethod("""
				  handleStationEvent(ev: any)
				    {
				        try {
				            if (!this.isSlotMatch()) { return; }
				            const app: any = (this as any).app;
				            const st = (typeof (this as any).station === 'function') ? (this as any).station() : (this as any).station;
				            if (!st || st.id == null) { return; }
				            const targetId = app && app.targetStationId != null ? ('' + app.targetStationId) : undefined;
				            if (!targetId || ('' + st.id) !== targetId) { return; }
				            const block = ev && ev.detail ? ev.detail : undefined;
				            this.select.emit(block as any);
				        } catch (e) { /* no-op */ }
				    }"""),
				@NgMethod("""
				  ngOnInit()
				    {
				        try {
				            this.__uweStationBlockHandler = (e: any) => this.handleStationEvent(e);
				            window.addEventListener('uwe:station-block-selected', this.__uweStationBlockHandler as any);
				        } catch (e) { /* no-op */ }
				    }"""),
				@NgMethod("""
				  ngOnDestroy()
				    {
				        try {
				            if (this.__uweStationBlockHandler) {
				                window.removeEventListener('uwe:station-block-selected', this.__uweStationBlockHandler as any);
				                this.__uweStationBlockHandler = undefined;
				            }
				        } catch (e) { /* no-op */ }
				    }""")
		}
)
public class BlockButtonStation extends WaButton<BlockButtonStation> implements INgComponent<BlockButtonStation> {

		// Sets up the look and the dialog trigger; the selection logic lives entirely in the
		// client methods above.
		public BlockButtonStation()
		{
				// The static Success variant only applies until Angular evaluates the `[variant]`
				// binding on the next line.
				this.setVariant(Variant.Success);
				// The binding shows success once a block is bound and warning while block() is
				// empty, so an unset station stands out.
				this.addAttribute("[variant]", "block() ? 'success' : 'warning'");
				this.setAppearance(Appearance.Outlined);
				this.setPill(true);
				this.addStyle("min-width", "300px");
				this.setSize(Size.Large);
				// Shows the name, falls back to blockNumber, then to 'Not Set'; the `?.` lets the
				// label render while block() is still null.
				this.setText("{{ (block()?.name || block()?.blockNumber) || 'Not Set' }}");
				// Dialog: also open the station block dialog when clicked
				this.addAttribute("data-dialog", "open selectBlockDialogStations");
		}
}
