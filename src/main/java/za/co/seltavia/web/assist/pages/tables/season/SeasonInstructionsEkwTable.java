/*
 * Declares a two-column grid of instructions and their EKW values that starts with no rows and
 * keys each row by its instruction text.
 */
package za.co.seltavia.web.assist.pages.tables.season;

import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.plugins.aggrid.options.AgGridColumnDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import za.co.seltavia.web.assist.pages.tables.DefaultTable;

@NgComponent("uwe-season-instructions-ekw-table")
public class SeasonInstructionsEkwTable extends DefaultTable<SeasonInstructionsEkwTable>
		implements INgComponent<SeasonInstructionsEkwTable>
{
	@SuppressWarnings({"unchecked", "rawtypes"})
	public SeasonInstructionsEkwTable()
	{
		setID("seasonInstructionsEkwTable");
		// The grid's height follows its rows instead of a fixed height.
		addAttribute("domLayout", "autoHeight");
		// Static tiny table: starts with empty row data
		getOptions().setRowDataRaw("[]");
		List<AgGridColumnDef<?>> cols = new ArrayList<>();
		cols.add(new AgGridColumnDef("instruction", "Instruction")
				.setFlex(2)
				.setSortable(true).setFilter(true));
		// A missing value shows as 0.00, and toFixed rounds to two places, so 4.5 renders as 4.50.
		AgGridColumnDef<?> ekw = new AgGridColumnDef("value", "EKW")
				.setSortable(true).setFilter(true)
				.setValueFormatter("(p)=> (Number(p.value||0)).toFixed(2)");
		cols.add(ekw);
		getOptions().setColumnDefs(cols);
	}

	@Override
	public String getRowIdFieldName()
	{
		// The instruction text is the row id, so two rows with the same instruction would share
		// one id.
		return "instruction";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Collection<T> & IJsonRepresentation<T>> T fetchData()
	{
		return null;
	}
}
