package za.co.uweassist.config;

import java.time.Year;
import java.util.UUID;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.guicedee.guicedinjection.properties.GlobalProperties;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;

/**
 * The system farm, packing shed and packing session this program works on, read from the settings
 * SYSTEM_FARM_ID, SYSTEM_PACKING_SHED_ID and SYSTEM_PACKING_SESSION_ID (null when unset or blank),
 * and JSON writing through the shared ObjectMapper.
 */
public interface IUWESystem
{
	String SYSTEM_FARM_ID = "SYSTEM_FARM_ID";
	String SYSTEM_PACKING_SHED_ID = "SYSTEM_PACKING_SHED_ID";
	String SYSTEM_PACKING_SESSION_ID = "SYSTEM_PACKING_SESSION_ID";

	static UUID getSystemFarmIdStatic()
	{
		return readUuid(SYSTEM_FARM_ID);
	}

	static UUID getSystemPackingShedIdStatic()
	{
		return readUuid(SYSTEM_PACKING_SHED_ID);
	}

	static UUID getSystemPackingSessionIdStatic()
	{
		return readUuid(SYSTEM_PACKING_SESSION_ID);
	}

	/** The setting as a UUID, null when unset or blank; a value that is no UUID throws IllegalArgumentException. */
	private static UUID readUuid(String name)
	{
		String value = GlobalProperties.getSystemPropertyOrEnvironment(name, null);
		return value == null || value.isBlank() ? null : UUID.fromString(value.trim());
	}

	default UUID getSystemFarmId()
	{
		return getSystemFarmIdStatic();
	}

	default UUID getSystemPackingShedId()
	{
		return getSystemPackingShedIdStatic();
	}

	default UUID getSystemPackingSessionId()
	{
		return getSystemPackingSessionIdStatic();
	}

	/** The season is the calendar year. */
	default int getCurrentSeason()
	{
		return Year.now()
		           .getValue();
	}

	default String writeValueAsString(Object value)
	{
		try
		{
			return IJsonRepresentation.getObjectMapper()
			                          .writeValueAsString(value);
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalStateException("Cannot write " + (value == null ? null : value.getClass()
			                                                                               .getName()) + " as JSON", e);
		}
	}
}
