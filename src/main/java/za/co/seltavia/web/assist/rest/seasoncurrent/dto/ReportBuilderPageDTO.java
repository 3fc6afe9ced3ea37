package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/** One page of the report builder: the column layout, the page's rows and the total row count. */
@Getter
@Setter
@Accessors(chain = true)
public class ReportBuilderPageDTO
{
	private int page;
	private int pageSize;
	private long total;
	private List<Column> columns = new ArrayList<>();
	private List<Map<String, Object>> rows = new ArrayList<>();

	@Getter
	@Setter
	@Accessors(chain = true)
	public static class Column
	{
		private String field;
		private String header;
		/** The value type, e.g. "number"; null for text. */
		private String type;
	}
}
