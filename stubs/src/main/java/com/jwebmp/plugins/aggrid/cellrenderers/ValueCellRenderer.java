// Stand-in for JWebMP's ValueCellRenderer (not served here): a grid cell renderer that shows the cell's value.
package com.jwebmp.plugins.aggrid.cellrenderers;

import com.jwebmp.core.base.html.DivSimple;

public class ValueCellRenderer<J extends ValueCellRenderer<J>> extends DivSimple<J>
{
}
