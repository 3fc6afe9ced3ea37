/*
 * Renders a fixed-width clickable card that summarises one block: its name or number, file number,
 * berry weight and low and high limits. A click calls selectBlock, which emits the bound block
 * through `(selected)` to the parent's onStationBlockCardSelected handler. The
 * `data-dialog="close"` attribute closes the dialog that contains the card.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.components.NgOutput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.H4;
import com.jwebmp.core.base.html.H5;
import com.jwebmp.core.base.html.SmallText;
import com.jwebmp.webawesome.components.WaFlank;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.card.WaCard;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.BlockDTO;

/**
 * `block` is mandatory because the template reads `block().name` and similar fields without `?.`,
 * so a null block would fail to render.
 */
@NgComponent("block-card-station")
@NgInput(value = "block", type = BlockDTO.class, mandatory = true)
@NgOutput(value = "selected", type = BlockDTO.class, parentMethodName = "onStationBlockCardSelected($event)")
@NgComponentReference(AppProvider.class)
@NgMethod("""
         selectBlock()
     {
        // Emit selection up to the parent and let the consumer decide what to update.
        this.selected.emit(this.block());
     }""")
public class BlockCardStation extends WaCard<BlockCardStation> implements INgComponent<BlockCardStation>
{
    public BlockCardStation()
    {
        addStyle("cursor", "pointer");
        // The click handler and the dialog close come from the same click, so choosing a card both
        // emits the block and dismisses the dialog.
        addAttribute("(click)", "selectBlock()");
        addAttribute("data-dialog", "close");
        // Equal min-width and max-width pin every card at 360px, so the cards line up in a grid.
        addStyle("min-width", "360px");
        addStyle("max-width", "360px");
        WaFlank flank = new WaFlank();
        WaStack text = new WaStack();
        text.add(new H4("{{ (block().name || block().blockNumber) || 'Block' }}"));
        text.add(new H5("File #{{ block().fileNumber || '-' }}"));
        // Missing numeric values show as 0; a real 0 also shows as 0 because `||` falls through to
        // the same default.
        text.add(new SmallText("BW {{ block().berryWeight || 0 }} • Low {{ block().lowLimit || 0 }} • High {{ block().highLimit || 0 }}"));
        flank.add(text);
        add(flank);
    }
}
