/*
 * Works out the farm, packing shed and packing session identifiers for each data request, then
 * hands off to the subclass's list method. getData resolves each id in a fixed order: the request
 * parameter first, then browser local storage, then the system-wide default from IUWESystem. Each
 * id it finds is parsed as a UUID into a fresh UWEServerMessage and written back to the response's
 * local storage under a "view…" key, so later requests without parameters reuse it. Subclasses
 * read the protected fields and serverMessage inside list, which runs only after all three ids are
 * resolved.
 */
package za.co.seltavia.web.assist.providers.abstractions;

import com.google.common.base.Strings;
import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.services.EventBusService;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

import java.util.UUID;

import za.co.seltavia.web.assist.UweAssistApplication;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.UWEServerMessage;

@NgComponentReference(EventBusService.class)
public abstract class UWEListDataService<J extends UWEListDataService<J>> implements INgDataService<J>, IUWESystem
	{
		/**
		 * Overwritten on every getData call, so it only holds the current request's value while
		 * list runs.
		 */
		protected String farmId;
		protected String packingShedId;
		protected String packingSessionId;
		/**
		 * Recreated at the start of every getData call, so nothing from an earlier request carries
		 * over.
		 */
		protected UWEServerMessage serverMessage;

		/**
		 * Called as the last step of getData, after the ids and serverMessage are filled in.
		 */
		public abstract DynamicData list(AjaxCall<?> call, AjaxResponse<?> response);

		/**
		 * Route sent to the client when no farm id can be resolved from any source.
		 */
		public abstract String defaultRouteNoSelection();

		@Override
		public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
			{
				serverMessage = new UWEServerMessage();

				// If present, the value must be a UUID string, because UUID.fromString throws
				// IllegalArgumentException otherwise.
				if (call.getLocalStorage()
				        .containsKey("jwamsmk"))
				{
					serverMessage.setLocalStorageKey(UUID.fromString(call.getLocalStorage()
					                                                              .get("jwamsmk")));
				}

				// A request parameter takes priority over any stored value. An empty string counts
				// as missing.
				farmId = call.getParameters()
				                      .get("farmId");
				if (Strings.isNullOrEmpty(farmId))
				{
					// viewFarmId, which this method itself writes back, is checked before the
					// plain farmId key.
					if (call.getLocalStorage()
					        .get("viewFarmId") != null)
					{
						farmId = call.getLocalStorage()
						                      .get("viewFarmId");
					}
					else if (call.getLocalStorage()
					             .get("farmId") != null)
					{
						farmId = call.getLocalStorage()
						                      .get("farmId");
					}
					else
					{
						if (Strings.isNullOrEmpty(farmId) && getSystemFarmId() != null) farmId = String.valueOf(getSystemFarmId());
						if (Strings.isNullOrEmpty(farmId))
						{
							// With no farm from any source, the client is given a route. For
							// example, a route of farms is stored as 'farms' in quotes.
							// putIfAbsent keeps any pathRoute that is already set.
							UWEServerMessage message = UweAssistApplication.getWebSocketMessage(call);
							message.getData()
							       .putIfAbsent("pathRoute", "'" + defaultRouteNoSelection() + "'");
						}
					}
				}
				// Stored back under viewFarmId, so the next call finds it in local storage even
				// without a parameter.
				if (!Strings.isNullOrEmpty(farmId))
				{
					serverMessage.setFarmId(UUID.fromString(farmId));
					response.getLocalStorage()
					        .put("viewFarmId", farmId);
				}
				// Same precedence as the farm id, but if nothing is found the shed id is simply
				// left empty and no route is set.
				packingShedId = call.getParameters()
				                             .get("packingShedId");
				if (Strings.isNullOrEmpty(packingShedId))
				{
					if (call.getLocalStorage()
					        .get("viewPackingShedId") != null)
					{
						packingShedId = call.getLocalStorage()
						                             .get("viewPackingShedId");
					}
					else if (call.getLocalStorage()
					             .get("packingShedId") != null)
					{
						packingShedId = call.getLocalStorage()
						                             .get("packingShedId");
					}
					else if (getSystemPackingShedId() != null)
					{
						packingShedId = String.valueOf(getSystemPackingShedId());
					}
				}
				if (!Strings.isNullOrEmpty(packingShedId))
				{
					serverMessage.setPackshedId(UUID.fromString(packingShedId));
					response.getLocalStorage()
					        .put("viewPackingShedId", packingShedId);
				}
				packingSessionId = call.getParameters()
				                                .get("packingSessionId");
				// Only viewPackingSessionId is read here. The system default is used only when
				// that key is absent (null), not when it is an empty string.
				if (Strings.isNullOrEmpty(packingSessionId))
				{
					packingSessionId = call.getLocalStorage()
					                                .get("viewPackingSessionId");
					if (packingSessionId == null && getSystemPackingSessionId() != null)
					{
						packingSessionId = String.valueOf(getSystemPackingSessionId());
					}
				}
				if (!Strings.isNullOrEmpty(packingSessionId))
				{
					serverMessage.setPackingSessionId(UUID.fromString(packingSessionId));
					response.getLocalStorage()
					        .put("viewPackingSessionId", packingSessionId);
				}
				// Runs only after all three ids have been resolved and written back.
				return list(call, response);
			}
	}
