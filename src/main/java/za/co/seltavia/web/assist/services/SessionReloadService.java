/*
 * Sends session maintenance commands to the server and reports each outcome on one shared event
 * stream. Every command trims the id and returns without a request when the id is empty or a
 * required argument is missing. Otherwise it POSTs an empty body to a path under
 * /rest/sessions/{id} and emits {sessionId, status}, with 'ok' on success or 'error' on failure.
 * The response body is discarded, so callers learn only whether the call succeeded and must fetch
 * fresh data themselves. Nothing tracks calls in flight, so two quick calls send two requests and
 * produce two events.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

/**
 * The Java class is empty; the members of the generated class come from the NgFields and NgMethods
 * blocks. Every command method has the same shape and differs only in its URL and in which
 * arguments must be non-empty.
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences({
        // Only HttpClient, inject and Subject are referenced. changed() declares no Observable
        // return type, so that type is left to inference, and any filtering by session is left to
        // subscribers.
        @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
        @NgImportReference(value = "inject", reference = "@angular/core"),
        @NgImportReference(value = "Subject", reference = "rxjs"),
})
@NgFields({
        // http is resolved per instance through inject(), which Angular allows only in an
        // injection context such as construction. _changed$ is static, so events from every
        // instance reach every subscriber. A plain Subject keeps no last value, so a subscriber
        // sees only calls that settle after it subscribes. Events carry the id passed in, so
        // createFinalizedSession reports under the source id.
        @NgField("private http = inject(HttpClient);"),
        @NgField("private static _changed$ = new Subject<{sessionId: string, status: 'ok' | 'error'}>();"),
})
@NgMethods({
        // asObservable hides next, so only the command methods below publish. Ids are trimmed and
        // URL-encoded: an id of ' 42 ' posts to /rest/sessions/42/reload and emits sessionId '42'.
        // The log-reprocessing methods add the date as an encoded query parameter and skip the
        // request when it is empty or missing. createFinalizedSession needs all five arguments
        // non-empty and builds its query with URLSearchParams, which encodes a name such as 'A B'
        // as 'A+B'. Each try/catch guards only the synchronous setup; HTTP failures reach the
        // error callback.
        @NgMethod("public changed() { return (SessionReloadService as any)._changed$.asObservable(); }"),
        @NgMethod("""
/** Calls backend to clear and regenerate reporting values for a session. */
public reload(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const url = `/rest/sessions/${encodeURIComponent(sid)}/reload`;
        this.http.post<any>(url, {}).subscribe({
            next: (_r:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'ok'}); },
            error: (_e:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'error'}); }
        });
    } catch { /* no-op */ }
}
"""),
        @NgMethod("""
/** Calls backend to regenerate only barcode-derived values for a session. */
public reloadBarcodes(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const url = `/rest/sessions/${encodeURIComponent(sid)}/reload/barcodes`;
        this.http.post<any>(url, {}).subscribe({
            next: (_r:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'ok'}); },
            error: (_e:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'error'}); }
        });
    } catch { /* no-op */ }
}
"""),
        @NgMethod("""
/** Calls backend to regenerate only scale-derived values for a session. */
public reloadScales(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const url = `/rest/sessions/${encodeURIComponent(sid)}/reload/scales`;
        this.http.post<any>(url, {}).subscribe({
            next: (_r:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'ok'}); },
            error: (_e:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'error'}); }
        });
    } catch { /* no-op */ }
}
"""),
        @NgMethod("""
/** Calls backend to regenerate using summary mode (one PMU per station/pack instruction) for a session. */
public reloadSummary(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const url = `/rest/sessions/${encodeURIComponent(sid)}/reload/summary`;
        this.http.post<any>(url, {}).subscribe({
            next: (_r:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'ok'}); },
            error: (_e:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'error'}); }
        });
    } catch { /* no-op */ }
}
"""),
        @NgMethod("""
/** Reprocess cerial logs for a specific session and date. */
public reprocessLogs(sessionId?: any, date?: string): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid || !date) return;
        const url = `/rest/sessions/${encodeURIComponent(sid)}/reprocess/logs?date=${encodeURIComponent(date)}`;
        this.http.post<any>(url, {}).subscribe({
            next: (_r:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'ok'}); },
            error: (_e:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'error'}); }
        });
    } catch { /* no-op */ }
}
"""),
        @NgMethod("""
/** Reprocess server COM port logs (RPI + XST) for a specific session and date. */
public reprocessServerLogs(sessionId?: any, date?: string): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid || !date) return;
        const url = `/rest/sessions/${encodeURIComponent(sid)}/reprocess/server-logs?date=${encodeURIComponent(date)}`;
        this.http.post<any>(url, {}).subscribe({
            next: (_r:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'ok'}); },
            error: (_e:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'error'}); }
        });
    } catch { /* no-op */ }
}
"""),
        @NgMethod("""
/** Reprocess BOTH barcode and scale logs for a specific session and date (shared setup, done once). */
public reprocessAllLogs(sessionId?: any, date?: string): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid || !date) return;
        const url = `/rest/sessions/${encodeURIComponent(sid)}/reprocess/all-logs?date=${encodeURIComponent(date)}`;
        this.http.post<any>(url, {}).subscribe({
            next: (_r:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'ok'}); },
            error: (_e:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'error'}); }
        });
    } catch { /* no-op */ }
}
"""),
        @NgMethod("""
/** Create a new finalized session by cloning from a source session with specified dates. */
public createFinalizedSession(sourceId?: any, name?: string, planDate?: string, startDate?: string, endDate?: string): void {
    try {
        const sid = (sourceId ?? '').toString().trim();
        if (!sid || !name || !planDate || !startDate || !endDate) return;
        const params = new URLSearchParams({name, planDate, startDate, endDate});
        const url = `/rest/sessions/${encodeURIComponent(sid)}/create-finalized?${params.toString()}`;
        this.http.post<any>(url, {}).subscribe({
            next: (_r:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'ok'}); },
            error: (_e:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'error'}); }
        });
    } catch { /* no-op */ }
}
"""),
        @NgMethod("""
/** Refreshes session metadata by reloading results from live session data. */
public refreshMetadata(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const url = `/rest/sessions/${encodeURIComponent(sid)}/refresh-metadata`;
        this.http.post<any>(url, {}).subscribe({
            next: (_r:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'ok'}); },
            error: (_e:any) => { (SessionReloadService as any)._changed$.next({sessionId: sid, status: 'error'}); }
        });
    } catch { /* no-op */ }
}
"""),
})
public class SessionReloadService implements INgDataType<SessionReloadService> {
}
