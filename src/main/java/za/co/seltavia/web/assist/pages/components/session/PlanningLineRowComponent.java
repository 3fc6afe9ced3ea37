/*
 * Renders one packing session line as an outlined callout whose variant comes from the app
 * provider, with a collapsible summary and five instruction slot buttons. The summary carries
 * server-bound events for setting stations and deleting the line. Each slot button calls
 * clickButton, which records the slot index and this row's line on the shared app provider before
 * the instruction picker opens. A card in that picker then reads both values to decide where its
 * instruction is stored.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Span;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.callout.WaCallout;
import com.jwebmp.webawesome.components.details.WaDetails;

import za.co.seltavia.web.assist.events.sessions.DeleteSessionLineEvent;
import za.co.seltavia.web.assist.events.sessions.SetLineAndSendPackingGroupEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.session.PackingSessionLineDTO;

/**
 * The line input is optional, so every template read uses line()?. clickButton assigns the line
 * object itself, not a copy, so writes made later through app.lineSelected land on this row's
 * input and its slot labels update. The index is zero-based: clickButton(4) targets instruction5.
 */
@NgComponent("uwe-planning-line-row")
@NgComponentReferences({@NgComponentReference(AppProvider.class), @NgComponentReference(PackingSessionLineDTO.class)})
@NgInput(value = "line", type = PackingSessionLineDTO.class)
@NgMethod("clickButton(index:number)\n" +
        "    {\n" +
        "        this.app.selectedInstructionIndex = index;\n" +
        "        this.app.lineSelected = this.line()\n" +
        "    }\n")
public class PlanningLineRowComponent extends DivSimple<PlanningLineRowComponent>
        implements INgComponent<PlanningLineRowComponent>
{
    /**
     * Constructs the line row component.
     */
    public PlanningLineRowComponent()
    {
        // A stack holding the single callout, so the row's layout comes entirely from that
        // callout.
        WaStack row = new WaStack();

        // The variant binding calls app.getLineHeaderVariant with the line on each change
        // detection. The summary counts stations with a 0 fallback, so a line named A with four
        // stations reads 'A - 4 stations', and one without a stations list reads 'A - 0 stations'.
        // Set Stations binds data-dialog to a quoted string, so the attribute gets the literal
        // value open progressDialog_headerMainWebTasksHeaderDialog; the button also fires
        // SetLineAndSendPackingGroupEvent. Delete Line only fires DeleteSessionLineEvent. The five
        // neutral buttons pair clickButton with data-dialog open selectInstructionDialog and show
        // each slot's name or 'Not Set'.
        row.add( new WaCallout()
                .setAppearance(Appearance.Outlined)
                .addStyle("width", "100%")
                .addAttribute("[variant]","app.getLineHeaderVariant(line())")
                .add(( new WaCluster())
                        .add(new WaDetails()
                                .addStyle("width", "100%")
                                .setSummarySlot(new WaCluster().setSplit()
                                        .add(new Span().setText("{{line()?.name}} - {{ (line()?.stations?.length || 0) }} stations"))
                                        .add(( new Span ())
                                                .add(new WaButton("Set Stations")
                                                        .setAppearance(Appearance.Outlined)
                                                        .addAttribute("[data-dialog]", "'open progressDialog_headerMainWebTasksHeaderDialog'")
                                                        .addEvent(new SetLineAndSendPackingGroupEvent())
                                                )
                                                .add(new WaButton("Delete Line")
                                                        .setVariant(Variant.Danger)
                                                        .setAppearance(Appearance.Outlined)
                                                        .addEvent(new DeleteSessionLineEvent()))
                                        )
                                )
                                .add(new WaCluster().addClass("wa-split")
                                        .addStyle("width", "100%")
                                        .add(new WaButton()
                                                .setAppearance(Appearance.Outlined)
                                                .setVariant(Variant.Neutral)
                                                .addAttribute("(click)","clickButton(0)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span()
                                                        .setText("{{ line()?.packInstructionGroupDTO?.instruction1?.name || 'Not Set' }}")
                                                        .addStyle("margin-left", "0.5rem")))
                                        .add(new WaButton()
                                                .setAppearance(Appearance.Outlined)
                                                .setVariant(Variant.Neutral)
                                                .addAttribute("(click)","clickButton(1)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span()
                                                        .setText("{{ line()?.packInstructionGroupDTO?.instruction2?.name || 'Not Set' }}")
                                                        .addStyle("margin-left", "0.5rem")))
                                        .add(new WaButton()
                                                .setAppearance(Appearance.Outlined)
                                                .setVariant(Variant.Neutral)
                                                .addAttribute("(click)","clickButton(2)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span()
                                                        .setText("{{ line()?.packInstructionGroupDTO?.instruction3?.name || 'Not Set' }}")
                                                        .addStyle("margin-left", "0.5rem")))
                                        .add(new WaButton()
                                                .setAppearance(Appearance.Outlined)
                                                .setVariant(Variant.Neutral)
                                                .addAttribute("(click)","clickButton(3)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span()
                                                        .setText("{{ line()?.packInstructionGroupDTO?.instruction4?.name || 'Not Set' }}")
                                                        .addStyle("margin-left", "0.5rem")))
                                        .add(new WaButton()
                                                .setAppearance(Appearance.Outlined)
                                                .setVariant(Variant.Neutral)
                                                .addAttribute("(click)","clickButton(4)")
                                                .addAttribute("data-dialog", "open selectInstructionDialog")
                                                .add(new Span()
                                                        .setText("{{ line()?.packInstructionGroupDTO?.instruction5?.name || 'Not Set' }}")
                                                        .addStyle("margin-left", "0.5rem")))
                                )
                        )
                )
        );
        // Only the stack is appended, so the component's div holds exactly one callout for its
        // line.
        add(row);
    }
}
