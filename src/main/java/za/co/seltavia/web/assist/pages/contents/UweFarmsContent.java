/*
 * Plain div whose single child is the farm creation panel.
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.html.DivSimple;

import za.co.seltavia.web.assist.components.UweCreateFarmPanel;

public class UweFarmsContent
        extends DivSimple<UweFarmsContent>
{
    public UweFarmsContent()
    {
        add(new UweCreateFarmPanel());
    }
}
