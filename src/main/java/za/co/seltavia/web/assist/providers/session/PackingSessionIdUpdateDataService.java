/*
 * Declares a client data service for the "packingSessionIdUpdate" listener. Its generated client
 * code takes AppProvider through the constructor and offers applyPackingSessionId, which assigns
 * the given id to the provider's packingSessionId property. The server side contributes nothing:
 * getData returns null and receiveData does nothing, so only the client method acts on this
 * listener.
 */
package za.co.seltavia.web.assist.providers.session;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorParameter;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgDataService(value = "packingSessionIdUpdate", listenerName = "packingSessionIdUpdate")
@NgComponentReference(AppProvider.class)
@NgConstructorParameter("public app: AppProvider")
@NgMethod("""
        public applyPackingSessionId(packingSessionId : string) {
            // Delegate to AppProvider setter which writes to localStorage
            this.app.packingSessionId = packingSessionId;
        }
        """)
public class PackingSessionIdUpdateDataService implements INgDataService<PackingSessionIdUpdateDataService> {

    @Override
    public DynamicData getData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse) {
        return null;
    }

    @Override
    public void receiveData(AjaxCall<?> ajaxCall, AjaxResponse<?> ajaxResponse) {
        // Not used
    }
}
