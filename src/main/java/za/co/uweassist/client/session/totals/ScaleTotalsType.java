package za.co.uweassist.client.session.totals;

import lombok.Getter;
import lombok.Setter;

/**
 * Packout totals measured on the scales, for one instruction (or block, on intake)
 */
@Getter
@Setter
public class ScaleTotalsType
{
	private double unitCount;
	private double target;
	private double weighedEkwCount;
	private double unitWeighedKgEkwEquivalent;
	private double bonusEkw;
	private double bonusCents;
	private double centsPerStaff;
	private Double totalWeighedWeight;
}
