package za.co.uweassist.web.dto.session;

import lombok.Getter;
import lombok.Setter;

/** A packing session's totals: EKW counts against the target, weights, and weight percentages by scale and barcode. */
@Getter
@Setter
public class ResultsDTO<J extends ResultsDTO<J>>
{
	private Double target;
	private Double weighedEkwCount;
	private Double scannedEkwCount;
	private Double weightPercentageScale;
	private Double weightPercentageBarcode;
	private Double totalWeighedWeight;
	private Double totalScannedWeight;
	private Double totalWasteWeight;
}
