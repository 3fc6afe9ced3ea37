/*
 * Builds an Angular staff-entry form whose inputs write into the object held by a staff signal.
 * That object starts as a StaffDTO with only startingStationNumber set to 0. Rows render in the
 * order they are added to the form: staff number and Enabled, then station and RFID, then names,
 * then contact details. The Save button carries StaffSaveEvent and closes an enclosing dialog.
 */
package za.co.seltavia.web.assist.pages.forms;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.WaCluster;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;
import com.jwebmp.webawesome.components.checkbox.WaCheckbox;
import com.jwebmp.webawesome.components.input.WaInput;

import za.co.seltavia.web.assist.events.StaffSaveEvent;
import za.co.seltavia.web.assist.providers.app.AppProvider;
import za.co.uweassist.web.dto.StaffDTO;
import za.co.uweassist.web.theme.Icon;

@NgComponent("staff-create-form")
@NgComponentReferences(
        {
                @NgComponentReference(AppProvider.class),
                @NgComponentReference(StaffDTO.class)
        })
@NgMethod(
        value = {
                "save(){\n" +
                        "    try{\n" +
                        "      //   this.staffList.sendData(this.staff());\n" +
                        "   //     this.staffList.checkData();\n" +
                        "    }catch(e){\n" +
                        "        console.error('Failed to save staff', e);\n" +
                        "    }\n" +
                        "}\n"
        })
@NgImportReference(value = "signal", reference = "@angular/core")
@NgField(value = "staff = signal<StaffDTO>({ startingStationNumber: 0 } as StaffDTO);")
public class StaffCreateForm extends DivSimple<StaffCreateForm>
        implements INgComponent<StaffCreateForm>
{

    public StaffCreateForm()
    {
        // The wa-stack class stacks the rows vertically, and each wa-split cluster pushes its
        // controls apart.
        addClass("wa-stack");

        var row1 = new WaCluster<>().addClass("wa-split");
        {
            // Required whole number from 0. Binding to staff().staffId writes into the object
            // inside the signal rather than calling set, so the signal keeps holding the same
            // object.
            row1.add(new WaInput()
                    .setLabel("Staff #")
                    .setType("number")
                    .setPlaceholder("Staff Number")
                    .setRequired(true)
                    .bind("staff().staffId")
                    .addAttribute("min", "0")
                    .addAttribute("step", "1")
                    .addAttribute("name", "staffId")
            );
            // enabled is not in the signal's initial object, so it stays undefined until the box
            // is toggled.
            row1.add(new WaCheckbox("Enabled")
                    .bind("staff().enabled")
                    .addAttribute("name", "enabled")
            );
        }
        add(row1);


        var row2 = new WaCluster<>().addClass("wa-split");
        {
            // First name is optional because an empty value passes minlength. Any value entered
            // must be 2 to 254 characters, so a single letter fails.
            row2.add(new WaInput()
                    .setLabel("First Name")
                    .setPlaceholder("First Name")
                    .bind("staff().firstName")
                    .addAttribute("minlength", "2")
                    .addAttribute("maxlength", "254")
                    .addAttribute("name", "firstName")
            );


            // Last name is required and has the same 2 to 254 limit.
            row2.add(new WaInput()
                    .setLabel("Last Name")
                    .setPlaceholder("Last Name")
                    .setRequired(true)
                    .bind("staff().lastName")
                    .addAttribute("minlength", "2")
                    .addAttribute("maxlength", "254")
                    .addAttribute("name", "lastName")
            );

            var rowDetails = new WaCluster<>().addClass("wa-split");
            // rowDetails is added to the form at once, while row2 is only added after this block.
            // The station and RFID row therefore renders above the name row, even though it is
            // declared inside it.
            add(rowDetails);

            // The static value 0 matches the signal's initial startingStationNumber. The field
            // allows whole numbers from 0 to 254.
            rowDetails.add(new WaInput()
                    .setLabel("Starting Station")
                    .setType("number")
                    .setPlaceholder("Station")
                    .setValue("0")
                    .bind("staff().startingStationNumber")
                    .addAttribute("min", "0")
                    .addAttribute("max", "254")
                    .addAttribute("step", "1")
                    .addAttribute("name", "startingStationNumber")
            );
            rowDetails.add(new WaInput()
                    .setLabel("RFID")
                    .setType("number")
                    .setPlaceholder("RFID")
                    .bind("staff().rfid")
                    .addAttribute("min", "0")
                    .addAttribute("step", "1")
                    .addAttribute("name", "rfid")
            );
        }
        add(row2);

        var row3 = new WaCluster<>().addClass("wa-split");
        {
            // Contact number and ID/passport are free text, each capped at 64 characters, and
            // neither is required.
            row3.add(new WaInput()
                    .setLabel("Contact Number")
                    .setPlaceholder("Contact")
                    .bind("staff().contactNumber")
                    .addAttribute("maxlength", "64")
                    .addAttribute("name", "contactNumber")
            );
            row3.add(new WaInput()
                    .setLabel("ID Number")
                    .setPlaceholder("ID/Passport")
                    .bind("staff().idNumber")
                    .addAttribute("maxlength", "64")
                    .addAttribute("name", "idNumber")
            );
        }
        add(row3);


        // addEvent attaches StaffSaveEvent to this button. The static data-dialog="close" makes an
        // enclosing Web Awesome dialog close on click.
        add(new WaButton()
                .addClass("wa-grid-span")
                .setPrefix(new Icon("save"))
                .setText("Save Staff")
                .addEvent(new StaffSaveEvent())
                .setAppearance(Appearance.Outlined)
                .setVariant(Variant.Success)
                .addAttribute("data-dialog", "close")
        );
    }

}
