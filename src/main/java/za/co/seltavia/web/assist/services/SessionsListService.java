/*
 * Caches the session list returned by /rest/sessions/list in static signals shared by all
 * instances, and broadcasts each result through a Subject. refresh sets the in-flight and loading
 * flags, stores the response and emits it. loadIfEmpty calls refresh only when nothing has been
 * stored and no request is pending. Readers use getSessions, isLoading or changed.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

/**
 * The response may be a bare array, or an object whose sessions field is an array, in which case
 * that field is taken. The _inflight flag makes refresh a no-op while a request is pending, and it
 * is cleared on both success and error. On error the cached list is kept and re-emitted, or [] if
 * there is none, so subscribers get an event either way.
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences({
    // An empty list response stores [], which is not null, so loadIfEmpty will not fetch again
    // after it and only an explicit refresh does. getSessions returns null until the first
    // response is stored.
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core"),
    @NgImportReference(value = "signal", reference = "@angular/core"),
    @NgImportReference(value = "Subject", reference = "rxjs"),
    @NgImportReference(value = "Observable", reference = "rxjs")
})
@NgField("""
                private static _sessions$ = signal<any[] | null>(null);
                private static _loading = signal<boolean>(false);
                /** True while an HTTP request is in-flight — prevents duplicate calls. */
                private static _inflight = false;
                // Multicast notifier so all UI components (tables, selectors) get updates consistently
                private static _changed$ = new Subject<any[]>();
                private http = inject(HttpClient);
                """)
@NgMethod("""
                    public getSessions() : any {
                        return SessionsListService._sessions$();
                    }

                    public isLoading() : boolean {
                        return SessionsListService._loading();
                    }

                    /** Observable stream of session list changes. */
                    public changed(): Observable<any[]> {
                        return (SessionsListService as any)._changed$.asObservable();
                    }

                    public refresh() : void {
                        // Guard: skip if a request is already in-flight
                        if (SessionsListService._inflight) return;
                        SessionsListService._inflight = true;
                        const url = '/rest/sessions/list';
                        SessionsListService._loading.set(true);
                        this.http.get<any[]>(url).subscribe({
                            next: (data:any[]) => {
                                SessionsListService._inflight = false;
                                const rows = Array.isArray((data as any)?.sessions) ? (data as any).sessions : data;
                                SessionsListService._sessions$.set(rows);
                                try { (SessionsListService as any)._changed$.next(rows || []); } catch {}
                                SessionsListService._loading.set(false);
                            },
                            error: (_e:any) => {
                                SessionsListService._inflight = false;
                                SessionsListService._loading.set(false);
                                try { (SessionsListService as any)._changed$.next(SessionsListService._sessions$() || []); } catch {}
                            }
                        });
                    }

                    public loadIfEmpty() : void {
                        if (!SessionsListService._sessions$() && !SessionsListService._inflight) {
                            this.refresh();
                        }
                    }
                    """)
public class SessionsListService implements INgDataType<SessionsListService>
{
}
