/*
 * Fills the header of a sessions grid with seven outlined buttons, each triggering one season-wide
 * maintenance request on the server. init builds the buttons once and wires each button's (click)
 * to a TypeScript method declared in the annotations. Those methods post to their REST endpoint
 * through the injected HttpClient and then ask the parent component, found at
 * params.context.componentParent, to reload its sessions. Each click expression must name a
 * declared method exactly, or that button does nothing.
 */
package za.co.seltavia.web.assist.pages.tables.sessions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.uweassist.web.theme.Icon;

/**
 * The http field is filled by Angular's inject() in a field initialiser, so the component needs no
 * constructor parameter for it. Every action method sends its request through this one client. The
 * annotations declare seven methods in five strings, because recalculateSeasonData and
 * reprocessCerialLogsToday share one string.
 */
@NgComponent("pack-sessions-actions-header-renderer")
@NgImportReferences(value = {
        @NgImportReference(value = "HttpClient", reference = "@angular/common/http")
        , @NgImportReference(value = "inject", reference = "@angular/core")
})
@NgField("private http = inject(HttpClient);")
@NgMethods({
        // Every action posts an empty body. On success, and also on failure, it calls
        // reloadSessions on params.context.componentParent when that parent has such a function,
        // so the list shows whatever state the server left. Without such a parent nothing
        // refreshes. All errors are swallowed, so the user sees no failure message. The reload
        // endpoints pass onlyFinalized=true so only finalized sessions are reprocessed;
        // recalculate and refresh-metadata carry no such flag. The cerial-log action reloads only
        // on success. Its date is the browser's local calendar date, formatted as yyyy-MM-dd.
        @NgMethod("  /** Reprocess all finalized sessions in the current season (full reload). */\n" +
                "  public reloadCurrentSeason(): void {\n" +
                "    try {\n" +
                "      // Only finalized sessions should be considered by the backend\n" +
                "      const url = '/rest/sessions/season/current/reload?onlyFinalized=true';\n" +
                "      this.http.post(url, {}).subscribe({\n" +
                "        next: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        },\n" +
                "        error: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        }\n" +
                "      });\n" +
                "    } catch {}\n" +
                "  }\n"),
        @NgMethod("  /** Reprocess barcodes for all finalized sessions in the current season. */\n" +
                "  public reloadCurrentSeasonBarcodes(): void {\n" +
                "    try {\n" +
                "      const url = '/rest/sessions/season/current/reload/barcodes?onlyFinalized=true';\n" +
                "      this.http.post(url, {}).subscribe({\n" +
                "        next: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        },\n" +
                "        error: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        }\n" +
                "      });\n" +
                "    } catch {}\n" +
                "  }\n"),
        @NgMethod("  /** Reprocess scales for all finalized sessions in the current season. */\n" +
                "  public reloadCurrentSeasonScales(): void {\n" +
                "    try {\n" +
                "      const url = '/rest/sessions/season/current/reload/scales?onlyFinalized=true';\n" +
                "      this.http.post(url, {}).subscribe({\n" +
                "        next: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        },\n" +
                "        error: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        }\n" +
                "      });\n" +
                "    } catch {}\n" +
                "  }\n"),
        @NgMethod("  /** Summary reprocess: one PMU per station/pack instruction for all finalized sessions in the current season. */\n" +
                "  public reloadCurrentSeasonSummary(): void {\n" +
                "    try {\n" +
                "      const url = '/rest/sessions/season/current/reload/summary?onlyFinalized=true';\n" +
                "      this.http.post(url, {}).subscribe({\n" +
                "        next: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        },\n" +
                "        error: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        }\n" +
                "      });\n" +
                "    } catch {}\n" +
                "  }\n"),
        @NgMethod("  /** Recalculate season data from existing session data without reprocessing raw barcode/scale data. */\n" +
                "  public recalculateSeasonData(): void {\n" +
                "    try {\n" +
                "      const url = '/rest/sessions/season/current/recalculate';\n" +
                "      this.http.post(url, {}).subscribe({\n" +
                "        next: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        },\n" +
                "        error: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        }\n" +
                "      });\n" +
                "    } catch {}\n" +
                "  }\n\n" +
                "  /** Reprocess cerial logs for today. */\n" +
                "  public reprocessCerialLogsToday(): void {\n" +
                "    try {\n" +
                "      const now = new Date();\n" +
                "      const today = `${now.getFullYear()}-${String(now.getMonth() + 1).padStart(2, '0')}-${String(now.getDate()).padStart(2, '0')}`;\n" +
                "      const url = `/rest/sessions/reprocess/logs?date=${today}`;\n" +
                "      this.http.post(url, {}).subscribe({\n" +
                "        next: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        },\n" +
                "        error: () => {}\n" +
                "      });\n" +
                "    } catch {}\n" +
                "  }\n"),
        @NgMethod("  /** Refresh session metadata for all sessions in the current season. */\n" +
                "  public refreshAllSessionsMetadata(): void {\n" +
                "    try {\n" +
                "      const url = '/rest/sessions/season/current/refresh-metadata';\n" +
                "      this.http.post(url, {}).subscribe({\n" +
                "        next: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        },\n" +
                "        error: () => {\n" +
                "          try {\n" +
                "            const parent = (this as any)?.params?.context?.componentParent;\n" +
                "            if (parent && typeof parent.reloadSessions === 'function') {\n" +
                "              parent.reloadSessions();\n" +
                "            }\n" +
                "          } catch {}\n" +
                "        }\n" +
                "      });\n" +
                "    } catch {}\n" +
                "  }\n"),
})
public class PackingSessionsActionsHeaderRenderer extends DefaultHeaderComponent<PackingSessionsActionsHeaderRenderer> {

