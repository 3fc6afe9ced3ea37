/*
 * Renders a button showing the bound pack instruction's name and three image avatars, and re-emits
 * instruction selections broadcast on the window through its select output. ngOnInit attaches
 * listeners for 'uwe:station-instruction-selected' and 'uwe:line-instruction-selected', and
 * ngOnDestroy detaches them through the stored handler references. Both handlers first require
 * this button's slotIndex to equal the app's selectedInstructionIndex. The station handler then
 * needs a bound station whose id equals app.targetStationId. The line handler acts only without a
 * station, while no station dialog or target station is active, and only when lineId is unset or
 * equals the selected line's id.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgOutput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgElse;
import com.jwebmp.core.base.angular.components.NgIf;
import com.jwebmp.core.base.html.Image;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.avatar.WaAvatar;
import com.jwebmp.webawesome.components.avatar.WaAvatarGroup;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.PackInstructionDTO;
import za.co.uweassist.web.dto.PackingSessionStationDTO;

/**
 * Each input is optional, and the script methods read it either as a signal function or as a plain
 * value. The select output emits the event's detail, or undefined when the event carries none.
 * Errors thrown inside the handlers are swallowed rather than propagated.
 */
@NgComponent("uwe-pack-instruction-button")
@NgComponentReference(AppProvider.class)

