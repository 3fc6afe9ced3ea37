package za.co.uweassist.web.dto.reports;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

/** The report of one packing session: its times, bonus structure, and scale and barcode totals. */
@Getter
@Setter
public class SessionReportDTO
{
	private UUID id;
	private String sessionName;
	private LocalDateTime sessionPlanTime;
	private LocalDateTime sessionStartTime;
	/** The time of the session's last transaction. */
	private LocalDateTime last;
	private PackingSessionBonusStructureDTO config;
	private List<ScaleOrBarcodeDTO> scaleOrBarcode;
}
