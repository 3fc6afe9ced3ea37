/*
 * Defines the root Angular component that hosts the main page and a toast container at full size.
 * Its annotations emit TypeScript imports and constructor statements that register the AG Grid
 * community and enterprise modules, register en-ZA locale data and set the AG Grid license key
 * from a window global when one is present. LOCALE_ID is provided as en-ZA both on the component
 * and in the bootstrap providers, and providers() adds the locale data as well.
 */
package za.co.seltavia.web.assist;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.boot.NgBootImportProvider;
import com.jwebmp.core.base.angular.client.annotations.boot.NgBootImportReference;
import com.jwebmp.core.base.angular.client.annotations.boot.NgBootImportReferences;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBody;
import com.jwebmp.core.base.angular.client.annotations.constructors.NgConstructorBodys;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportProvider;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.modules.services.angular.AngularRoutingModule;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.webawesome.components.toast.WaToastContainer;

import java.util.List;

import za.co.seltavia.web.assist.pages.MainPage;
import za.co.seltavia.web.assist.providers.app.AppProvider;

@NgComponent(value = "uwe-assist-app")
@NgComponentReference(value = AppProvider.class)
@NgImportReferences({
        @NgImportReference(value = "ModuleRegistry", reference = "ag-grid-community"),
        @NgImportReference(value = "AllCommunityModule", reference = "ag-grid-community"),
        @NgImportReference(value = "AllEnterpriseModule", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "LicenseManager", reference = "ag-grid-enterprise"),
        @NgImportReference(value = "localeEnZa", reference = "@angular/common/locales/en-ZA",direct = true, wrapValueInBraces = false),
        @NgImportReference(value = "registerLocaleData ", reference = "@angular/common")
})
@NgConstructorBodys({
        // The three bodies run in listed order: community modules, locale data, then enterprise
        // modules. When the window global is absent no license key is set, and a failing
        // setLicenseKey is only logged to the console.
        @NgConstructorBody(value = """
                ModuleRegistry.registerModules([ AllCommunityModule ]);
                """),
        @NgConstructorBody(value = "registerLocaleData(localeEnZa);"),
        @NgConstructorBody(value = "ModuleRegistry.registerModules([AllEnterpriseModule]); if ((window as any).AG_GRID_LICENSE_KEY) { try { LicenseManager.setLicenseKey((window as any).AG_GRID_LICENSE_KEY); } catch (e) { console.log(e) } }")
})
@NgBootImportReferences({
        @NgBootImportReference(value = "LOCALE_ID", reference = "@angular/core"),
        @NgBootImportReference(value = "localeEnZa", reference = "@angular/common/locales/en-ZA",direct = true)
})
@NgImportProvider(value = "{provide: LOCALE_ID, useValue: 'en-ZA'}")
@NgBootImportProvider(value = "    { provide: LOCALE_ID, useValue: 'en-ZA' }  ")
public class UweAssistBoot
        extends DivSimple<UweAssistBoot>
        implements INgComponent<UweAssistBoot>
{
    public UweAssistBoot()
    {
        addStyle("height:100%");
        addStyle("width:100%");
        // Children render in add order, so the toast container follows the main page in the host.
        add(new MainPage());
        add(new WaToastContainer());
        AngularRoutingModule.getOptions();
    }

    // The host binding object sets width and height to 100%, the same values as the inline styles
    // added in the constructor.
    public List<String> host()
    {
        return List.of("""
                {
                    '[style.width]': '"100%"',
                    '[style.height]': '"100%"',
                  }
                """);
    }

    @Override
    public List<String> providers()
    {
        // The list from the default providers() is changed in place, so it must be mutable; an
        // immutable list would make add throw UnsupportedOperationException.
        List<String> p = INgComponent.super.providers();
        p.add("provideLocaleData(localeEnZa, 'en-ZA')");
        return p;
    }
}
