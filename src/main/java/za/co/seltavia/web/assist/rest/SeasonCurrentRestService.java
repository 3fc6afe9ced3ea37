/*
 * Serves read-only chart and table data for the current season under /rest/season/current. Each
 * endpoint parses the comma-separated sessionIds query parameter into a list, opens a reactive
 * Hibernate session with withSession, and hands both to the matching compute method of
 * SeasonCurrentDataService. Most compute methods return a Uni, which is returned as is.
 * report-builder gets a plain value and wraps it. intake-blocks-pie also reduces its mode
 * parameter to "barcode" or "scale", and report-builder passes its paging values through.
 */
package za.co.seltavia.web.assist.rest;

import com.google.inject.Inject;

import io.smallrye.mutiny.Uni;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.hibernate.reactive.mutiny.Mutiny;

import za.co.seltavia.web.assist.rest.seasoncurrent.SeasonCurrentDataService;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.HeatmapDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.InstructionsPieDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.IntakeBlocksPieDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.IntakeVsBarcodeDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.LineRadialDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.ReportBuilderPageDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.StationsAvgEkwDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.StationsOverTimeDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.TablesDTO;
import za.co.seltavia.web.assist.rest.seasoncurrent.dto.TimeRadialDTO;
import za.co.uweassist.config.IUWESystem;

@Path("/rest/season/current")
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "Season", description = "Current season endpoints")
@Log4j2
public class SeasonCurrentRestService implements IUWESystem {

    /**
     * Reactive session factory; withSession gives each request its own session and closes it when
     * the returned Uni completes.
     */
    @Inject
    private Mutiny.SessionFactory sessionFactory;

    /**
     * Does all the computing; this class only parses parameters and supplies the session.
     */
    @Inject
    private SeasonCurrentDataService dataService;

    /**
     * Splits on commas, trims each part and drops empties, so null or blank gives an empty list
     * and " a, ,b," gives [a, b]; duplicates and order are kept.
     */
    private static List<String> parseCsv(String csv) {
        if (csv == null || csv.isBlank()) return List.of();
        return Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /**
     * The service's Uni runs inside the session, so every query it chains sees the same session.
     */
    @GET
    @Path("intake-vs-barcode")
    public Uni<IntakeVsBarcodeDTO> intakeVsBarcode(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeIntakeVsBarcode(session, sessionIds));
    }

    @GET
    @Path("instructions-pie")
    public Uni<InstructionsPieDTO> instructionsPie(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeInstructionsPie(session, sessionIds));
    }

    @GET
    @Path("intake-blocks-pie")
    public Uni<IntakeBlocksPieDTO> intakeBlocksPie(@QueryParam("sessionIds") String sessionIdsCsv, @QueryParam("mode") @DefaultValue("scale") String mode) {
        var sessionIds = parseCsv(sessionIdsCsv);
        // Any value whose trimmed upper-case form starts with "BAR", such as "barcode" or " Bar",
        // becomes "barcode"; every other value, including unknown ones, becomes "scale", which is
        // also the default when the parameter is absent.
        var normalizedMode = mode != null && mode.trim().toUpperCase().startsWith("BAR") ? "barcode" : "scale";
        return sessionFactory.withSession(session -> dataService.computeIntakeByBlock(session, sessionIds, normalizedMode));
    }

    @GET
    @Path("stations-avg-ekw")
    public Uni<StationsAvgEkwDTO> stationsAvgEkw(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeStationsAvgEkw(session, sessionIds));
    }

    @GET
    @Path("stations-heatmap")
    public Uni<HeatmapDTO> stationsHeatmap(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeStationsHeatmap(session, sessionIds));
    }

    @GET
    @Path("stations-over-time")
    public Uni<StationsOverTimeDTO> stationsOverTime(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeStationsOverTime(session, sessionIds));
    }

    @GET
    @Path("time-radial")
    public Uni<TimeRadialDTO> timeRadial(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeTimeRadial(session, sessionIds));
    }

    @GET
    @Path("line-radial")
    public Uni<LineRadialDTO> lineRadial(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeLineRadial(session, sessionIds));
    }

    /**
     * Scale and barcode packout are separate endpoints with separate DTO types nested in
     * TablesDTO.
     */
    @GET
    @Path("packout/scale")
    public Uni<TablesDTO.ScalePackout> packoutScale(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeScalePackout(session, sessionIds));
    }

    @GET
    @Path("packout/barcode")
    public Uni<TablesDTO.BarcodePackout> packoutBarcode(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeBarcodePackout(session, sessionIds));
    }

    /**
     * Same pattern: the session list goes straight to the service with no other parameters.
     */
    @GET
    @Path("intake-waste")
    public Uni<TablesDTO.SessionIntakeWaste> intakeWaste(@QueryParam("sessionIds") String sessionIdsCsv) {
        var sessionIds = parseCsv(sessionIdsCsv);
        return sessionFactory.withSession(session -> dataService.computeIntakeWaste(session, sessionIds));
    }

    @GET
    @Path("report-builder")
    public Uni<ReportBuilderPageDTO> reportBuilder(
            @QueryParam("sessionIds") String sessionIdsCsv,
            @QueryParam("page") @DefaultValue("1") int page,
            @QueryParam("pageSize") @DefaultValue("50") int pageSize) {
        var sessionIds = parseCsv(sessionIdsCsv);
        // computeReportBuilder returns a plain value, not a Uni, so it is called inside the lambda
        // while the session is open and then wrapped. page and pageSize default to 1 and 50 and
        // are forwarded exactly as given.
        return sessionFactory.withSession(session -> Uni.createFrom().item(dataService.computeReportBuilder(session, sessionIds, page, pageSize)));
    }
}
