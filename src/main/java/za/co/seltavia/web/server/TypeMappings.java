/*
 * Converts grader servers, monitors, dashboard slides and materials to their web DTOs, and servers
 * and monitors back again. Slides and server properties go through a shared Jackson mapper that
 * writes only non-null values. The other types are copied field by field. Every list method turns
 * a null input into an empty list and skips null elements, and the public single-object methods
 * return null for null.
 */
package za.co.seltavia.web.server;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.guicedee.services.jsonrepresentation.IJsonRepresentation;
import za.co.uweassist.client.dashboards.DashboardConfig;
import za.co.uweassist.client.graders.Monitor;
import za.co.uweassist.client.graders.Server;
import za.co.uweassist.client.graders.ServerConnection;
import za.co.uweassist.client.graders.ServerProperties;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.materials.MaterialImage;
import za.co.uweassist.client.materials.MaterialMissingGraderDetails;
import za.co.uweassist.web.dto.DashboardConfigDTO;
import za.co.uweassist.web.dto.GraderDTO;
import za.co.uweassist.web.dto.MaterialDTO;
import za.co.uweassist.web.dto.MaterialMissingGraderDetailsDTO;
import za.co.uweassist.web.dto.MonitorDTO;
import za.co.uweassist.web.dto.ServerDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Mappings between the grader, monitor, dashboard and material entities and their DTOs
 */
public class TypeMappings
{
	/**
	 * Shared instance; the class keeps no per-instance state, so all callers can use this one.
	 */
	public static final TypeMappings INSTANCE = new TypeMappings();

