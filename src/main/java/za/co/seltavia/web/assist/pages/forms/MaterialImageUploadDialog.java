/*
 * Light-dismissable dialog, 520 pixels wide and labelled for material image uploads, whose content
 * is the materials upload form.
 */
package za.co.seltavia.web.assist.pages.forms;

import com.jwebmp.webawesome.components.dialog.WaDialog;

public class MaterialImageUploadDialog extends WaDialog<MaterialImageUploadDialog>
{
    public MaterialImageUploadDialog()
    {
        super("materialUploadDialog");
        setLabel("Upload Material Image");
        setLightDismiss(true);
        setWidth("520px");
        add(new MaterialsUploadForm());
    }
}