    // Builds the button cluster before delegating to the base header, so the cluster is already a
    // child when the base init runs.
    public @Override
    void init() {
        // The guard stops a repeated call from adding a second cluster, which would show every
        // button twice.
        if (!isInitialized()) {
            // All seven buttons go into this one cluster, which is the only child this method adds
            // to the header.
            WaCluster<?> container = new WaCluster().addClass("wa-cluster");

            // Current Season: Reload all sessions
            WaButton<?> runAllSeason = new WaButton().setVariant(Variant.Success).setAppearance(Appearance.Outlined)
                    .setID("reloadAllSessionsCurrentSeason")
                    .addAttribute("title", "Reprocess all finalized sessions in the current season")
                    .addAttribute("(click)", "reloadCurrentSeason()");
            // The icon is cast to GlobalChildren so that add accepts it. The name selects the icon
            // shown inside the outlined button.
            runAllSeason.add((GlobalChildren) new Icon().setName("arrows-rotate"));

            // Current Season: Barcodes-only reprocess for all finalized sessions
            WaButton<?> runBarcodesSeason = new WaButton().setVariant(Variant.Warning).setAppearance(Appearance.Outlined)
                    .setID("reloadAllSessionsBarcodesCurrentSeason")
                    .addAttribute("title", "Reprocess barcodes for all finalized sessions in the current season")
                    .addAttribute("(click)", "reloadCurrentSeasonBarcodes()");
            // Warning sets the barcode reprocess apart from the full reload. Its ID, like every ID
            // here, is a fixed string, so it is the same in every instance of this header.
            runBarcodesSeason.add((GlobalChildren) new Icon().setName("square-code"));

            // Current Season: Scales-only reprocess for all finalized sessions
            WaButton<?> runScalesSeason = new WaButton().setVariant(Variant.Success).setAppearance(Appearance.Outlined)
                    .setID("reloadAllSessionsScalesCurrentSeason")
                    .addAttribute("title", "Reprocess scales for all finalized sessions in the current season")
                    .addAttribute("(click)", "reloadCurrentSeasonScales()");
            // The scales reprocess shares the Success variant with the full reload, and its
            // handler posts to the reload/scales endpoint with onlyFinalized=true.
            runScalesSeason.add((GlobalChildren) new Icon().setName("gauge"));

            // Current Season: Summary-only reprocess (1 PMU per station/pack instruction)
            WaButton<?> runSummarySeason = new WaButton().setVariant(Variant.Neutral).setAppearance(Appearance.Outlined)
                    .setID("reloadAllSessionsSummaryCurrentSeason")
                    .addAttribute("title", "Summary reprocess: one PMU per station/pack instruction for all finalized sessions")
                    .addAttribute("(click)", "reloadCurrentSeasonSummary()");
            // The summary button posts to reload/summary. Its title and the method's doc comment
            // give the same description, so change both together if the behaviour changes.
            runSummarySeason.add((GlobalChildren) new Icon().setName("layer-group"));

            // Current Season: Recalculate season data from existing session data (no reprocessing)
            WaButton<?> recalculateSeason = new WaButton().setVariant(Variant.Neutral).setAppearance(Appearance.Outlined)
                    .setID("recalculateSeasonDataCurrentSeason")
                    .addAttribute("title", "Recalculate season data from sessions (no reprocessing)")
                    .addAttribute("(click)", "recalculateSeasonData()");
            // Recalculate posts to the recalculate endpoint with no query string. Its title says
            // it does no reprocessing, unlike the four reload buttons before it.
            recalculateSeason.add((GlobalChildren) new Icon().setName("grid"));

            // Reprocess cerial logs for today
            WaButton<?> reprocessLogs = new WaButton().setVariant(Variant.Warning).setAppearance(Appearance.Outlined)
                    .setID("reprocessLogsToday")
                    .addAttribute("title", "Reprocess cerial logs for today to recover missing barcodes")
                    .addAttribute("(click)", "reprocessCerialLogsToday()");
            // This is the only action keyed to a date rather than the current season. Its handler
            // sends the date in the query string as date=.
            reprocessLogs.add((GlobalChildren) new Icon().setName("inbox"));

            // Refresh session metadata for all sessions
            WaButton<?> refreshAllMetadata = new WaButton().setVariant(Variant.Neutral).setAppearance(Appearance.Outlined)
                    .setID("refreshAllSessionsMetadata")
                    .addAttribute("title", "Refresh session metadata for all sessions in the current season")
                    .addAttribute("(click)", "refreshAllSessionsMetadata()");
            // Metadata refresh posts to refresh-metadata. Its title covers all sessions in the
            // current season, not only the finalized ones the reload buttons name.
            refreshAllMetadata.add((GlobalChildren) new Icon().setName("database"));

            // The order of these add calls sets the order in which the buttons appear in the
            // cluster. The four reload actions come first, then recalculate, logs and metadata.
            container.add(runAllSeason);
            container.add(runBarcodesSeason);
            container.add(runScalesSeason);
            container.add(runSummarySeason);
            container.add(recalculateSeason);
            container.add(reprocessLogs);
            container.add(refreshAllMetadata);
            // Only the cluster is added to the header itself; the buttons reach the page through
            // it.
            add(container);
        }
        // super.init runs on every call, including calls where the guard skipped building, so the
        // base header's own setup still happens.
        super.init();
    }
}
