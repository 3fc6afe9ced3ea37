/*
 * Renders four server cards side by side as an Angular component, each bound to one server record.
 * The constructor loops over server numbers 1 to 4. For each one it adds two `NgLet` template
 * variables that select data from the component-owned `serversClientService`, then a card built by
 * `buildServerCard`. The card's inputs use two-way `ngModel` on that variable, so edits change the
 * selected object in place. Save hands that object to the TypeScript `saveServer` method declared
 * in the annotations. `statusExprs` builds one set of status expressions, which drives both the
 * card border classes and the header icon classes, and `styles()` maps those classes to theme
 * colours.
 */
package za.co.seltavia.web.assist.anavigation;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportProvider;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.components.NgLet;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.plugins.fontawesome5pro.FontAwesome5Families;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.WaStack;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.card.WaCard;
import com.jwebmp.webawesome.components.checkbox.WaCheckbox;
import com.jwebmp.webawesome.components.input.WaInput;
import com.jwebmp.webawesomepro.components.toast.WaToastDataService;

import java.util.ArrayList;
import java.util.List;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.ServerSaveRestClient;
import za.co.seltavia.web.assist.services.ServersClientService;
import za.co.uweassist.web.theme.Icon;

/**
 * Inline servers view: WaCluster -> WaCard with modest spacing. Shows first 4 servers with bindings.
 */
@NgComponent("uwe-servers-inline-panel")
@NgComponentReferences({
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(ServersClientService.class),
		@NgComponentReference(ServerSaveRestClient.class),
        @NgComponentReference(WaToastDataService.class)
})
@NgImportProvider("ServerSaveRestClient")
@NgImportReferences({
		// `effect` and `Injector` are imported because `saveServer` creates its effect inside a
		// click handler. That is outside an injection context, so the effect must be given the
		// injected `Injector` through its options.
		@NgImportReference(value = "inject", reference = "@angular/core"),
		@NgImportReference(value = "effect", reference = "@angular/core"),
		@NgImportReference(value = "Injector", reference = "@angular/core")
})
@NgFields({
		// `serversClientService` is constructed with `new` rather than `inject`, so this component
		// holds its own instance. Every template expression built in Java (`selectByNumber`,
		// `start`, `stop`, `get`) refers to it by this exact name.
		@NgField("// Local instance available to the Angular template\npublic serversClientService = new ServersClientService();\n"),
		@NgField("private serverSaveRestClient = inject(ServerSaveRestClient);"),
		@NgField("private toastService = inject(WaToastDataService);"),
		@NgField("private injector = inject(Injector);")
})
@NgMethod("public saveServer(server: any): void {\n" +
        "    if (!server) { return; }\n" +
        "    const sid = (server?.serverNumber ?? '').toString().trim();\n" +
        "    const sidLabel = sid || '?';\n" +
        "    const payload = JSON.parse(JSON.stringify(server));\n" +
        "    this.serverSaveRestClient.executeWithBody(payload);\n" +
        "    const fx = effect(() => {\n" +
        "        const ok = this.serverSaveRestClient.success();\n" +
        "        const result = this.serverSaveRestClient.data();\n" +
        "        const err = this.serverSaveRestClient.error();\n" +
        "        if (ok) {\n" +
        "            const status = (result?.status ?? 'success').toString().toLowerCase();\n" +
        "            const msg = (result?.message ?? '').toString().trim();\n" +
        "            if (status === 'error') {\n" +
        "                this.toastService.danger(msg || ('Failed to save server #' + sidLabel));\n" +
        "            } else {\n" +
        "                this.toastService.success(msg || ('Server #' + sidLabel + ' saved'));\n" +
        "            }\n" +
        "            if (sid) {\n" +
        "                this.serversClientService.get(sid);\n" +
        "                this.serversClientService.refreshTasksByNumber(sid);\n" +
        "            }\n" +
        "            fx.destroy();\n" +
        "        } else if (err) {\n" +
        "            const emsg = (err?.message ?? '').toString().trim();\n" +
        "            this.toastService.danger(emsg || ('Failed to save server #' + sidLabel));\n" +
        "            fx.destroy();\n" +
        "        }\n" +
        "    }, { injector: this.injector });\n" +
        "}\n")
