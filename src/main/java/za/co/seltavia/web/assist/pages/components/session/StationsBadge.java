/*
 * Removable Web Awesome tag that labels a station from its mandatory station input.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.webawesome.components.tag.WaTag;

import za.co.uweassist.web.dto.PackingSessionStationDTO;

@NgComponent("uwe-station-badge")
@NgInput(value = "station", type = PackingSessionStationDTO.class, mandatory = true)
public class StationsBadge extends WaTag<StationsBadge> implements INgComponent<StationsBadge> {

    public StationsBadge() {
        // ?? falls back only on null or undefined, so an empty full name shows empty text instead
        // of the short name.
        this.add("{{ station().stationFullName ?? station().stationShortName}}");
        setRemovable(true);
    }
}