	/**
	 * Copies the values of one bean to another kind by their property names, skipping empty ones
	 */
	private static final ObjectMapper COPY = IJsonRepresentation.getObjectMapper()
	                                                            .copy()
	                                                            .setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);

	/**
	 * Serializes the slide and reads it back as a DTO; JSON ignores the slide's monitor, so the
	 * copy never loops back through the monitor's slideshow.
	 */
	public DashboardConfigDTO toConfigDTO(DashboardConfig config)
	{
		return config == null ? null : COPY.convertValue(config, DashboardConfigDTO.class);
	}

	/**
	 * A new slide from the DTO, with a new id when the DTO has none
	 */
	private DashboardConfig toConfig(DashboardConfigDTO dto)
	{
		return COPY.convertValue(dto, DashboardConfig.class);
	}

	public List<MonitorDTO> toMonitorsListDTO(Collection<Monitor> monitors)
	{
		List<MonitorDTO> out = new ArrayList<>();
		// A null collection gives an empty list rather than null, so callers can iterate the
		// result directly.
		if (monitors == null)
		{
			return out;
		}
		for (Monitor monitor : monitors)
		{
			if (monitor == null)
			{
				continue;
			}
			MonitorDTO dto = new MonitorDTO();
			dto.setId(monitor.getId());
			dto.setMonitorNumber(monitor.getMonitorNumber());
			dto.setMonitorName(monitor.getMonitorName());
			dto.setMonitorXPosition(monitor.getMonitorXPosition());
			dto.setMonitorXWidth(monitor.getMonitorXWidth());
			// The monitor hands back its slides sorted by order (missing orders last), then by id;
			// each one is appended to the DTO's slideshow list, which must already exist.
			for (DashboardConfig slide : monitor.getSlideshow())
			{
				dto.getSlideshow()
				   .add(toConfigDTO(slide));
			}
			out.add(dto);
		}
		return out;
	}

	/**
	 * New monitor entities from the DTOs, with their slides (the slides' monitor link is left to the caller)
	 */
	public List<Monitor> toMonitors(List<MonitorDTO> monitors)
	{
		List<Monitor> out = new ArrayList<>();
		if (monitors == null)
		{
			return out;
		}
		for (MonitorDTO dto : monitors)
		{
			if (dto == null)
			{
				continue;
			}
			Monitor monitor = new Monitor();
			// Only a present id is copied, so a DTO without one keeps the new monitor's random id
			// and so describes a new monitor.
			if (dto.getId() != null)
			{
				monitor.setId(dto.getId());
			}
			monitor.setMonitorNumber(dto.getMonitorNumber());
			monitor.setMonitorName(dto.getMonitorName());
			monitor.setMonitorXPosition(dto.getMonitorXPosition());
			monitor.setMonitorXWidth(dto.getMonitorXWidth());
			// Null slides are dropped and setSlideshow sorts the rest, so DTO slides with orders
			// 2, 1 and none end up as 1, 2, none.
			List<DashboardConfig> slides = new ArrayList<>();
			if (dto.getSlideshow() != null)
			{
				dto.getSlideshow()
				   .stream()
				   .filter(s -> s != null)
				   .forEach(s -> slides.add(toConfig(s)));
			}
			monitor.setSlideshow(slides);
			out.add(monitor);
		}
		return out;
	}

	public Server toServer(ServerDTO dto)
	{
		if (dto == null)
		{
			return null;
		}
		Server server = new Server();
		if (dto.getId() != null)
		{
			server.setId(dto.getId());
		}
		server.setServerNumber(dto.getServerNumber());
		server.setEnabled(dto.getEnabled());
		server.setFirstStation(dto.getFirstStation());
		server.setLastStation(dto.getLastStation());
		// A fresh connection is always set, holding a null COM port when the DTO has no
		// connection.
		ServerConnection connection = new ServerConnection();
		connection.setComPort(dto.getConnection() == null ? null : dto.getConnection()
		                                                                  .getComPort());
		server.setConnection(connection);
		server.setProperties(COPY.convertValue(dto.getProperties(), ServerProperties.class));
		return server;
	}

	/**
	 * The server with one grader per station it serves
	 */
	public ServerDTO toServerDTO(Server server)
	{
		if (server == null)
		{
			return null;
		}
		ServerDTO dto = new ServerDTO();
		dto.setId(server.getId());
		dto.setServerNumber(server.getServerNumber());
		dto.setEnabled(server.getEnabled());
		dto.setFirstStation(server.getFirstStation());
		dto.setLastStation(server.getLastStation());
		ServerDTO.Connection connection = new ServerDTO.Connection();
		connection.setComPort(server.getConnection() == null ? null : server.getConnection()
		                                                                    .getComPort());
		dto.setConnection(connection);
		dto.setProperties(COPY.convertValue(server.getProperties(), ServerDTO.Properties.class));
		List<GraderDTO> graders = new ArrayList<>();
		// Graders come from the station range, inclusive at both ends, with grader number equal to
		// station number: stations 3 to 5 give graders 3, 4 and 5. A missing end, or a first
		// station above the last, gives an empty list.
		if (server.getFirstStation() != null && server.getLastStation() != null)
		{
			for (int n = server.getFirstStation(); n <= server.getLastStation(); n++)
			{
				GraderDTO grader = new GraderDTO();
				grader.setGraderNumber(n);
				grader.setStationNumber(n);
				graders.add(grader);
			}
		}
		dto.setGraders(graders);
		return dto;
	}

	public List<ServerDTO> toServerListDTO(List<Server> servers)
	{
		List<ServerDTO> out = new ArrayList<>();
		if (servers != null)
		{
			servers.stream()
			       .filter(s -> s != null)
			       .forEach(s -> out.add(toServerDTO(s)));
		}
		return out;
	}

	public MaterialDTO toMaterialDTO(Material<?> material)
	{
		if (material == null)
		{
			return null;
		}
		MaterialDTO dto = new MaterialDTO();
		// Ids travel as strings; string() keeps a null id null.
		dto.setId(string(material.getId()));
		dto.setName(material.getName());
		// The category id is set only when the material has a category; otherwise it stays as the
		// new DTO leaves it.
		if (material.getCategory() != null)
		{
			dto.setMaterialCategoryId(string(material.getCategory()
			                                         .getId()));
		}
		// All image-derived fields, including the missing-grader count and list, are set only when
		// an image exists.
		MaterialImage<?> image = material.getImages();
		if (image != null)
		{
			dto.setImageId(string(image.getId()));
			dto.setExtension(image.getExtension());
			dto.setOriginalFileChecksum(image.getOriginalFileChecksum());
			dto.setChecksum(image.getChecksum());
			dto.setFile(image.getImageNumber());
			dto.setSize(image.getFileSize());
			dto.setMissingGraders(image.getMissingGraders());
			dto.setDeleted(image.isDeleted());
			// Each detail becomes a new MaterialMissingGraderDetailsDTO made by the constructor
			// reference.
			dto.setMissingGraderInformation(toMissingGraderDTOs(image.getMissingGraderInformation(), MaterialMissingGraderDetailsDTO::new));
		}
		return dto;
	}

	/**
	 * The graders' details as DTOs of the given kind
	 */
	public <D extends MaterialMissingGraderDetails> List<D> toMissingGraderDTOs(List<MaterialMissingGraderDetails> details, Supplier<D> kind)
	{
		List<D> out = new ArrayList<>();
		// A null list counts as empty and null details are skipped, so the result holds one
		// element per non-null detail, in the same order.
		for (MaterialMissingGraderDetails detail : details == null ? List.<MaterialMissingGraderDetails>of() : details)
		{
			if (detail != null)
			{
				// The supplier makes each target instance, so the caller picks the subtype.
				D d = kind.get();
				d.setStationNumber(detail.getStationNumber());
				d.setGraderId(detail.getGraderId());
				d.setGraderNumber(detail.getGraderNumber());
				d.setLineId(detail.getLineId());
				d.setLineName(detail.getLineName());
				d.setStatus(detail.getStatus());
				d.setNote(detail.getNote());
				out.add(d);
			}
		}
		return out;
	}

	private static String string(UUID id)
	{
		return id == null ? null : id.toString();
	}
}
