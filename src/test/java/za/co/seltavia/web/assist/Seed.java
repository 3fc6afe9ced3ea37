/*
 * Builds one farm and everything the tests read from it, then writes it through Program.db and
 * publishes its ids as the SYSTEM_* properties. The farm holds a packing shed, and the shed holds
 * one server, one monitor and the default dashboard settings. The farm also holds a material
 * category, a pack instruction, a block, a cultivar and a watering, and a packing session, a staff
 * member and a timesheet are linked to it. The static fields keep that graph for the whole JVM, so
 * every test reads the same objects. Because ensure is synchronized and checks farm first, only
 * the first caller builds and writes the data, and later callers only restore the properties.
 */
package za.co.seltavia.web.assist;

import za.co.uweassist.client.dashboards.DashboardConfig;
import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.farms.Watering;
import za.co.uweassist.client.graders.Monitor;
import za.co.uweassist.client.graders.Server;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.materials.MaterialCategory;
import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.session.totals.ScaleTotalsType;
import za.co.uweassist.client.staff.PackingStaff;
import za.co.uweassist.client.staff.PackingStaffTimesheet;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.UUID;

/**
 * One farm with a packing shed, a started packing session and what hangs off them, written through the program's
 * session factory and configured as the system farm, packing shed and packing session.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class Seed
{
	// Null until the first ensure call; tests read these fields to get the ids and objects that
	// were written.
	public static Farm farm;
	public static PackingShed shed;
	public static PackingSession session;
	public static PackInstruction instruction;
	public static Block block;
	public static Material material;
	public static PackingStaff staff;
	public static PackingStaffTimesheet timesheet;
	public static Monitor monitor;
	public static Server server;
	public static Cultivar cultivar;
	public static Watering watering;

	private Seed()
	{
	}

	/** Starts the program and writes the data once */
	public static synchronized void ensure() throws Exception
	{
		// Runs before the early return, so the program is started even when the data already
		// exists.
		Program.start();
		// farm is the "already written" flag, and it is set before the write; if the persist chain
		// throws, farm stays non-null, and later calls skip the write and only configure.
		if (farm != null)
		{
			// configure(false) clears the properties, so each ensure call sets them again for the
			// next test.
			configure(true);
			return;
		}
		farm = new Farm();
		farm.setName("Test Farm");
		shed = new PackingShed();
		shed.setName("Shed 1");
		farm.getPackingSheds().add(shed);

		server = new Server();
		server.setServerNumber(1);
		server.setEnabled(true);
		// Stations 1 to 4 on this server match the dashboard range below and the four stations put
		// on the session line.
		server.setFirstStation(1);
		server.setLastStation(4);
		server.getProperties().setGeneralMessageDelay(50);
		shed.getServers().add(server);

		DashboardConfig defaults = new DashboardConfig();
		defaults.setPackedColour("#00ff00");
		defaults.setStartStation(1);
		defaults.setEndStation(4);
		shed.setDefaultConfig(defaults);
		monitor = new Monitor();
		monitor.setMonitorNumber(1);
		monitor.setMonitorName("Monitor 1");
		DashboardConfig slide = new DashboardConfig();
		slide.setOrder(1);
		slide.setMonitor(monitor);
		slide.setPackedColour("#0000ff");
		slide.setType("Scales");
		monitor.setSlideshow(List.of(slide));
		shed.getMonitors().getMonitors().add(monitor);

		MaterialCategory category = new MaterialCategory();
		category.setName("Boxes");
		category.setFarm(farm);
		material = new Material();
		material.setName("Material 1");
		material.setCategory(category);
		category.getMaterials().add(material);
		farm.getMaterialCategories().add(category);

		instruction = new PackInstruction();
		instruction.setName("PI 1");
		instruction.setFileNumber(1);
		instruction.setUnitWeight(12.5);
		instruction.setImage1(material);
		farm.getPackInstructions().add(instruction);

		block = new Block();
		block.setName("Block A");
		block.setBlockNumber("A1");
		block.setFileNumber(1);
		farm.getBlocks().add(block);

		cultivar = new Cultivar();
		cultivar.setName("Navel");
		farm.addCultivar(cultivar);
		watering = new Watering();
		watering.setName("Drip");
		watering.setFarmId(farm.getId());
		farm.getWaterings().add(watering);

		session = new PackingSession();
		session.setName("Session 1");
		session.setFarmId(farm.getId());
		session.setPackshedId(shed.getId());
		// The session started two hours ago, so the timesheet window below (from two hours ago to
		// one hour ago) falls inside it.
		session.setStartDate(OffsetDateTime.now().minusHours(2));
		SessionLine line = new SessionLine();
		line.setName("Line 1");
		// Stations are keyed by their own number, so the map holds 1 to 4, each under its station
		// number.
		for (int number = 1; number <= 4; number++)
		{
			Station station = new Station();
			station.setStationNumber(number);
			station.setStationName("Station " + number);
			line.getStationsMap().put(number, station);
		}
		session.getLines().add(line);
		ScaleTotalsType totals = new ScaleTotalsType();
		// Scale totals are keyed by the pack instruction's id, so the instruction's id must be
		// read only after it is added to the farm.
		session.getScaleResults().put(instruction.getId(), totals);

		staff = new PackingStaff();
		staff.setFarmId(farm.getId());
		staff.setStaffId(7);
		staff.setFirstName("Thandi");
		staff.setLastName("Mokoena");
		timesheet = new PackingStaffTimesheet();
		timesheet.setPackingSessionId(session.getId());
		timesheet.setPackingStaff(staff);
		// Matches staffId 7 above, and station 2 lies within the server's stations 1 to 4.
		timesheet.setStaffMemberNumber(7);
		timesheet.setStationNumber(2);
		timesheet.setStartDateTime(OffsetDateTime.now().minusHours(2));
		timesheet.setEndDateTime(OffsetDateTime.now().minusHours(1));

		// Each chain step starts only after the previous Uni completes, so the session, staff and
		// timesheet are written after the farm, in that order. Only these four objects are passed
		// to persist; the shed, materials and the rest are reached from the farm.
		Program.db(s -> s.persist(farm)
		                 .chain(() -> s.persist(session))
		                 .chain(() -> s.persist(staff))
		                 .chain(() -> s.persist(timesheet)));
		configure(true);
	}

	/** Sets or clears the system farm, packing shed and packing session settings */
	public static void configure(boolean on)
	{
		set("SYSTEM_FARM_ID", on ? farm.getId() : null);
		set("SYSTEM_PACKING_SHED_ID", on ? shed.getId() : null);
		set("SYSTEM_PACKING_SESSION_ID", on ? session.getId() : null);
	}

	// A null value clears the property instead of setting it, because System.setProperty throws
	// NullPointerException on a null value.
	private static void set(String name, UUID value)
	{
		if (value == null)
		{
			System.clearProperty(name);
		}
		else
		{
			System.setProperty(name, value.toString());
		}
	}
}
