/*
 * Accepts planning-line saves and deletes for a packing session and turns them into typed actions
 * on the "SessionUpdate" event publisher, instead of writing them itself. It also reads back a
 * session's current lines. The save and read paths resolve, in a chain where each step feeds the
 * next, the enterprise by application name, the GraderSystem system and its token, the configured
 * farm, its packing shed and finally the session; the delete path skips these lookups. The
 * handlers' own checks report problems as error SaveResponses or empty lists rather than thrown
 * exceptions, and PUT and POST on session/line both reuse the save path.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.guicedee.activitymaster.fsdm.client.services.IActivityMasterService;
import com.guicedee.activitymaster.fsdm.client.services.IEnterpriseService;
import com.guicedee.vertx.VertxEventPublisher;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.uweassist.config.BootConfigServer;
import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.constants.actions.PackingSessionIdentifiableAction;
import za.co.uweassist.constants.actions.SessionAction;
import za.co.uweassist.constants.actions.UWEServerMessage;
import za.co.uweassist.server.TypeMappings;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.web.dto.session.PackingSessionLineDTO;

/**
 * REST endpoints for production planning line persistence via message bus.
 */
@Path("rest")
@Produces("application/json")
@Tag(name = "Planning Lines", description = "Production planning line endpoints")
@Log4j2
public class PlanningLinesRestService implements IUWESystem
{
	@Inject
	private Mutiny.SessionFactory sessionFactory;

	@Inject
	private IFarmService<?> farmService;

	@Inject
	private IPackingSessionService<?> packingSessionService;
	@Inject
	private IEnterpriseService<?> enterpriseService;

	/**
	 * Optional injection, so this may be null; each publishing path checks it and answers "Publish
	 * unavailable".
	 */
	@Inject(optional = true)
	@Named("SessionUpdate")
	private VertxEventPublisher<PackingSessionIdentifiableAction<?>> sessionUpdatePublisher;

	/**
	 * Outcome body: ok true with message "ok", or ok false with a short reason.
	 */
	public static final class SaveResponse
	{
		public boolean ok;
		public String message;

		public static SaveResponse ok()
		{
			SaveResponse r = new SaveResponse();
			r.ok = true;
			r.message = "ok";
			return r;
		}

		public static SaveResponse error(String msg)
		{
			SaveResponse r = new SaveResponse();
			r.ok = false;
			r.message = msg;
			return r;
		}
	}

