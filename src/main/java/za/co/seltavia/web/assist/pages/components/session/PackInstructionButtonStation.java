/*
 * Builds an outlined pill button that shows the bound pack instruction's name and three image
 * avatars and opens the station instruction dialog when clicked. It also re-emits station-scoped
 * instruction broadcasts through its select output. ngOnInit attaches a window listener for
 * 'uwe:station-instruction-selected' and keeps its reference, so ngOnDestroy can detach the same
 * function. A broadcast is forwarded only when this button's slotIndex equals the app's
 * selectedInstructionIndex and its bound station's id equals app.targetStationId. The emitted
 * value is the event's detail.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgOutput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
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
 * Only station-scoped broadcasts are listened for, and all inputs are optional, read either as
 * signal functions or as plain values. Station ids are compared as strings, so an id of 7 matches
 * a targetStationId of '7'. A station with a null id never emits.
 */
@NgComponent("uwe-pack-instruction-button-station")
@NgComponentReference(AppProvider.class)

@NgInput(value = "packInstruction", type = PackInstructionDTO.class, mandatory = false, renderAttributeReference = false)
@NgInput(value = "station", type = PackingSessionStationDTO.class, mandatory = false, renderAttributeReference = false)
@NgInput(value = "slotIndex", mandatory = false, renderAttributeReference = false)
@NgOutput(value = "select")
@NgField("__uweStationHandler?: any")
@NgMethods({
	// isSlotMatch returns false without an app object. Otherwise both values pass through Number,
	// so slot '0' equals index 0, while an undefined slot or index becomes NaN and never matches.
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
		ngOnInit()
		    {
		        try {
		            this.__uweStationHandler = (e: any) => this.handleStationEvent(e);
		            window.addEventListener('uwe:station-instruction-selected', this.__uweStationHandler as any);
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
		        } catch (e) { /* no-op */ }
		    }
		""")
})
public class PackInstructionButtonStation extends WaButton<PackInstructionButtonStation>
		implements INgComponent<PackInstructionButtonStation>
{

	public PackInstructionButtonStation()
	{
		// Success is only the initial variant; the [variant] binding switches to warning whenever
		// packInstruction() is empty.
		setVariant(Variant.Success);
		addAttribute("[variant]","packInstruction() ? 'success' : 'warning'");
		setAppearance(Appearance.Outlined);
		setPill(true);
		addStyle("min-width", "300px");
		setSize(Size.Large);
		// Because of the || fallback, 'Not Set' shows when there is no instruction or its name is
		// empty.
		setText("{{ packInstruction()?.name || 'Not Set' }}");
		// Under Web Awesome's data-dialog convention, a click opens the element whose id is
		// selectInstructionDialogStations.
		addAttribute("data-dialog", "open selectInstructionDialogStations");

		WaAvatarGroup avatars = new WaAvatarGroup();
		// Avatars render only while an instruction is bound, so the outer NgIf covers the !
		// assertions inside. Each image URL is /imageId.extension with jpg as the default; for
		// example, imageId 7 with no extension gives /7.jpg. A null image falls through to its
		// NgElse and shows /no-image.png.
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
		// The avatar group sits in the button's prefix slot, ahead of the label text.
		setPrefix(avatars);
	}
}
