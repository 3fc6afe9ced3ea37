/*
 * Builds the graders management dialog: a header in the label slot, a row of four server managers
 * shown only when the farm has packing sheds, and the graders management content below. On the
 * client, ngAfterViewInit watches the dialog element's open attribute with a MutationObserver. It
 * starts ServersClientService polling when the dialog opens and stops it when the dialog closes,
 * and _isPolling makes each start and stop happen once per transition. ngOnDestroy disconnects the
 * observer and stops any polling still running. If the element or MutationObserver is missing,
 * polling starts at once and only destroy stops it.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.WaCluster;

import za.co.seltavia.web.assist.anavigation.Server1WebManager;
import za.co.seltavia.web.assist.anavigation.Server2WebManager;
import za.co.seltavia.web.assist.anavigation.Server3WebManager;
import za.co.seltavia.web.assist.anavigation.Server4WebManager;
import za.co.seltavia.web.assist.anavigation.WebTasksHeader;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.ServersClientService;
import za.co.uweassist.web.theme.UWEDialog;

@NgComponent("uwe-graders-management-dialog")
@NgComponentReferences(
		{
				@NgComponentReference(AppProvider.class),
				@NgComponentReference(ServersClientService.class)
		}
)
@NgFields(
		{
				// serversClientService is created with new rather than injected, so this component
				// owns its own instance, and the observer callback drives its polling.
				@NgField("""
						// Local instance available to the Angular template (no auto-refresh)
						public serversClientService = new ServersClientService();
						"""),

				// Track dialog open state observation and polling status
				@NgField("""
						// Track dialog open state observation and polling status
						private _dialogOpenObserver: any;
						private _isPolling: boolean = false;
						""")
		}
)
@NgMethod("""
		/**
		 * When the Graders Management Dialog is opened, start polling servers every 5 seconds.
		 * When it is closed, stop polling. Uses MutationObserver on the dialog 'open' attribute.
		 */
		public ngAfterViewInit(): void {
		    try {
		        const doc: any = (globalThis as any).document;
		        const el: any = doc?.getElementById('gradersManagementDialog');
		        const run = () => {
		            try {
		                const isOpen = !!(el && el.open);
		                if (isOpen && !this._isPolling) {
		                    this._isPolling = true;
		                    this.serversClientService.startServersPolling();
		                } else if (!isOpen && this._isPolling) {
		                    this._isPolling = false;
		                    this.serversClientService.stopServersPolling();
		                }
		            } catch { /* no-op */ }
		        };
		        if (el && (globalThis as any).MutationObserver) {
		            this._dialogOpenObserver = new (globalThis as any).MutationObserver(run);
		            this._dialogOpenObserver.observe(el, { attributes: true, attributeFilter: ['open'] });
		            // Evaluate current state immediately
		            run();
		        } else {
		            // Fallback: start/stop managed by component lifecycle (best-effort)
		            this._isPolling = true;
		            this.serversClientService.startServersPolling();
		        }
		    } catch { /* no-op */ }
		}
		
		public ngOnDestroy(): void {
		    try {
		        if (this._dialogOpenObserver && this._dialogOpenObserver.disconnect) {
		            try { this._dialogOpenObserver.disconnect(); } catch {}
		            this._dialogOpenObserver = null;
		        }
		        if (this._isPolling) {
		            this._isPolling = false;
		            this.serversClientService.stopServersPolling();
		        }
		    } catch { /* no-op */ }
		}
		""")
public class GradersManagementDialog
		extends UWEDialog<GradersManagementDialog>
		implements INgComponent<GradersManagementDialog>
{

	public GradersManagementDialog()
	{
		// ngAfterViewInit looks up the element by the id 'gradersManagementDialog', so this name
		// and that lookup must match. If they differ, el is null, the fallback starts polling
		// immediately, and it runs until the component is destroyed.
		super("gradersManagementDialog");
		setWidth("1200px");
		// Light dismiss lets an outside click close the dialog; the open attribute being removed
		// is what the observer reacts to in order to stop polling.
		setLightDismiss(true);
		add(new DivSimple().addAttribute("slot", "label")
				.add(new WebTasksHeader("gradersManagementWebTasksHeaderDialog")));

		// The && chain checks each level in turn, so the template does not fail while app.farm is
		// unset. The four managers render only once at least one packing shed exists; a length of
		// 0 hides all four.
		add(new WaCluster().addClass("wa-gap-0")
				.addAttribute("*ngIf", "app.farm && app.farm.packingSheds && app.farm.packingSheds.length > 0")
				.add(new Server1WebManager())
				.add(new Server2WebManager())
				.add(new Server3WebManager())
				.add(new Server4WebManager()));
		add(new GradersManagementContent());
	}
}