	/**
	 * Publishes SetLinePackingGroupAction once farm, shed and session are confirmed; ok is
	 * returned as soon as send returns, and no reply from the handler is read.
	 */
	@POST
	@Path("save-session-line")
	@Consumes("application/json")
	public Uni<SaveResponse> saveSessionLine(@QueryParam("sessionId") @NotNull String sessionId,
	                                         PackingSessionLineDTO line)
	{
		var farmId = getSystemFarmId();
		var shedId = getSystemPackingShedId();
		if (farmId == null || shedId == null)
		{
			log.warn("System context not configured (farm or shed null)");
			return Uni.createFrom().item(SaveResponse.error("System context not configured"));
		}
		if (line == null)
		{
			return Uni.createFrom().item(SaveResponse.error("Missing line payload"));
		}
		UUID sid;
		// The id is validated before any database work, so a malformed id costs no lookups.
		try { sid = UUID.fromString(sessionId); } catch (Throwable t) { return Uni.createFrom().item(SaveResponse.error("Invalid sessionId")); }

		// Resolve farm, shed and session before publishing
		return sessionFactory.withSession(session ->
			enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
				.chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
					.chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
						.chain(token -> farmService.getFarm(session, farmId, system, token)
							.chain(farm ->
							{
								if (farm == null)
								{
									log.warn("Could not resolve farm {} for saving session line", farmId);
									return Uni.createFrom().item(false);
								}
								var shed = farm.getPackingShed(shedId);
								if (shed == null)
								{
									log.warn("Could not resolve packing shed {} for saving session line", shedId);
									return Uni.createFrom().item(false);
								}
								return packingSessionService.getSession(session, sid)
									.onItem().transform(ps -> ps != null);
							})))))
		.chain(valid ->
		{
			// Boolean.TRUE.equals also treats a null result as invalid.
			if (!Boolean.TRUE.equals(valid))
			{
				return Uni.createFrom().item(SaveResponse.error("Unknown farm, shed, or session"));
			}

			// Build message
			UWEServerMessage msg = new UWEServerMessage();
			// Each setter has its own guard, so one failing leaves the other identifiers set.
			try
			{
				msg.setFarmId(farmId);
			} catch (Throwable ignored)
			{
			}
			try
			{
				msg.setPackshedId(shedId);
			} catch (Throwable ignored)
			{
			}
			try
			{
				msg.setPackingSessionId(sid);
			} catch (Throwable ignored)
			{
			}

			// Attach the single line to the generic data map of the message
			try
			{
				if (msg.getData() == null)
				{
					msg.setData(new java.util.LinkedHashMap<>());
				}
				// The payload carries the line under "sessionLine", its id under "sessionLineId"
				// only when present, "doneLines" as the string "true", and "sendStations" as
				// Boolean false.
				msg.getData().put("sessionLine", line);
				// Include the line id when present
				if (line.getId() != null)
				{
					msg.getData().put("sessionLineId", line.getId());
				}
				msg.getData().put("doneLines", "true");
				msg.getData().put("sendStations", Boolean.FALSE);
			}
			catch (Throwable t)
			{
				log.error("Failed preparing SaveSessionLine payload", t);
				return Uni.createFrom().item(SaveResponse.error("Failed preparing payload"));
			}

			// Publish typed action
			try
			{
				if (sessionUpdatePublisher == null)
				{
					log.warn("SessionUpdate publisher not available; cannot emit packing session action");
					return Uni.createFrom().item(SaveResponse.error("Publish unavailable"));
				}
				var action = new PackingSessionIdentifiableAction<>(msg);
				action.setSessionAction(SessionAction.SetLinePackingGroupAction);
				sessionUpdatePublisher.send(action);
			}
			catch (Throwable t)
			{
				log.error("Failed publishing SessionUpdate(SetLinePackingGroupAction) message", t);
				return Uni.createFrom().item(SaveResponse.error("Publish failed"));
			}

			return Uni.createFrom().item(SaveResponse.ok());
		});
	}

	/**
	 * Maps the loaded session to a DTO and returns its lines; a missing farm, shed or session, or
	 * a mapping exception, gives an empty list.
	 */
	@GET
	@Path("session-lines")
	public Uni<List<PackingSessionLineDTO>> getSessionLines(@QueryParam("sessionId") @NotNull String sessionId)
	{
		var farmId = getSystemFarmId();
		var shedId = getSystemPackingShedId();
		if (farmId == null || shedId == null)
		{
			log.warn("System context not configured (farm or shed null)");
			return Uni.createFrom().item(List.of());
		}
		UUID sid;
		try { sid = UUID.fromString(sessionId); } catch (Throwable t) { return Uni.createFrom().item(List.of()); }

		return sessionFactory.withSession(session ->
			enterpriseService.getEnterprise(session, BootConfigServer.applicationName)
				.chain(ent -> IActivityMasterService.getISystem(session, "GraderSystem", ent)
					.chain(system -> IActivityMasterService.getISystemToken(session, "GraderSystem", ent)
						.chain(token -> farmService.getFarm(session, farmId, system, token)
							.chain(farm ->
							{
								if (farm == null)
								{
									log.warn("Could not resolve farm {} for getSessionLines", farmId);
									return Uni.createFrom().<List<PackingSessionLineDTO>>item(new ArrayList<>());
								}
								var shed = farm.getPackingShed(shedId);
								if (shed == null)
								{
									log.warn("Could not resolve packing shed {} for getSessionLines", shedId);
									return Uni.createFrom().<List<PackingSessionLineDTO>>item(new ArrayList<>());
								}
								return packingSessionService.getSession(session, sid)
									.onItem().transform(ps ->
									{
										try
										{
											if (ps == null)
											{
												return List.<PackingSessionLineDTO>of();
											}
											var sessionDto = TypeMappings.INSTANCE.toPackingSessionDTO(ps);
											return sessionDto != null && sessionDto.getLines() != null ? sessionDto.getLines() : List.<PackingSessionLineDTO>of();
										}
										catch (Throwable t)
										{
											log.error("Failed mapping session lines for {}", sid, t);
											return List.<PackingSessionLineDTO>of();
										}
									});
							})))));
	}

	/**
	 * Update and create share one path; the payload does not say whether the line is new.
	 */
	@PUT
	@Path("session/line")
	@Consumes("application/json")
	public Uni<SaveResponse> updateSessionLine(@QueryParam("sessionId") @NotNull String sessionId,
	                                            PackingSessionLineDTO line)
	{
		// For PUT of existing line, delegate to the same publish logic
		return saveSessionLine(sessionId, line);
	}

	@POST
	@Path("session/line")
	@Consumes("application/json")
	public Uni<SaveResponse> createSessionLine(@QueryParam("sessionId") @NotNull String sessionId,
	                                            PackingSessionLineDTO line)
	{
		// For POST of new line, delegate to the same publish logic
		return saveSessionLine(sessionId, line);
	}

	/**
	 * Body holds "sessionId" and "line"; unlike the save path it checks neither farm, shed nor
	 * session existence, and passes the line through as a raw object without the extra flags.
	 */
	@POST
	@Path("session/line/delete")
	@Consumes("application/json")
	public Uni<SaveResponse> deleteSessionLine(java.util.Map<String, Object> body)
	{
		var farmId = getSystemFarmId();
		var shedId = getSystemPackingShedId();
		if (farmId == null || shedId == null)
		{
			log.warn("System context not configured (farm or shed null)");
			return Uni.createFrom().item(SaveResponse.error("System context not configured"));
		}
		if (body == null)
		{
			return Uni.createFrom().item(SaveResponse.error("Missing request body"));
		}
		Object sidObj = body.get("sessionId");
		UUID sid;
		// A missing sessionId becomes the string "null" through String.valueOf, which fails
		// parsing and returns the invalid-id error.
		try { sid = UUID.fromString(String.valueOf(sidObj)); } catch (Throwable t) { return Uni.createFrom().item(SaveResponse.error("Invalid or missing sessionId")); }
		Object lineObj = body.get("line");
		if (lineObj == null)
		{
			return Uni.createFrom().item(SaveResponse.error("Missing line payload"));
		}

		UWEServerMessage msg = new UWEServerMessage();
		try { msg.setFarmId(farmId); } catch (Throwable ignored) {}
		try { msg.setPackshedId(shedId); } catch (Throwable ignored) {}
		try { msg.setPackingSessionId(sid); } catch (Throwable ignored) {}
		try
		{
			if (msg.getData() == null) msg.setData(new java.util.LinkedHashMap<>());
			msg.getData().put("sessionLine", lineObj);
		}
		catch (Throwable t)
		{
			log.error("Failed preparing DeleteSessionLine payload", t);
			return Uni.createFrom().item(SaveResponse.error("Failed preparing payload"));
		}

		try
		{
			if (sessionUpdatePublisher == null)
			{
				log.warn("SessionUpdate publisher not available");
				return Uni.createFrom().item(SaveResponse.error("Publish unavailable"));
			}
			var action = new PackingSessionIdentifiableAction<>(msg);
			// The same publisher receives a different action type, so consumers tell saves from
			// removals by this value.
			action.setSessionAction(SessionAction.RemoveLineFromSessionAction);
			sessionUpdatePublisher.send(action);
			log.info("Published RemoveLineFromSessionAction for session={}", sid);
		}
		catch (Throwable t)
		{
			log.error("Failed publishing RemoveLineFromSessionAction", t);
			return Uni.createFrom().item(SaveResponse.error("Publish failed"));
		}
		return Uni.createFrom().item(SaveResponse.ok());
	}
}
