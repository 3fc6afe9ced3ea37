/*
 * Builds an Angular form component for editing one staff record, binding each input to a field of
 * the mandatory `staff` input through `staff().field` expressions. The constructor adds rows of
 * layout clusters in this order: staff number and enabled flag, station and RFID, names, contacts,
 * then a save button. The generated save() method passes the current `staff()` value to the
 * staffList provider's sendData and then calls checkData.
 */
package za.co.seltavia.web.assist.pages.forms;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgInput;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.core.base.interfaces.IComponentHierarchyBase;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.checkbox.WaCheckbox;
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.seltavia.web.assist.events.StaffSaveEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.seltavia.web.assist.providers.staff.StaffListProvider;
import za.co.uweassist.web.dto.StaffDTO;
import za.co.uweassist.web.theme.Icon;

/**
 * In save(), sendData runs before checkData, and the try/catch logs a failure from either call to
 * the console so it does not propagate into the template.
 */
@NgComponent("staff-update-form")
@NgComponentReferences({
                               @NgComponentReference(AppProvider.class),
                               @NgComponentReference(StaffListProvider.class),
                               @NgComponentReference(StaffDTO.class),
                       })
@NgImportReference(value = "input", reference = "@angular/core")
@NgMethod("""
                  save(){
                      try{
                          this.staffList.sendData(this.staff());
                          this.staffList.checkData();
                      }catch(e){
                          console.error('Failed to save staff record', e);
                      }
                  }
                  """)
@NgInput(value = "staff", attributeReference = "value",
         type = StaffDTO.class,
         mandatory = true)
public class StaffUpdateForm
		extends DivSimple<StaffUpdateForm>
		implements INgComponent<StaffUpdateForm>
{
	// The warnings come from the raw generic types of the fluent component builders used below.
	@SuppressWarnings({"unchecked", "rawtypes"})
	public StaffUpdateForm()
	{
		// wa-stack stacks the child rows vertically; each row uses wa-split to spread its fields
		// across the width.
		addClass("wa-stack");

		var staffRow = new WaCluster().addClass("wa-split");
		// With type number, min 0 and step 1, browser validation accepts only non-negative whole
		// numbers: 12 passes, while -1 or 12.5 are flagged.
		staffRow.add(new WaInput().setLabel("Staff #")
									   .setType("number")
									   .setPlaceholder("Staff Number")
									   .setRequired(true)
									   .bind("staff().staffId")
									   .addAttribute("min", "0")
									   .addAttribute("step", "1")

									   .addAttribute("name", "staffId"));
		// The checkbox binds straight to the boolean enabled field.
		staffRow.add(new WaCheckbox("Enabled")
							 .bind("staff().enabled")
							 .addAttribute("name", "enabled"));
		add(staffRow);

		// This row is built here but added only after rowDetails, so the names render below the
		// station and RFID row.
		var rowBadges = new WaCluster().addClass("wa-split");
		// First name is optional, but once typed it must be 2 to 254 characters; last name below
		// is also required.
		rowBadges.add(new WaInput().setLabel("First Name")
									   .setPlaceholder("First Name")
									   .bind("staff().firstName")
									   .addAttribute("minlength", "2")
									   .addAttribute("maxlength", "254")
									   .addAttribute("name", "firstName"));
		rowBadges.add(new WaInput().setLabel("Last Name")
									   .setPlaceholder("Last Name")
									   .setRequired(true)
									   .bind("staff().lastName")
									   .addAttribute("minlength", "2")
									   .addAttribute("maxlength", "254")
									   .addAttribute("name", "lastName"));

		WaCluster rowDetails = new WaCluster().addClass("wa-split");

		// The empty cluster is attached first and filled afterwards; the order still holds because
		// the children go into the same object before the page renders.
		add(rowDetails);

		// Station numbers are limited to whole numbers from 0 to 254, with 0 as the initial value.
		rowDetails.add(new WaInput().setLabel("Starting Station")
							   .setType("number")
							   .setPlaceholder("Station")
							   .setValue("0")
							   .bind("staff().startingStationNumber")
							   .addAttribute("min", "0")
							   .addAttribute("max", "254")
							   .addAttribute("step", "1")
							   .addAttribute("name", "startingStationNumber"));
		// RFID is entered as a non-negative whole number.
		rowDetails.add(new WaInput().setLabel("RFID")
							   .setType("number")
							   .setPlaceholder("RFID")
							   .bind("staff().rfid")
							   .addAttribute("min", "0")
							   .addAttribute("step", "1")
							   .addAttribute("name", "rfid"));


		add(rowBadges);

		// Contact and ID fields are optional and capped at 64 characters, with no minimum length.
		WaCluster rowContacts = new WaCluster().addClass("wa-split");
		rowContacts.add(new WaInput().setLabel("Contact Number")
								.setPlaceholder("Contact")
								.bind("staff().contactNumber")
								.addAttribute("maxlength", "64")
								.addAttribute("name", "contactNumber"));
		rowContacts.add(new WaInput().setLabel("ID Number")
								.setPlaceholder("ID/Passport")
								.bind("staff().idNumber")
								.addAttribute("maxlength", "64")
								.addAttribute("name", "idNumber"));
		add(rowContacts);

		// wa-grid-span lets the button stretch across the full grid width.
		WaButton saveButton = new WaButton().addClass("wa-grid-span")
										   .setPrefix(new Icon("save"))
										   .setText("Save Staff");
		saveButton.addEvent(new StaffSaveEvent());
		// In Web Awesome, data-dialog="close" makes the button close the dialog that contains it
		// when clicked.
		saveButton.addAttribute("data-dialog", "close");
		add(saveButton);
	}

}
