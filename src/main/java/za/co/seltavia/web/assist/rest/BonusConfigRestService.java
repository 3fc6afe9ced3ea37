/*
 * Returns the bonus structure of one packing session as JSON, answering bad input with an empty
 * structure instead of an error. A blank or non-UUID sessionId gets an empty
 * PackingSessionBonusStructureDTO whose session name is the raw input. A valid one loads the
 * session in a reactive session and returns its bonus structure, filling in the session name when
 * the structure lacks one. With no session, no structure, or an exception while reading, an empty
 * structure named after the session, or an empty string, is returned.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;

import io.smallrye.mutiny.Uni;

import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.uweassist.config.IUWESystem;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.web.dto.session.PackingSessionBonusStructureDTO;

@Path("rest")
@Produces(MediaType.APPLICATION_JSON)
@Log4j2
public class BonusConfigRestService
        implements IUWESystem
{
    @Inject
    private Mutiny.SessionFactory sessionFactory;

    @Inject
    private IPackingSessionService<?> packingSessionService;

    /**
     * Returns the PackingSessionBonusStructure for the given sessionId,
     * or an empty structure when none is available.
     */
    @GET
    @Path("bonus-config")
    public Uni<PackingSessionBonusStructureDTO> getBonusConfig(@QueryParam("sessionId") @NotNull String sessionId)
    {
        // Blank means empty after trimming, e.g. three spaces; the untrimmed value still becomes
        // the session name of the empty result.
        if (sessionId == null || sessionId.trim()
                                          .isEmpty())
        {
            return Uni.createFrom()
                      .item(empty(sessionId));
        }
        UUID sid;
        try
        {
            // Leading and trailing spaces are trimmed before parsing, so a padded UUID still
            // resolves.
            sid = UUID.fromString(sessionId.trim());
        }
        catch (Exception e)
        {
            // Any parse failure, e.g. abc, is logged and answered like a blank ID, with the raw
            // text as the session name.
            log.warn("Invalid sessionId provided to bonus-config: {}", sessionId);
            return Uni.createFrom()
                      .item(empty(sessionId));
        }
        // Errors from getSession itself aren't caught here and fail the returned Uni; only the
        // transform below is guarded.
        return sessionFactory.withSession(session -> packingSessionService.getSession(session, sid)
                                                                          .onItem()
                                                                          .transform(ps -> {
                                                                              try
                                                                              {
                                                                                  if (ps != null && ps.getBonusStructure() != null)
                                                                                  {
                                                                                      PackingSessionBonusStructureDTO dto = ps.getBonusStructure();
                                                                                      // The name is set on the very object
                                                                                      // getBonusStructure returned, which is then returned
                                                                                      // as is.
                                                                                      if (dto.getSessionName() == null && ps.getName() != null)
                                                                                      {
                                                                                          dto.setSessionName(ps.getName());
                                                                                      }
                                                                                      return dto;
                                                                                  }
                                                                              }
                                                                              catch (Throwable t)
                                                                              {
                                                                                  // A failure while reading is logged at warn level
                                                                                  // and falls through to the empty result below.
                                                                                  log.warn("Unable to read bonus structure for session {}: {}", sid, t.toString());
                                                                              }
                                                                              PackingSessionBonusStructureDTO empty = new PackingSessionBonusStructureDTO();
                                                                              // Unlike the early exits, this fallback is named
                                                                              // after the loaded session, or an empty string when
                                                                              // no session was found.
                                                                              empty.setSessionName(ps != null ? ps.getName() : "");
                                                                              return empty;
                                                                          })
        );
    }

    /**
     * Builds the early-exit result: an empty structure named after the raw input, with null mapped
     * to an empty string.
     */
    private static PackingSessionBonusStructureDTO empty(String sessionId)
    {
        PackingSessionBonusStructureDTO dto = new PackingSessionBonusStructureDTO();
        dto.setSessionName(sessionId == null ? "" : sessionId);
        return dto;
    }
}
