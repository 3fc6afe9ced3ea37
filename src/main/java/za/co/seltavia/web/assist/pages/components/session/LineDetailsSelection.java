/*
 * Builds a details panel named lineTableGroup with a templated summary text, and puts a
 * LineDetailsProperties editor in its summary slot.
 */
package za.co.seltavia.web.assist.pages.components.session;

import com.jwebmp.webawesome.components.details.WaDetails;

public class LineDetailsSelection extends WaDetails<LineDetailsSelection>
{

	public LineDetailsSelection()
	{
		setName("lineTableGroup");

		// Reads params.data. Example: four stations numbered 3 through 7, group A, no name gives
		// Line — 3–7 (4) • Group: A; stationNumber falls back to graderNumber.
		setText("{{ params.data.name || 'Line' }} — {{ params.data.stations?.length ? ( (params.data.stations[0]?.stationNumber || params.data.stations[0]?.graderNumber) + '–' + (params.data.stations[params.data.stations.length-1]?.stationNumber || params.data.stations[params.data.stations.length-1]?.graderNumber) ) : 'no stations' }} {{ params.data.stations?.length ? '(' + params.data.stations.length + ')' : '' }} • {{ params.data.packInstructionGroupDTO?.name ? ('Group: ' + params.data.packInstructionGroupDTO.name) : 'No Packing Group' }}");
		LineDetailsProperties props = new LineDetailsProperties();

		setSummarySlot(props);
	}
}
