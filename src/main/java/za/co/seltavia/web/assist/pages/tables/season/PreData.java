/*
 * Pairs the resolved dashboard config with the packing session, and either one may be null.
 */
package za.co.seltavia.web.assist.pages.tables.season;

import za.co.uweassist.client.dashboards.DashboardConfig;
import za.co.uweassist.client.session.PackingSession;

	class PreData { DashboardConfig cfg; PackingSession<?> session; PreData(DashboardConfig cfg, PackingSession<?> session){this.cfg=cfg;this.session=session;} }