@NgInput(value = "packInstruction", type = PackInstructionDTO.class, mandatory = false, renderAttributeReference = false)
@NgInput(value = "station", type = PackingSessionStationDTO.class, mandatory = false, renderAttributeReference = false)
@NgInput(value = "slotIndex", mandatory = false, renderAttributeReference = false)
@NgInput(value = "lineId", mandatory = false, renderAttributeReference = false)
@NgOutput(value = "select")
@NgFields({
	// The listener closures are kept in these fields because removeEventListener only detaches the
	// exact function object that was added. ngOnDestroy clears each field after removing its
	// listener, so a second destroy call does nothing.
	@NgField("__uweStationHandler?: any"),
	@NgField("__uweLineHandler?: any")
})
@NgMethods({
	// isSlotMatch coerces both sides with Number before comparing, so a slotIndex of '1' matches a
	// selectedInstructionIndex of 1. An undefined value becomes NaN and fails the isFinite check,
	// so an unset slot or index never matches. A missing app object returns false at once.
	@NgMethod("""
		isSlotMatch(): boolean
		    {
		        const app: any = (this as any).app;
		        if (!app) { return false; }
		        const rawSlot: any = (typeof (this as any).slotIndex === 'function') ? (this as any).slotIndex() : (this as any).slotIndex;
		        const slotNum: number = Number(rawSlot);
		        const selIdxNum: number = Number((app as any).selectedInstructionIndex);
		        return Number.isFinite(slotNum) && Number.isFinite(selIdxNum) && (slotNum === selIdxNum);
		    }
		"""),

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
		            const instruction = ev && ev.detail ? ev.detail : undefined;
		            this.select.emit(instruction as any);
		        } catch (e) { /* no-op */ }
		    }
		"""),

	@NgMethod("""
		handleLineEvent(ev: any)
		    {
		        try {
		            if (!this.isSlotMatch()) { return; }
		            const app: any = (this as any).app;
		            const st = (typeof (this as any).station === 'function') ? (this as any).station() : (this as any).station;
		            if (st) { return; } // ignore line events on station-scoped buttons
		            if (app && (app.stationDialogActive || app.targetStationId != null)) { return; }
		            const lineId = (typeof (this as any).lineId === 'function') ? (this as any).lineId() : (this as any).lineId;
		            const selectedLine = app && app.lineSelected ? app.lineSelected : undefined;
		            const selectedLineId = selectedLine && selectedLine.id != null ? ('' + selectedLine.id) : undefined;
		            if (lineId != null && ('' + lineId) !== (selectedLineId || '')) { return; }
		            const instruction = ev && ev.detail ? ev.detail : undefined;
		            this.select.emit(instruction as any);
		        } catch (e) { /* no-op */ }
		    }
		"""),

	@NgMethod("""
		ngOnInit()
		    {
		        try {
		            this.__uweStationHandler = (e: any) => this.handleStationEvent(e);
		            this.__uweLineHandler = (e: any) => this.handleLineEvent(e);
		            window.addEventListener('uwe:station-instruction-selected', this.__uweStationHandler as any);
		            window.addEventListener('uwe:line-instruction-selected', this.__uweLineHandler as any);
		        } catch (e) { /* no-op */ }
		    }
		"""),

	@NgMethod("""
		ngOnDestroy()
		    {
		        try {
		            if (this.__uweStationHandler) {
		                window.removeEventListener('uwe:station-instruction-selected', this.__uweStationHandler as any);
		                this.__uweStationHandler = undefined;
		            }
		            if (this.__uweLineHandler) {
		                window.removeEventListener('uwe:line-instruction-selected', this.__uweLineHandler as any);
		                this.__uweLineHandler = undefined;
		            }
		        } catch (e) { /* no-op */ }
		    }
		""")
})
public class PackInstructionButton extends WaButton<PackInstructionButton>
		implements INgComponent<PackInstructionButton>
{

	public PackInstructionButton()
	{
		// Success is only the initial variant; the [variant] binding below replaces it at runtime
		// and shows warning while no instruction is bound.
		setVariant(Variant.Success);
		addAttribute("[variant]","packInstruction() ? 'success' : 'warning'");
		setAppearance(Appearance.Outlined);
		setPill(true);
		addStyle("min-width", "300px");
		setSize(Size.Large);
		// The || fallback shows 'Not Set' when the instruction is missing or its name is empty.
		setText("{{ packInstruction()?.name || 'Not Set' }}");
		// Under Web Awesome's data-dialog convention, clicking this button opens the element whose
		// id is selectInstructionDialog.
		addAttribute("data-dialog", "open selectInstructionDialog");

		WaAvatarGroup avatars = new WaAvatarGroup();
		// The outer NgIf renders the avatars only when an instruction is bound, which is why the
		// inner expressions can use the non-null ! assertion. Each of image1 to image3 gets an
		// avatar whose URL is built from imageId and extension, with jpg as the default. For
		// example, imageId 42 with extension png gives /42.png, and with no extension gives
		// /42.jpg. The slotted /no-image.png serves as the avatar's icon, and each NgElse renders
		// a plain /no-image.png avatar in place of a null image.
		avatars.add(new NgIf("packInstruction()")
		                      .add(new NgIf("packInstruction()!.image1 != null")
		                                 .add(new WaAvatar()
		                                              .add(new Image("/no-image.png").addAttribute("slot", "icon"))
		                                              .setImage("/{{packInstruction()!.image1?.imageId}}.{{packInstruction()!.image1?.extension ? packInstruction()!.image1?.extension : 'jpg'}}")
		                                 )
		                      )
		                      .add(new NgElse()
		                                 .add(new WaAvatar().setImage("/no-image.png"))
		                      )
		                      .add(new NgIf("packInstruction()!.image2 != null")
		                                 .add(new WaAvatar()
		                                              .add(new Image("/no-image.png").addAttribute("slot", "icon"))
		                                              .setImage("/{{packInstruction()!.image2?.imageId}}.{{packInstruction()!.image2?.extension ? packInstruction()!.image2?.extension : 'jpg'}}")
		                                 )
		                      )
		                      .add(new NgElse()
		                                 .add(new WaAvatar().setImage("/no-image.png"))
		                      )
		                      .add(new NgIf("packInstruction()!.image3 != null")
		                                 .add(new WaAvatar()
		                                              .add(new Image("/no-image.png").addAttribute("slot", "icon"))
		                                              .setImage("/{{packInstruction()!.image3?.imageId}}.{{packInstruction()!.image3?.extension ? packInstruction()!.image3?.extension : 'jpg'}}")
		                                 )
		                      )
		                      .add(new NgElse()
		                                 .add(new WaAvatar().setImage("/no-image.png"))
		                      )
		);
		// Placing the group in the prefix puts the avatars before the instruction name inside the
		// button.
		setPrefix(avatars);
	}
}
