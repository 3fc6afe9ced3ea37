/*
 * Renders per-grader action buttons in an instruction detail grid and carries out their server
 * calls. Each action reads the grader number from its row and the instruction id from the grid
 * context, then sends a one-grader request through its REST client. An Angular effect then watches
 * that client's success and error signals. On success it shows a toast and re-runs the instruction
 * list request 50 ms later; on error it shows a danger toast. Either way the effect destroys
 * itself, so it reacts once per click.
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
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;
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

@NgComponent("uwe-instruction-detail-grader-actions-cell-renderer")
@NgComponentReferences({
		// These references cover the four REST clients injected by the fields below and the toast
		// service used for feedback.
		@NgComponentReference(AppProvider.class),
		@NgComponentReference(InstructionUploadGradersRestClient.class),
		@NgComponentReference(InstructionResetGraderChecksumsRestClient.class),
		@NgComponentReference(InstructionMarkGradersPresentRestClient.class),
		@NgComponentReference(InstructionListRestClient.class),
		@NgComponentReference(WaToastDataService.class)
})
@NgImportReferences({
		// Actions start from click handlers, outside Angular's injection context, so effect needs
		// an injector passed in. uploadGrader and markGraderPresent pass this.injector;
		// resetGraderChecksum calls effect without one.
		@NgImportReference(value = "inject", reference = "@angular/core"),
		@NgImportReference(value = "effect", reference = "@angular/core"),
		@NgImportReference(value = "Injector", reference = "@angular/core")
})
@NgFields({
		// The injector is captured here, during construction, so the effects created later from
		// clicks can use it.
		@NgField("private uploadClient = inject(InstructionUploadGradersRestClient);"),
		@NgField("private resetClient = inject(InstructionResetGraderChecksumsRestClient);"),
		@NgField("private markClient = inject(InstructionMarkGradersPresentRestClient);"),
		@NgField("private instructionListRestClient = inject(InstructionListRestClient);"),
		@NgField("private toastService = inject(WaToastDataService);"),
		@NgField("private injector = inject(Injector);")
})
@NgMethods({
		// uploadGrader ends with no request and no toast when graderNumber or instructionId is
		// falsy, so a grader number of 0 counts as missing. The body names the instruction and a
		// one-element graderNumbers array. The catch only covers errors thrown while starting the
		// call; later failures arrive through the error signal. resetGraderChecksum and
		// markGraderPresent follow the same steps with their own clients and toast texts.
		@NgMethod(
				"  uploadGrader(): void {\n" +
				"    try {\n" +
				"      const graderNumber = this.params?.data?.graderNumber;\n" +
				"      const instructionId = this.params?.context?.instructionId;\n" +
				"      if (!graderNumber || !instructionId) return;\n" +
				"      this.uploadClient.executeWithBody({ instructionId, graderNumbers: [graderNumber] });\n" +
				"      const fx = effect(() => {\n" +
				"        const ok = this.uploadClient.success();\n" +
				"        const err = this.uploadClient.error();\n" +
				"        if (ok) { this.toastService.success('Uploading to grader #' + graderNumber); setTimeout(() => this.instructionListRestClient.execute(), 50); fx.destroy(); }\n" +
				"        else if (err) { this.toastService.danger('Failed to upload to grader #' + graderNumber); fx.destroy(); }\n" +
				"      }, { injector: this.injector });\n" +
				"    } catch (e) { this.toastService.danger('Failed to upload to grader'); }\n" +
				"  }\n"
		),
		@NgMethod(
				"  resetGraderChecksum(): void {\n" +
				"    try {\n" +
				"      const graderNumber = this.params?.data?.graderNumber;\n" +
				"      const instructionId = this.params?.context?.instructionId;\n" +
				"      if (!graderNumber || !instructionId) return;\n" +
				"      this.resetClient.executeWithBody({ instructionId, graderNumbers: [graderNumber] });\n" +
				"      const fx = effect(() => {\n" +
				"        const ok = this.resetClient.success();\n" +
				"        const err = this.resetClient.error();\n" +
				"        if (ok) { this.toastService.success('Checksum reset for grader #' + graderNumber); setTimeout(() => this.instructionListRestClient.execute(), 50); fx.destroy(); }\n" +
				"        else if (err) { this.toastService.danger('Failed to reset checksum for grader #' + graderNumber); fx.destroy(); }\n" +
				"      });\n" +
				"    } catch (e) { this.toastService.danger('Failed to reset checksum'); }\n" +
				"  }\n"
		),
		@NgMethod(
				"  markGraderPresent(): void {\n" +
				"    try {\n" +
				"      const graderNumber = this.params?.data?.graderNumber;\n" +
				"      const instructionId = this.params?.context?.instructionId;\n" +
				"      if (!graderNumber || !instructionId) return;\n" +
				"      this.markClient.executeWithBody({ instructionId, graderNumbers: [graderNumber] });\n" +
				"      const fx = effect(() => {\n" +
				"        const ok = this.markClient.success();\n" +
				"        const err = this.markClient.error();\n" +
				"        if (ok) { this.toastService.success('Grader #' + graderNumber + ' marked as present'); setTimeout(() => this.instructionListRestClient.execute(), 50); fx.destroy(); }\n" +
				"        else if (err) { this.toastService.danger('Failed to mark grader #' + graderNumber + ' as present'); fx.destroy(); }\n" +
				"      }, { injector: this.injector });\n" +
				"    } catch (e) { this.toastService.danger('Failed to mark grader as present'); }\n" +
				"  }\n"
		)
})
public class InstructionDetailGraderActionsCellRenderer extends DefaultCellRenderer<InstructionDetailGraderActionsCellRenderer>
		implements INgComponent<InstructionDetailGraderActionsCellRenderer>
{
	@Override
	public void init()
	{
		// Buttons are built only on the first init; super.init runs every time.
		if (!isInitialized())
		{
			var container = new WaCluster<>()
					.addClass("wa-gap-xs wa-split");

			var uploadBtn = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Success)
					.setSize(Size.Small)
					.addAttribute("(click)", "uploadGrader()")
					.addAttribute("[attr.id]", "'uploadGrader_' + params?.data?.graderNumber")
					.addAttribute("title", "Upload instruction to this grader")
					.add(new Icon("arrow-up-from-bracket").setFontSize("8"));

			var markBtn = new WaButton<>()
					.setAppearance(Appearance.Outlined)
					.setVariant(Variant.Brand)
					.setSize(Size.Small)
					.addAttribute("(click)", "markGraderPresent()")
					.addAttribute("[attr.id]", "'markGrader_' + params?.data?.graderNumber")
					.addAttribute("title", "Mark this grader as having the instruction")
					.add(new Icon("check").setFontSize("8"));

			container.add(uploadBtn);
			container.add(markBtn);
			add(container);
		}
		super.init();
	}
}
