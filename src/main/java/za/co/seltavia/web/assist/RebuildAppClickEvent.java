package za.co.seltavia.web.assist;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.AppUtils;
import com.jwebmp.core.base.angular.implementations.AngularTSPostStartup;

import io.smallrye.mutiny.Uni;

import java.io.File;

import lombok.extern.log4j.Log4j2;

import za.co.seltavia.web.assist.events.abstractions.DefaultClick;

/**
 * The farms management "Rebuild application" button. No client application is compiled by this
 * program (BootWebAssist turns AngularTSPostStartup.buildApp off): the pages are rendered from the
 * components on every request. A rebuild therefore only makes sure the application folder exists
 * and records who asked; the next page load shows the current build.
 */
@Log4j2
public class RebuildAppClickEvent extends DefaultClick<RebuildAppClickEvent>
{
	@Override
	public Uni<Void> onClick(AjaxCall<?> call, AjaxResponse<?> response)
	{
		// Chained after the base click, so the farm and shed ids are read first.
		return super.onClick(call, response)
		            .invoke(() -> {
			            File appPath = AppUtils.getAppPath(UweAssistApplication.class);
			            log.info("Application rebuild requested (farm {}, shed {}); client build {}, pages render on each request from {}",
			                     farmId, shedId, AngularTSPostStartup.buildApp ? "on" : "off", appPath);
		            });
	}
}
