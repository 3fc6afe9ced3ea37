package za.co.seltavia.web.assist.pages.tables.stations.renderers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportModule;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.plugins.aggrid.cellrenderers.DefaultCellRenderer;

/**
 * Cell renderer that formats numeric values using Angular's DecimalPipe.
 * <p>
 * Usage:
 * - new NumberCellRenderer()  shows the raw value unformatted
 * - new NumberCellRenderer("1.0-1") pass a format string (min-max fraction digits)
 * - new NumberCellRenderer("1.0-0", true) additionally separates thousands with spaces
 */
@NgComponent("stations-number-cell-renderer")
@NgFields({
        @NgField("public format:string | undefined;")
        ,
        @NgField("public spaceThousands:boolean = false;")
})
@NgImportReference(value = "DecimalPipe", reference = "@angular/common")
@NgImportModule("DecimalPipe")
public class NumberCellRenderer extends DefaultCellRenderer<NumberCellRenderer>
{
    // The locale is pinned to en-US, so the group separator is always a comma, which the split on
    // ',' relies on. With format "1.0-0" and spaceThousands, 1234567 becomes "1,234,567" and then
    // "1 234 567".
    public NumberCellRenderer()
    {
        // If a format is provided, apply it; otherwise show the raw value.
        // With spaceThousands, the comma group separators are replaced by spaces.
        add(
                "{{ spaceThousands ? " +
                        "(((format ? (params.value | number: format : 'en-US') : params.value) + '').split(',').join(' ')) : " +
                        "(format ? (params.value | number: format : 'en-US') : params.value) }}"
        );
    }

    public NumberCellRenderer(String format)
    {
        this();
        // The format is bound as a quoted string literal, so it must not contain a single quote.
        addAttribute("[format]", "'" + format + "'");
    }

    public NumberCellRenderer(String format, boolean spaceThousands)
    {
        this(format);
        // The binding is only added when true, because the field already defaults to false.
        if (spaceThousands)
        {
            addAttribute("[spaceThousands]", "true");
        }
    }
}
