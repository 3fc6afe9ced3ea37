/*
 * Server side of the app client service: getData answers each request with a new AppDataType,
 * wrapped in DynamicData, so the system ids and SHOW_* flags are read again on every call. The
 * annotations add Angular's ActivatedRoute and Router as constructor parameters of the generated
 * client service and import OnInit, filter and NavigationEnd for its code.
 */
package za.co.seltavia.web.assist.providers.app;

import com.jwebmp.core.base.ajax.AjaxCall;
import com.jwebmp.core.base.ajax.AjaxResponse;
import com.jwebmp.core.base.angular.client.DynamicData;
import com.jwebmp.core.base.angular.client.annotations.angular.NgDataService;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorParameter;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorParameters;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataService;

@NgDataService("appService")
@NgImportReferences(value = {
		@NgImportReference(reference = "@angular/core", value = "OnInit"),
		@NgImportReference(reference = "rxjs", value = "filter"),
		@NgImportReference(reference = "@angular/router", value = "ActivatedRoute"),
		@NgImportReference(reference = "@angular/router", value = "NavigationEnd"),
		@NgImportReference(reference = "@angular/router", value = "Router"),
})
@NgConstructorParameters(
		value = {
				@NgConstructorParameter("private route: ActivatedRoute"),
				@NgConstructorParameter("private router: Router"),
		})
public class AppService implements INgDataService<AppService>
	{
		/**
		 * {@inheritDoc}
		 */
		@Override
		public DynamicData getData(AjaxCall<?> call, AjaxResponse<?> response)
			{
				// A new instance on each call means changed environment variables or system
				// properties show up in the next response without a restart.
				return new DynamicData().addData(new AppDataType());
			}

		// Returns "root", so the client service is created once for the whole application.
		public String providedIn()
			{
				return "root";
			}
	}
