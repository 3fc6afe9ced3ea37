/*
 * Wires the server side for Guice: an eagerly built Hibernate Reactive Mutiny session factory,
 * plus the service implementations. configure binds the factory to SessionFactoryProvider, which
 * hands the injected Vert.x instance to sessionFactory. That method reads connection settings from
 * system properties or the environment, falling back to local defaults. It registers the entity
 * classes, turns on automatic schema update and snake-case naming, and builds the factory on that
 * Vert.x instance. Most services go through bindService, so one singleton instance answers the raw
 * interface, the wildcard generic interface and the implementation class alike.
 */
package za.co.uweassist.server;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.guicedee.guicedinjection.properties.GlobalProperties;
import io.vertx.core.Vertx;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.boot.model.naming.PhysicalNamingStrategySnakeCaseImpl;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.reactive.mutiny.Mutiny;
import org.hibernate.reactive.provider.ReactiveServiceRegistryBuilder;
import org.hibernate.reactive.vertx.VertxInstance;
import za.co.uweassist.client.dashboards.DashboardConfig;
import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.client.farms.Farm;
import za.co.uweassist.client.farms.Watering;
import za.co.uweassist.client.graders.Monitor;
import za.co.uweassist.client.graders.Server;
import za.co.uweassist.client.graders.Station;
import za.co.uweassist.client.materials.Material;
import za.co.uweassist.client.materials.MaterialCategory;
import za.co.uweassist.client.materials.MaterialImage;
import za.co.uweassist.client.packinstruction.Block;
import za.co.uweassist.client.packinstruction.BlockGroup;
import za.co.uweassist.client.packinstruction.PackInstruction;
import za.co.uweassist.client.packshed.PackingShed;
import za.co.uweassist.client.session.PackingSession;
import za.co.uweassist.client.session.SessionLine;
import za.co.uweassist.client.staff.PackingStaff;
import za.co.uweassist.client.staff.PackingStaffTimesheet;
import za.co.uweassist.server.services.CultivarService;
import za.co.uweassist.server.services.FarmService;
import za.co.uweassist.server.services.ICultivarService;
import za.co.uweassist.server.services.IFarmService;
import za.co.uweassist.server.services.IMaterialsService;
import za.co.uweassist.server.services.IPackInstructionService;
import za.co.uweassist.server.services.IPackingSessionService;
import za.co.uweassist.server.services.IPackingShedService;
import za.co.uweassist.server.services.IReportingRegenerationService;
import za.co.uweassist.server.services.ISeasonDataService;
import za.co.uweassist.server.services.ISessionMetaDataService;
import za.co.uweassist.server.services.IStaffService;
import za.co.uweassist.server.services.IStaffTimesheetService;
import za.co.uweassist.server.services.IWateringService;
import za.co.uweassist.server.services.MaterialsService;
import za.co.uweassist.server.services.PackInstructionService;
import za.co.uweassist.server.services.PackingSessionService;
import za.co.uweassist.server.services.PackingShedService;
import za.co.uweassist.server.services.ReportingRegenerationService;
import za.co.uweassist.server.services.SeasonDataService;
import za.co.uweassist.server.services.SessionMetaDataService;
import za.co.uweassist.server.services.StaffService;
import za.co.uweassist.server.services.StaffTimesheetService;
import za.co.uweassist.server.services.WateringService;

/**
 * The server side bindings: the Hibernate Reactive session factory on PostgreSQL (tables created and updated from the
 * entities) and the services.
 */
public class ServerModule extends AbstractModule
{
	private static final Logger log = LogManager.getLogger(ServerModule.class);

	/**
	 * This is every entity the session factory maps. A class left out here gets no table from the
	 * schema update and cannot be queried or persisted through the factory, even if another listed
	 * entity refers to it.
	 */
	private static final Class<?>[] ENTITIES = {Farm.class, Cultivar.class, Watering.class, PackingShed.class, Server.class, Monitor.class,
			DashboardConfig.class, Station.class, MaterialCategory.class, Material.class, MaterialImage.class, Block.class, BlockGroup.class,
			PackInstruction.class, PackingSession.class, SessionLine.class, PackingStaff.class, PackingStaffTimesheet.class};

