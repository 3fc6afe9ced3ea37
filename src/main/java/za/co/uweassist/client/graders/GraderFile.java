package za.co.uweassist.client.graders;

import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Transient;
import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;
import za.co.uweassist.client.materials.MaterialMissingGraderDetails;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Something uploaded to the graders (instruction, block, image, staff member): its checksum, the checksum each grader
 * reported holding, and the graders found missing the current version.
 */
@MappedSuperclass
@Getter
@Setter
public abstract class GraderFile
{
	private Integer checksum;

	/**
	 * Grader number (as text) to the checksum that grader holds
	 */
	@JdbcTypeCode(SqlTypes.JSON)
	private Map<String, Integer> graderChecksums = new HashMap<>();

	@Transient
	private List<MaterialMissingGraderDetails> missingGraderInformation = new ArrayList<>();

	public Integer getMissingGraders()
	{
		return missingGraderInformation == null ? 0 : missingGraderInformation.size();
	}

	public void addGraderChecksum(int graderNumber, int checksum)
	{
		if (graderChecksums == null)
		{
			graderChecksums = new HashMap<>();
		}
		graderChecksums.put(String.valueOf(graderNumber), checksum);
	}

	/**
	 * Lists the graders that do not hold the expected checksum: the enabled stations of the session's lines, or without a
	 * session the station ranges of the shed's enabled servers.
	 */
	public void findMissingGraders(Integer expected, PackingShed<?> shed, PackingSession<?> session)
	{
		List<MaterialMissingGraderDetails> out = new ArrayList<>();
		if (session != null && session.getLines() != null && !session.getLines()
		                                                              .isEmpty())
		{
			for (SessionLine line : session.getLines())
			{
				for (Station<?> station : line.getStationsMap()
				                              .values())
				{
					if (station != null && station.isEnabled() && station.getStationNumber() != null)
					{
						check(out, expected, station.getStationNumber(), station.getId(), line.getId(), line.getName());
					}
				}
			}
		}
		else if (shed != null && shed.getServers() != null)
		{
			for (Server server : shed.getServers())
			{
				if (server == null || Boolean.FALSE.equals(server.getEnabled()) || server.getFirstStation() == null || server.getLastStation() == null)
				{
					continue;
				}
				for (int n = server.getFirstStation(); n <= server.getLastStation(); n++)
				{
					check(out, expected, n, null, null, null);
				}
			}
		}
		missingGraderInformation = out;
	}

	private void check(List<MaterialMissingGraderDetails> out, Integer expected, int graderNumber, UUID graderId, UUID lineId, String lineName)
	{
		Integer held = graderChecksums == null ? null : graderChecksums.get(String.valueOf(graderNumber));
		if (held == null)
		{
			out.add(new MaterialMissingGraderDetails(graderNumber, graderId, graderNumber, lineId, lineName, "Missing", "Not uploaded to this grader"));
		}
		else if (!held.equals(expected))
		{
			out.add(new MaterialMissingGraderDetails(graderNumber, graderId, graderNumber, lineId, lineName, "Outdated",
			                                         "Grader holds checksum " + held + ", expected " + expected));
		}
	}

	/**
	 * CRC-32 (positive int) of the bytes
	 */
	public static int checksumOf(byte[] bytes)
	{
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return (int) (crc.getValue() & 0x7fffffffL);
	}

	/**
	 * CRC-32 (positive int) of the values joined with '|'
	 */
	protected static int checksumOf(Object... values)
	{
		StringBuilder sb = new StringBuilder();
		for (Object value : values)
		{
			sb.append(value)
			  .append('|');
		}
		return checksumOf(sb.toString()
		                    .getBytes(StandardCharsets.UTF_8));
	}
}
