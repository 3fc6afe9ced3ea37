/*
 * Builds an ag-grid column header holding two small icon buttons, and attaches TypeScript handlers
 * to the generated Angular component that act on the rows currently selected in the grid. A click
 * handler gathers the grader numbers from the selected rows through the header params' grid api,
 * and reads the instruction id from the grid context. If either is missing, it shows a warning
 * toast and stops. Otherwise it posts both values to a REST client, and an Angular effect watches
 * that client's success and error signals. The effect shows one result toast, schedules the
 * instruction list to reload two seconds after success, and destroys itself. The Java side only
 * assembles the header markup in init.
 */
package za.co.seltavia.web.assist.pages.tables.instructions;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.plugins.aggrid.headers.DefaultHeaderComponent;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesomepro.components.toast.WaToastDataService;

import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.services.InstructionListRestClient;
import za.co.seltavia.web.assist.services.InstructionMarkGradersPresentRestClient;
import za.co.seltavia.web.assist.services.InstructionResetGraderChecksumsRestClient;
import za.co.seltavia.web.assist.services.InstructionUploadGradersRestClient;
import za.co.uweassist.web.theme.Icon;

/**
 * Header renderer with grader action buttons for the instruction detail grid
 */
@NgComponent("uwe-instruction-detail-grader-actions-header-renderer")
@NgComponentReferences({
    // Listed so the generated component imports the provider, the REST clients and the toast
    // service that the injected fields below name.
    @NgComponentReference(AppProvider.class),
    @NgComponentReference(InstructionUploadGradersRestClient.class),
    @NgComponentReference(InstructionResetGraderChecksumsRestClient.class),
    @NgComponentReference(InstructionMarkGradersPresentRestClient.class),
    @NgComponentReference(InstructionListRestClient.class),
    @NgComponentReference(WaToastDataService.class)
})
@NgImportReferences({
    // Injector is imported and held in a field because the click handlers create effects outside
    // an Angular injection context, where effect needs an injector passed to it explicitly.
    @NgImportReference(value = "inject", reference = "@angular/core"),
    @NgImportReference(value = "Injector", reference = "@angular/core"),
    @NgImportReference(value = "effect", reference = "@angular/core")
})
@NgFields(value = {
    @NgField("private uploadClient = inject(InstructionUploadGradersRestClient);"),
    @NgField("private resetClient = inject(InstructionResetGraderChecksumsRestClient);"),
    @NgField("private markClient = inject(InstructionMarkGradersPresentRestClient);"),
    @NgField("private instructionListRestClient = inject(InstructionListRestClient);"),
    @NgField("private toastService = inject(WaToastDataService);"),
    @NgField("private injector = inject(Injector);")
})
@NgMethods(value = {
    @NgMethod("""
      private getSelectedGraderNumbers(): number[] {
        try {
          const api = this.params?.api;
          if (!api) return [];
          const selected = api.getSelectedRows() || [];
          return selected.map((r: any) => r.graderNumber).filter((n: any) => n != null);
        } catch (e) { return []; }
      }
    """),
    @NgMethod("""
      private getInstructionId(): string | null {
        try {
          return this.params?.context?.instructionId || null;
        } catch (e) { return null; }
      }
    """),
    @NgMethod("""
      uploadSelected(): void {
        try {
          const graderNumbers = this.getSelectedGraderNumbers();
          const instructionId = this.getInstructionId();
          if (!instructionId || graderNumbers.length === 0) { this.toastService.warning('No graders selected'); return; }
          this.uploadClient.executeWithBody({ instructionId, graderNumbers });
          const fx = effect(() => {
            const ok = this.uploadClient.success();
            const err = this.uploadClient.error();
            if (ok) { this.toastService.success('Uploading to ' + graderNumbers.length + ' grader(s)'); setTimeout(() => this.instructionListRestClient.execute(), 2000); fx.destroy(); }
            else if (err) { this.toastService.danger('Failed to upload to selected graders'); fx.destroy(); }
          }, { injector: this.injector });
        } catch (e) { this.toastService.danger('Failed to upload to selected graders'); }
      }
    """),
    @NgMethod("""
      resetSelected(): void {
        try {
          const graderNumbers = this.getSelectedGraderNumbers();
          const instructionId = this.getInstructionId();
          if (!instructionId || graderNumbers.length === 0) { this.toastService.warning('No graders selected'); return; }
          this.resetClient.executeWithBody({ instructionId, graderNumbers });
          const fx = effect(() => {
            const ok = this.resetClient.success();
            const err = this.resetClient.error();
            if (ok) { this.toastService.success('Checksums reset for ' + graderNumbers.length + ' grader(s)'); setTimeout(() => this.instructionListRestClient.execute(), 2000); fx.destroy(); }
            else if (err) { this.toastService.danger('Failed to reset checksums for selected graders'); fx.destroy(); }
          });
        } catch (e) { this.toastService.danger('Failed to reset checksums'); }
      }
    """),
    @NgMethod("""
      markSelected(): void {
        try {
          const graderNumbers = this.getSelectedGraderNumbers();
          const instructionId = this.getInstructionId();
          if (!instructionId || graderNumbers.length === 0) { this.toastService.warning('No graders selected'); return; }
          this.markClient.executeWithBody({ instructionId, graderNumbers });
          const fx = effect(() => {
            const ok = this.markClient.success();
            const err = this.markClient.error();
            if (ok) { this.toastService.success(graderNumbers.length + ' grader(s) marked as present'); setTimeout(() => this.instructionListRestClient.execute(), 2000); fx.destroy(); }
            else if (err) { this.toastService.danger('Failed to mark selected graders as present'); fx.destroy(); }
          }, { injector: this.injector });
        } catch (e) { this.toastService.danger('Failed to mark graders as present'); }
      }
    """)
})
public class InstructionDetailGraderActionsHeaderRenderer extends DefaultHeaderComponent<InstructionDetailGraderActionsHeaderRenderer> {

    // Builds the button row, then lets the base header component finish its own initialisation.
    @Override
    public void init() {
        // The guard stops a repeated init call from adding a second container with duplicate
        // buttons.
        if (!isInitialized()) {
            // The cluster lays out the buttons that follow, using the given layout classes.
            WaCluster container = new WaCluster().addClass("wa-gap-xs wa-split");

            // The "(click)" attribute is an Angular event binding to the uploadSelected handler
            // declared in the annotation. The title supplies a tooltip, because the button shows
            // only an icon.
            WaButton<?> uploadBtn = new WaButton<>()
                .setAppearance(Appearance.Outlined)
                .setVariant(Variant.Success)
                .setSize(Size.Small)
                .addAttribute("(click)", "uploadSelected()")
                .addAttribute("title", "Upload instruction to selected graders")
                .add(new Icon("arrow-up-from-bracket").setFontSize("8"));

            // Bound to markSelected, which sends the same body shape of instruction id plus grader
            // numbers, but to the mark client instead of the upload client.
            WaButton<?> markBtn = new WaButton<>()
                .setAppearance(Appearance.Outlined)
                .setVariant(Variant.Brand)
                .setSize(Size.Small)
                .addAttribute("(click)", "markSelected()")
                .addAttribute("title", "Mark selected graders as having the instruction")
                .add(new Icon("check").setFontSize("8"));

            // Adding upload first places it before the mark button in the cluster.
            container.add(uploadBtn);
            container.add(markBtn);
            // The container becomes the header's only child added here, so both buttons render
            // together.
            add(container);
        }
        // Called outside the guard and after the children are added, so the base initialisation
        // runs on every init call and sees the finished header.
        super.init();
    }
}
