package za.co.seltavia.web.assist.pages.tables;

/**
 * Base of the grids over the season's rows: the rows of every session of the season together, one per type,
 * line, pack instruction and station, from the season session reports provider. Subclasses narrow them with
 * setSelection and an initial filter on the type column.
 */
public abstract class SeasonAgTable<J extends SeasonAgTable<J>> extends SessionAgTable<J>
{
	protected SeasonAgTable(String id)
	{
		super(id);
		getOptions().setRowDataRaw("seasonSessionReportsProvider.getAllSeasonRows()");
	}
}
