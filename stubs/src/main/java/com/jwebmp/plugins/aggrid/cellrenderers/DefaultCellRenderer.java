// Stand-in for JWebMP's DefaultCellRenderer (not served here): a grid cell renderer component, a div that builds its content in init().
package com.jwebmp.plugins.aggrid.cellrenderers;

import com.jwebmp.core.base.html.DivSimple;

public class DefaultCellRenderer<J extends DefaultCellRenderer<J>> extends DivSimple<J>
{
}
