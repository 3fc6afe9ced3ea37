package za.co.seltavia.web.assist.rest.seasoncurrent.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/** Intake vs barcode vs scale: one series per measure (id names it), each a list of time-bucket values. */
@Getter
@Setter
@Accessors(chain = true)
public class IntakeVsBarcodeDTO
{
	private List<Series> series = new ArrayList<>();

	@Getter
	@Setter
	@Accessors(chain = true)
	public static class Series
	{
		private String id;
		private String name;
		private List<DataPoint> data = new ArrayList<>();
	}

	/** A value at a time-bucket label ("total" for a single total). */
	@Getter
	@Setter
	@Accessors(chain = true)
	public static class DataPoint
	{
		private String time;
		private double value;
	}
}
