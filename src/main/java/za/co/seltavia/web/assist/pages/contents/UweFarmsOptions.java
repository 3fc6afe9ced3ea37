/*
 * Plain div whose only content is the literal text "farms-options".
 */
package za.co.seltavia.web.assist.pages.contents;

import com.jwebmp.core.base.html.DivSimple;

public class UweFarmsOptions
        extends DivSimple<UweFarmsOptions> {
    public UweFarmsOptions() {
        add("farms-options");
    }
}