public class ServersInlinePanel
		extends DivSimple<ServersInlinePanel>
		implements INgComponent<ServersInlinePanel>
{

	// The whole element tree is built once here; all per-server behaviour comes from template
	// expressions, not from Java state.
	public ServersInlinePanel()
	{
		setName("serversInlinePanel");

        // The cluster wraps and centres, so the fixed 380px cards fall into as many rows as the
        // width allows.
        WaCluster<?> servers = new WaCluster<>()
                .addClass("wa-gap-s")
                .addClass("wa-align-items-start")
                .addStyle("width","100%")
                .addStyle("flex-wrap","wrap")
                .addStyle("justify-content","center");

		// Bind first 4 servers
		for (int n = 1; n <= 4; n++)
		{
			// Defines the template variable `server1` to `server4`. For example, n = 2 gives
			// `server2` bound to `serversClientService.selectByNumber(2)`. `buildServerCard`
			// refers to this name, so the two must keep the same pattern.
			servers.add(new NgLet("server" + n, "serversClientService.selectByNumber(" + n + ")"));
			// Exposes the per-sender selection for the same number under `portSendingAggregrator`
			// plus n, spelled exactly as written.
			servers.add(new NgLet("portSendingAggregrator" + n, "serversClientService.selectPerSenderForNumber(" + n + ")"));
			// The card is added to the same cluster right after its two lets.
			servers.add(buildServerCard(n));
		}

		add(servers);
	}

	/**
	 * Build a single WaCard for server number n. Fields are bound to JSON structure:
	 * { serverNumber, enabled, connection: {...}, firstStation, lastStation, properties: {...} }
	 */
	private WaCard<?> buildServerCard(int n)
	{
		// Must equal the `NgLet` name made in the constructor, or every binding on this card would
		// point at an undefined variable.
		final String var = "server" + n;
		// The name must also match the `NgField` declaration on the class.
		final String svc = "serversClientService"; // property of the component, not literal text

        // Card base: Outlined appearance + custom class for standard theme overrides
        WaCard<?> card = new WaCard<>()
                .setAppearance(Appearance.Outlined)
                .addClass("uwe-server-card")
                .addStyle("width", "380px");

        // Dynamic, semantic border/header colors based on status (same expressions as icon)
        applyCardStatusClasses(card, var);

		// Header: icon + readable title, but status summary uses comm icon and strings
		card.withHeader(new DivSimple<>().addClass("wa-cluster")
				.add(applyStatusClasses(new Icon()
						.setFamily(FontAwesome5Families.SharpDuotone)
						.setName("tower-broadcast")
						.setFontSize("20px"), var))
				.add(new DivSimple<>().addClass("wa-heading-s")
						.add("Server " + "{{" + var + "?.serverNumber}}" + " / " + "{{" + var + "?.connection && " + var + "?.connection.comPortStatus ? " + var + "?.connection.comPortStatus : 'Device'}}")));

        // The stack holds the rows top to bottom in the order they are added below.
        WaStack<?> body = (WaStack<?>) new WaStack().addClass("wa-gap-s");

		// Row 1: buttons + enabled
		body.add(new WaCluster()
                .add(new WaButton("Start").setAppearance(com.jwebmp.webawesome.components.button.Appearance.Outlined)
                        .setVariant(com.jwebmp.webawesome.components.Variant.Success)
                        .addAttribute("(click)", svc + ".start(" + var + "?.serverNumber)").setPrefix(new Icon("play")))
                .add(new WaButton("Stop").setAppearance(com.jwebmp.webawesome.components.button.Appearance.Outlined)
                        .setVariant(com.jwebmp.webawesome.components.Variant.Danger)
                        .addAttribute("(click)", svc + ".stop(" + var + "?.serverNumber)").setPrefix(new Icon("stop")))
				.add(new WaCheckbox("Enabled")
                        .setName("enabled" + n)
                        .addAttribute("[(ngModel)]", var + ".enabled")
                        .addAttribute("[ngModelOptions]", "{standalone: true}")));

		// Row 2: COM Port inputs
		// When a connection exists, show a bound input; otherwise, render an unbound placeholder with value 0.
		body.add(new WaInput("COM Port", "number")
				.setName("comPort" + n)
				.addStyle("max-width","100px")
				.addAttribute("[(ngModel)]", var + ".connection.comPort")
				.addAttribute("[ngModelOptions]", "{standalone: true}")
				.addAttribute("*ngIf", var + "?.connection"));
        // This is the second half of a pair of `*ngIf` conditions that exclude each other, so
        // exactly one COM Port input shows at a time. This one has no `ngModel`, so a value typed
        // here is not written to the server. It has its own name so the two inputs never clash.
        body.add(new WaInput("COM Port", "number")
                .setName("comPortMissing" + n)
                .addStyle("max-width","100px")
                .addAttribute("*ngIf", "!" + var + "?.connection")
                .addAttribute("[value]", "0"));

		// Row 3: Station ranges
		body.add(new WaCluster()
				.add(new WaInput("First Station", "number").addStyle("max-width","100px").setName("firstStation" + n).addAttribute("[(ngModel)]", var + ".firstStation").addAttribute("[ngModelOptions]", "{standalone: true}"))
				.add(new WaInput("Last Station", "number").addStyle("max-width","100px").setName("lastStation" + n).addAttribute("[(ngModel)]", var + ".lastStation").addAttribute("[ngModelOptions]", "{standalone: true}")));

		// Row 4: General delays
		body.add(new WaCluster()
				.add(new WaInput("General Delay", "number").addStyle("max-width","100px").setName("generalMessageDelay" + n).addAttribute("[(ngModel)]", var + ".properties.generalMessageDelay").addAttribute("[ngModelOptions]", "{standalone: true}"))
				.add(new WaInput("Retry", "number").addStyle("max-width","80px").setName("generalMessageRetry" + n).addAttribute("[(ngModel)]", var + ".properties.generalMessageRetry").addAttribute("[ngModelOptions]", "{standalone: true}"))
				.add(new WaInput("Timeout", "number").addStyle("max-width","100px").setName("generalMessageTimeout" + n).addAttribute("[(ngModel)]", var + ".properties.generalMessageTimeout").addAttribute("[ngModelOptions]", "{standalone: true}")));

		// Row 5: Get statistics delays
		body.add(new WaCluster()
				.add(new WaInput("Get Statistics Delay", "number").addStyle("max-width","100px").setName("getStatisticsMessageDelay" + n).addAttribute("[(ngModel)]", var + ".properties.getStatisticsMessageDelay").addAttribute("[ngModelOptions]", "{standalone: true}"))
				.add(new WaInput("Retry", "number").addStyle("max-width","80px").setName("getStatisticsMessageRetry" + n).addAttribute("[(ngModel)]", var + ".properties.getStatisticsMessageRetry").addAttribute("[ngModelOptions]", "{standalone: true}"))
				.add(new WaInput("Timeout", "number").addStyle("max-width","100px").setName("getStatisticsMessageTimeout" + n).addAttribute("[(ngModel)]", var + ".properties.getStatisticsMessageTimeout").addAttribute("[ngModelOptions]", "{standalone: true}")));

        // `saveServer` receives the live bound object. It returns at once for a null server. It
        // trims `serverNumber` into `sid`, using '?' as the label when `sid` is empty, and
        // deep-copies the object through a JSON round trip so later edits cannot change the
        // payload being sent. After `executeWithBody`, an effect watches the `success`, `data` and
        // `error` signals. On success, a result status of 'error' shows a danger toast; any other
        // status, or none, shows a success toast. For example, server 3 with a result of
        // `{status:'ok'}` and no message shows "Server #3 saved". When `sid` is non-empty it then
        // reloads that server and its tasks. The effect destroys itself after the first success or
        // error.
        body.add(new WaButton("Save")
                .setAppearance(com.jwebmp.webawesome.components.button.Appearance.Outlined)
                .setVariant(com.jwebmp.webawesome.components.Variant.Success)
                .addAttribute("(click)", "saveServer(" + var + ")").setPrefix(new Icon("arrow-down-to-line")));

		card.add(body);
        return card;
    }

    // Helper: build common comPortStatus classification expressions for a given server variable
    private static String[] statusExprs(String var) {
        // `comPortStatus` falls back to an empty string, so a missing connection or status matches
        // none of the lists and ends up neutral.
        String st = "(" + var + "?.connection?.comPortStatus || '')";
        String enabled = var + "?.enabled";
        // These statuses count as running normally and map to success.
        String active = "(" + st + " === 'Silent' || " + st + " === 'Running' || " + st + " === 'Logging' || " + st + " === 'Simulation')";
        // In-progress statuses map to warning.
        String transitional = "(" + st + " === 'Opening' || " + st + " === 'OperationInProgress' || " + st + " === 'FileTransfer')";
        // Fault statuses map to danger. Any status not in the three lists matches none of them.
        String exception = "(" + st + " === 'Offline' || " + st + " === 'Missing' || " + st + " === 'Failed' || " + st + " === 'InUse' || " + st + " === 'GeneralException')";
        // Every coloured state also requires `enabled`, so a disabled server shows as neutral
        // whatever its port status.
        String success = "(" + enabled + " && " + active + ")";
        String warning = "(" + enabled + " && " + transitional + ")";
        String danger  = "(" + enabled + " && " + exception + ")";
        // Neutral is the negation of the other three. The three lists share no status, so exactly
        // one class is true. For example, an enabled server with status 'Opening' gives warning
        // true and the rest false.
        String neutral = "(!" + success + " && !" + warning + " && !" + danger + ")";
        // The order is neutral, success, warning, danger; both callers read the array by these
        // positions.
        return new String[]{neutral, success, warning, danger};
    }

    // Helper: apply [class.wa-icon-status-*] bindings to an Icon
    private static Icon applyStatusClasses(Icon icon, String var) {
        // Index 0 is neutral, 1 success, 2 warning, 3 danger, as returned by `statusExprs`.
        String[] e = statusExprs(var);
        icon.addAttribute("[class.wa-icon-status-neutral]", e[0]);
        icon.addAttribute("[class.wa-icon-status-success]", e[1]);
        icon.addAttribute("[class.wa-icon-status-warning]", e[2]);
        icon.addAttribute("[class.wa-icon-status-danger]", e[3]);
        return icon;
    }

    // Helper: apply [class.status-*] bindings to a WaCard
    private static void applyCardStatusClasses(WaCard<?> card, String var) {
        // The card uses the same expressions as the header icon, so border colour and icon colour
        // always show the same state.
        String[] e = statusExprs(var);
        card.addAttribute("[class.status-neutral]", e[0]);
        card.addAttribute("[class.status-success]", e[1]);
        card.addAttribute("[class.status-warning]", e[2]);
        card.addAttribute("[class.status-danger]", e[3]);
    }

    // Scoped styles: single-purpose, expression-agnostic color routing
    // Uses the standard component border variable with loud border tokens
    @Override
    public java.util.List<String> styles() {
        // These rules are scoped with `:host`, so the card classes set here only affect cards
        // inside this component.
        java.util.List<String> out = new java.util.ArrayList<>();
        // Keep a moderately thick border to animate/recolor clearly
        out.add(":host .uwe-server-card {--wa-panel-border-width: 2px;--wa-color-surface-border: var(--wa-color-neutral-border-loud);transition: border-color .2s ease, background-color .2s ease;}");
        // Status via standard theme border colors; header uses quiet fills with on-color tokens
        out.add(":host .uwe-server-card.status-neutral {--wa-color-surface-border: var(--wa-color-neutral-border-loud);}");
        // `::part(header)` reaches into the card's exposed header part to set a quiet fill and
        // matching text colour.
        out.add(":host .uwe-server-card.status-neutral::part(header) {background-color: var(--wa-color-neutral-fill-quiet);color: var(--wa-color-neutral-on-quiet);}");

        // Success overrides only the border variable declared in the base rule, so the width and
        // transition stay the same.
        out.add(":host .uwe-server-card.status-success {--wa-color-surface-border: var(--wa-color-success-border-loud);}");
        out.add(":host .uwe-server-card.status-success::part(header) {background-color: var(--wa-color-success-fill-quiet);color: var(--wa-color-success-on-quiet);}");

        // Warning and danger follow the same two-rule pattern: one for the border, one for the
        // header part.
        out.add(":host .uwe-server-card.status-warning {--wa-color-surface-border: var(--wa-color-warning-border-loud);}");
        out.add(":host .uwe-server-card.status-warning::part(header) {background-color: var(--wa-color-warning-fill-quiet);color: var(--wa-color-warning-on-quiet);}");

        out.add(":host .uwe-server-card.status-danger {--wa-color-surface-border: var(--wa-color-danger-border-loud);}");
        out.add(":host .uwe-server-card.status-danger::part(header) {background-color: var(--wa-color-danger-fill-quiet);color: var(--wa-color-danger-on-quiet);}");
        // The class names here must match the `status-*` bindings added in
        // `applyCardStatusClasses`.
        return out;
    }
}