	@Override
	protected void configure()
	{
		// asEagerSingleton builds the factory while the injector is being created, not on first
		// injection. The schema update therefore runs at start-up, and any error from building the
		// factory surfaces there.
		bind(Mutiny.SessionFactory.class).toProvider(SessionFactoryProvider.class)
		                                 .asEagerSingleton();
		// service bindings: injected as IXxxService<?> and looked up as IGuiceContext.get(IXxxService.class)
		bindService(IFarmService.class, new TypeLiteral<IFarmService<?>>() {}, FarmService.class);
		bindService(IPackingSessionService.class, new TypeLiteral<IPackingSessionService<?>>() {}, PackingSessionService.class);
		bindService(IStaffTimesheetService.class, new TypeLiteral<IStaffTimesheetService<?>>() {}, StaffTimesheetService.class);
		bindService(IStaffService.class, new TypeLiteral<IStaffService<?>>() {}, StaffService.class);
		bindService(IMaterialsService.class, new TypeLiteral<IMaterialsService<?>>() {}, MaterialsService.class);
		bindService(IPackInstructionService.class, new TypeLiteral<IPackInstructionService<?>>() {}, PackInstructionService.class);
		bindService(ICultivarService.class, new TypeLiteral<ICultivarService<?>>() {}, CultivarService.class);
		bindService(IPackingShedService.class, new TypeLiteral<IPackingShedService<?>>() {}, PackingShedService.class);
		bindService(IWateringService.class, new TypeLiteral<IWateringService<?>>() {}, WateringService.class);
		bindService(IReportingRegenerationService.class, new TypeLiteral<IReportingRegenerationService<?>>() {}, ReportingRegenerationService.class);
		// Here the singleton scope sits on the interface binding only. Unlike the bindService
		// cases, the implementation class and a generic type literal are not bound to share that
		// instance.
		bind(ISessionMetaDataService.class).to(SessionMetaDataService.class).in(Singleton.class);
		bind(ISeasonDataService.class).to(SeasonDataService.class).in(Singleton.class);
	}

	/**
	 * raw is left untyped so a generic interface can be bound by its bare class object. That is
	 * where the raw and unchecked warnings come from.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private <I> void bindService(Class raw, TypeLiteral<I> generic, Class<? extends I> implementation)
	{
		// Scoping the implementation class itself makes both linked bindings below resolve to one
		// shared instance. If each link were scoped instead, each would hold its own instance.
		bind(implementation).in(Singleton.class);
		// The type literal lets constructors and fields that ask for IXxxService<?> be injected,
		// which a raw binding alone would not satisfy.
		bind(generic).to(implementation);
		bind(raw).to(implementation);
	}

	/**
	 * Builds the session factory once, at start: the schema update blocks its caller, so it must not first happen on an
	 * event loop thread serving a request
	 */
	static class SessionFactoryProvider implements Provider<Mutiny.SessionFactory>
	{
		/**
		 * This same Vert.x instance is passed to Hibernate Reactive in sessionFactory, so database
		 * work runs on the program's own event loops.
		 */
		@Inject
		private Vertx vertx;

		@Override
		public Mutiny.SessionFactory get()
		{
			// Every call builds a brand new factory and runs the schema update again. Only the
			// eager singleton binding keeps this to one call.
			return sessionFactory(vertx);
		}
	}

	static Mutiny.SessionFactory sessionFactory(Vertx vertx)
	{
		String host = GlobalProperties.getSystemPropertyOrEnvironment("DB_HOST", "localhost");
		String port = GlobalProperties.getSystemPropertyOrEnvironment("DB_PORT", "5432");
		String name = GlobalProperties.getSystemPropertyOrEnvironment("DB_NAME", "uweassist");
		// HBM2DDL_AUTO "update" adds missing tables and columns from the entities but does not
		// drop existing ones. The snake-case strategy maps a field such as packshedId to the
		// column packshed_id and packingSessionId to packing_session_id.
		Configuration configuration = new Configuration().addAnnotatedClasses(ENTITIES)
		                                                 .setProperty(AvailableSettings.JAKARTA_JDBC_URL, "jdbc:postgresql://" + host + ":" + port + "/" + name)
		                                                 .setProperty(AvailableSettings.JAKARTA_JDBC_USER, GlobalProperties.getSystemPropertyOrEnvironment("DB_USER", "postgres"))
		                                                 .setProperty(AvailableSettings.JAKARTA_JDBC_PASSWORD, GlobalProperties.getSystemPropertyOrEnvironment("DB_PASSWORD", "postgres"))
		                                                 .setProperty(AvailableSettings.HBM2DDL_AUTO, "update")
		                                                 .setProperty(AvailableSettings.PHYSICAL_NAMING_STRATEGY, PhysicalNamingStrategySnakeCaseImpl.class);
		// ReactiveServiceRegistryBuilder supplies the reactive connection services. It is fed the
		// configuration's own properties so that the URL and credentials set above reach it, and
		// the VertxInstance service points Hibernate at the injected Vert.x rather than one of its
		// own.
		StandardServiceRegistry registry = new ReactiveServiceRegistryBuilder().applySettings(configuration.getProperties())
		                                                                       .addService(VertxInstance.class, () -> vertx)
		                                                                       .build();
		log.info("Opening database {} on {}:{}", name, host, port);
		// unwrap exposes the Mutiny API of the built factory, which is the type bound in
		// configure.
		return configuration.buildSessionFactory(registry)
		                    .unwrap(Mutiny.SessionFactory.class);
	}
}
