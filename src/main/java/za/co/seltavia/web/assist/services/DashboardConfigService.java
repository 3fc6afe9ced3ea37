/*
 * Generates a client-side class that fetches dashboard configuration from /rest/dashboard-config
 * and caches it per monitor and slide in static signal maps shared by all instances. _makeKey
 * turns the pair into 'monitor|slide', trimming each value and using '' for null or undefined;
 * omitting both therefore gives the key '|' for the global default. refresh builds its query from
 * the same values and marks the key as loading. On a reply it stores the config (a non-object
 * reply becomes {}) and clears the loading flag; on an error it only clears the flag. loadIfAbsent
 * calls refresh only when the key has no truthy cache entry.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

/**
 * Each update copies the current map with Object.assign and sets the copy, so the signal receives
 * a new reference; setting the same mutated object would not count as a change under the default
 * equality. For example, refresh('  M2 ', 3) uses the key 'M2|3' and the URL
 * /rest/dashboard-config?monitor=M2&slide=3. A monitor or slide made only of spaces adds no query
 * parameter and becomes '' in the key, so the key and the URL stay consistent.
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences({
    // Callbacks for different keys do not overwrite each other, because each one re-reads the
    // latest map before copying it. Because getConfig and loadIfAbsent test truthiness, an empty
    // {} stored for a non-object reply still counts as loaded, and no further fetch happens for
    // that key.
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core"),
    @NgImportReference(value = "signal", reference = "@angular/core")
})
@NgField("""
    // Cache dashboard-config by a composite key of monitor|slide
    private static _configs$ = signal<{[k:string]: any}>({});
    private static _loading$ = signal<{[k:string]: boolean}>({});
    private http = inject(HttpClient);

    private static _makeKey(monitor?: any, slide?: any): string {
        const m = (monitor === null || monitor === undefined) ? '' : (monitor + '').trim();
        const s = (slide === null || slide === undefined || slide === '') ? '' : (slide + '').trim?.() ?? (slide + '');
        return m + '|' + s;
    }
    """)
@NgMethod("""
    /** Returns cached dashboard-config for the given monitor/slide (or null if not loaded). */
    public getConfig(monitor?: any, slide?: any): any {
        const key = (DashboardConfigService as any)._makeKey(monitor, slide);
        const map = DashboardConfigService._configs$();
        return (map && map[key]) ? map[key] : null;
    }

    /** Returns loading state for the given monitor/slide key. */
    public isLoading(monitor?: any, slide?: any): boolean {
        const key = (DashboardConfigService as any)._makeKey(monitor, slide);
        const m = DashboardConfigService._loading$();
        return !!(m && m[key]);
    }

    /** Force-refresh dashboard-config for the monitor/slide combination (or global default if omitted). */
    public refresh(monitor?: any, slide?: any): void {
        try {
            const key = (DashboardConfigService as any)._makeKey(monitor, slide);
            const q: string[] = [];
            if (monitor !== null && monitor !== undefined && (monitor + '').trim() !== '') {
                q.push(`monitor=${encodeURIComponent((monitor + '').trim())}`);
            }
            if (slide !== null && slide !== undefined && (slide + '').trim?.() !== '') {
                q.push(`slide=${encodeURIComponent((slide + '').trim?.() ?? (slide + ''))}`);
            }
            const url = q.length ? `/rest/dashboard-config?${q.join('&')}` : '/rest/dashboard-config';
            const loading = Object.assign({}, DashboardConfigService._loading$());
            loading[key] = true;
            DashboardConfigService._loading$.set(loading);
            this.http.get<any>(url).subscribe({
                next: (cfg:any) => {
                    const map = Object.assign({}, DashboardConfigService._configs$());
                    map[key] = (cfg && typeof cfg === 'object') ? cfg : {};
                    DashboardConfigService._configs$.set(map);
                    const ld = Object.assign({}, DashboardConfigService._loading$());
                    ld[key] = false;
                    DashboardConfigService._loading$.set(ld);
                },
                error: (_e:any) => {
                    const ld = Object.assign({}, DashboardConfigService._loading$());
                    ld[key] = false;
                    DashboardConfigService._loading$.set(ld);
                }
            });
        } catch (_e) { /* no-op */ }
    }

    /** Triggers a load only if not present in cache. */
    public loadIfAbsent(monitor?: any, slide?: any): void {
        try {
            const key = (DashboardConfigService as any)._makeKey(monitor, slide);
            const map = DashboardConfigService._configs$();
            if (!map || !map[key]) {
                this.refresh(monitor, slide);
            }
        } catch { /* no-op */ }
    }
    """)
public class DashboardConfigService implements INgDataType<DashboardConfigService> {
}
