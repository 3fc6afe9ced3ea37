package za.co.uweassist.client.session.totals;

import lombok.Getter;
import lombok.Setter;

/**
 * Packout totals counted from scanned barcodes, for one instruction (or block, on intake)
 */
@Getter
@Setter
public class BarcodeTotalsType
{
	private double unitCount;
	private double target;
	private double scannedEkwCount;
	private double unitWeighedKgEkwEquivalent;
	private double bonusEkw;
	private double bonusCents;
	private double centsPerStaff;
	private Double totalScannedWeight;
}
