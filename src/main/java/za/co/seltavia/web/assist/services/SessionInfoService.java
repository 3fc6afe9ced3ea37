/*
 * Keeps a client-side cache of per-session info fetched from /rest/session-info and publishes
 * updates to UI code. All state is static, so every instance shares it: signal maps for cached
 * info and loading flags, a Subject of change events, and two hash maps that flag whether a fetch
 * really changed anything. loadIfAbsent calls refresh only when no entry is cached. refresh marks
 * the session as loading, does the GET, stores the payload, emits an event and clears the flag.
 * The set* methods edit a cached entry without a server round trip and emit at once, and they do
 * nothing for a session that is not cached yet.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

/**
 * The Java class has no members; the generated class is built from the TypeScript in the NgField
 * and NgMethod text blocks. In refresh, a successful response is always cached and always emitted
 * with an extra changed flag. That flag is true when either _computeSig or _computeDeep differs
 * from the value last stored for the id, so the first fetch always counts as changed. A failed GET
 * only clears the loading flag: earlier cached data and hashes stay, and no event is sent. refresh
 * and loadIfAbsent both return after stopAuto while globalThis.UWE_SESSION_LINES_ACTIVE is truthy.
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences({
        // Cache keys are the trimmed id string. getInfo and isLoading build the key with _makeKey,
        // which maps null or undefined to an empty key. The id-taking methods below return early
        // on an empty id, and changesFor with an empty id yields a stream that never emits.
        // _computeSig joins status, start time, names, the three step flags as 1/0 and eight
        // result numbers rounded by toFixed(2). For example, status 'Started', startEpochMs 1000,
        // name 'A' and no session give 'Started|1000|A|||000' followed by eight '0.00' parts.
        // _computeDeep stringifies a normalized object with a fixed key order, so it also covers
        // id, startDateIso and session.status.
        @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
        @NgImportReference(value = "inject", reference = "@angular/core"),
        @NgImportReference(value = "signal", reference = "@angular/core"),
        @NgImportReference(value = "Subject", reference = "rxjs"),
        @NgImportReference(value = "Observable", reference = "rxjs"),
        @NgImportReference(value = "filter", reference = "rxjs/operators")
})
@NgField("""
// Cache session-info by sessionId
private static _info$ = signal<{[k:string]: any}>({});
private static _loading$ = signal<{[k:string]: boolean}>({});
// Track polling intervals per sessionId (auto-refresh disabled; retained for cleanup only)
private static _pollHandles: {[k:string]: any} = {};
// Multicast changes so all interested UI parts can react
private static _changed$ = new Subject<{sessionId: string, info: any}>();
// Change detection caches to avoid notifying consumers when payload is effectively identical
private static _hashSig: {[k:string]: string} = {};
private static _hashDeep: {[k:string]: string} = {};
private http = inject(HttpClient);

private static _makeKey(sessionId?: any): string {
    return (sessionId === null || sessionId === undefined) ? '' : (sessionId + '').trim();
}

/** Returns true if current URL is on /session or /monitor (or their child routes). */
private static _isOnAllowedRoute(): boolean {
    try {
        const p = (globalThis as any)?.location?.pathname ?? '';
        if (!p) return false;
        return p === '/session' || p.startsWith('/session/') || p === '/monitor' || p.startsWith('/monitor/');
    } catch { return false; }
}

/** Returns true when the Session Lines tab/content is active. */
private static _isLinesActive(): boolean {
    try {
        return !!((globalThis as any)?.UWE_SESSION_LINES_ACTIVE);
    } catch { return false; }
}
""")
@NgMethod("""
/** Computes a lightweight signature for quick change checks on session-info. */
private _computeSig(info: any): string {
    try {
        const i = info || {};
        const flatStatus = ((i?.status ?? i?.sessionStatus ?? '') + '').trim();
        const startMs = Number(i?.startEpochMs ?? 0);
        const name = ('' + (i?.name ?? '')).trim();
        const s = i?.session || {};
        const reportName = ('' + (s?.reportName ?? '')).trim();
        const packingSessionName = ('' + (s?.packingSessionName ?? '')).trim();
        const steps = s?.steps || {};
        // Build a compact steps key using stringified 1/0 values without bitwise ops (TS-safe)
        const stepsKey = `${steps?.doneLines ? 1 : 0}${steps?.doneGroups ? 1 : 0}${steps?.donePackshed ? 1 : 0}`;
        const r = s?.results || {};
        const rKey = [
            Number(r?.weighedEkwCount||0).toFixed(2),
            Number(r?.scannedEkwCount||0).toFixed(2),
            Number(r?.totalWeighedWeight||0).toFixed(2),
            Number(r?.totalScannedWeight||0).toFixed(2),
            Number(r?.totalWasteWeight||0).toFixed(2),
            Number(r?.target||0).toFixed(2),
            Number(r?.weightPercentageScale||0).toFixed(2),
            Number(r?.weightPercentageBarcode||0).toFixed(2)
        ].join('|');
        return `${flatStatus}|${isFinite(startMs)?startMs:0}|${name}|${reportName}|${packingSessionName}|${stepsKey}|${rKey}`;
    } catch { return 'e'; }
}

/** Computes a stable deep hash of normalized session-info (order-insensitive where applicable). */
private _computeDeep(info: any): string {
    try {
        const i = info || {};
        const base = {
            id: (i?.id ?? ''),
            name: (i?.name ?? ''),
            startEpochMs: Number(i?.startEpochMs ?? 0) || 0,
            startDateIso: (i?.startDateIso ?? ''),
            status: ((i?.status ?? i?.sessionStatus ?? '') + '').trim(),
        };
        const s = i?.session || {};
        const steps = s?.steps || {};
        const results = s?.results || {};
        const norm = {
            ...base,
            session: {
                status: (s?.status ?? ''),
                reportName: (s?.reportName ?? ''),
                packingSessionName: (s?.packingSessionName ?? ''),
                steps: {
                    lines: !!steps?.doneLines,
                    groups: !!steps?.doneGroups,
                    shed: !!steps?.donePackshed,
                },
                results: {
                    weighedEkwCount: Number(results?.weighedEkwCount||0) || 0,
                    scannedEkwCount: Number(results?.scannedEkwCount||0) || 0,
                    target: Number(results?.target||0) || 0,
                    weightPercentageScale: Number(results?.weightPercentageScale||0) || 0,
                    weightPercentageBarcode: Number(results?.weightPercentageBarcode||0) || 0,
                    totalWeighedWeight: Number(results?.totalWeighedWeight||0) || 0,
                    totalScannedWeight: Number(results?.totalScannedWeight||0) || 0,
                    totalWasteWeight: Number(results?.totalWasteWeight||0) || 0,
                }
            }
        };
        return JSON.stringify(norm);
    } catch { return 'E'; }
}

/** Returns cached session-info for the given sessionId (or null if not loaded). */
public getInfo(sessionId?: any): any | null {
    const key = (SessionInfoService as any)._makeKey(sessionId);
    const map = SessionInfoService._info$();
    return (map && map[key]) ? map[key] : null;
}

/** Observable stream of all session-info change events. */
public changed(): Observable<{sessionId: string, info: any}> {
    return (SessionInfoService as any)._changed$.asObservable();
}

/** Observable stream of changes for a specific sessionId. */
public changesFor(sessionId?: any): Observable<any> {
    const sid = (sessionId ?? '').toString().trim();
    return (SessionInfoService as any)._changed$.asObservable().pipe(
        filter((e: any) => !!sid && e?.sessionId === sid)
    );
}

/** Returns loading state for the given sessionId. */
public isLoading(sessionId?: any): boolean {
    const key = (SessionInfoService as any)._makeKey(sessionId);
    const m = SessionInfoService._loading$();
    return !!(m && m[key]);
}

/** Force refresh of session-info for a given sessionId, and (re)assess auto-refresh status. */
public refresh(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        // Do not run while Session Lines tab is active
        if ((SessionInfoService as any)._isLinesActive()) { this.stopAuto(sid); return; }
        const url = `/rest/session-info?sessionId=${encodeURIComponent(sid)}`;
        const loading = Object.assign({}, SessionInfoService._loading$());
        loading[sid] = true;
        SessionInfoService._loading$.set(loading);
        this.http.get<any>(url).subscribe({
            next: (info:any) => {
                const incoming = info || {};
                const sigNew = (this as any)._computeSig(incoming);
                const sigOld = SessionInfoService._hashSig[sid] || '';
                const deepNew = (this as any)._computeDeep(incoming);
                const deepOld = SessionInfoService._hashDeep[sid] || '';
                const changed = sigNew !== sigOld || deepNew !== deepOld;

                // Always update the cache and hashes
                SessionInfoService._hashSig[sid] = sigNew;
                SessionInfoService._hashDeep[sid] = deepNew;
                const map = Object.assign({}, SessionInfoService._info$());
                map[sid] = incoming;
                SessionInfoService._info$.set(map);

                // Always emit change event so UI can refresh - let UI decide if re-render needed
                (SessionInfoService as any)._changed$.next({sessionId: sid, info: map[sid], changed});

                const ld = Object.assign({}, SessionInfoService._loading$());
                ld[sid] = false;
                SessionInfoService._loading$.set(ld);
            },
            error: (_e:any) => {
                const ld = Object.assign({}, SessionInfoService._loading$());
                ld[sid] = false;
                SessionInfoService._loading$.set(ld);
            }
        });
        // Auto-refresh disabled: do not (re)assess polling here
    } catch (_e) { /* no-op */ }
}

/** Load once if absent; then also evaluate auto-refresh based on the returned status. */
public loadIfAbsent(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        // Do not load while Session Lines tab is active
        if ((SessionInfoService as any)._isLinesActive()) { this.stopAuto(sid); return; }
        const map = SessionInfoService._info$();
        if (!map || !map[sid]) {
            this.refresh(sid);
        }
    } catch { /* no-op */ }
}

/** Stops auto-refresh polling for a session (if running). */
public stopAuto(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const h = SessionInfoService._pollHandles[sid];
        if (h) {
            try { clearInterval(h); } catch {}
            delete SessionInfoService._pollHandles[sid];
        }
    } catch { /* no-op */ }
}

/** Immediately sets donePackshed to true in the cached session info (for optimistic UI update). */
public setDonePackshed(sessionId?: any, value: boolean = true): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const map = Object.assign({}, SessionInfoService._info$());
        if (!map[sid]) return;
        const info = Object.assign({}, map[sid]);
        if (!info.session) info.session = {};
        if (!info.session.steps) info.session.steps = {};
        info.session.steps.donePackshed = value;
        map[sid] = info;
        SessionInfoService._info$.set(map);
        // Emit change so UI reacts immediately
        (SessionInfoService as any)._changed$.next({sessionId: sid, info});
    } catch { /* no-op */ }
}

/** Immediately sets doneLines to true in the cached session info (for optimistic UI update). */
public setDoneLines(sessionId?: any, value: boolean = true): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const map = Object.assign({}, SessionInfoService._info$());
        if (!map[sid]) return;
        const info = Object.assign({}, map[sid]);
        if (!info.session) info.session = {};
        if (!info.session.steps) info.session.steps = {};
        info.session.steps.doneLines = value;
        map[sid] = info;
        SessionInfoService._info$.set(map);
        // Emit change so UI reacts immediately
        (SessionInfoService as any)._changed$.next({sessionId: sid, info});
    } catch { /* no-op */ }
}

/** Immediately sets doneGroups to true in the cached session info (for optimistic UI update). */
public setDoneGroups(sessionId?: any, value: boolean = true): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const map = Object.assign({}, SessionInfoService._info$());
        if (!map[sid]) return;
        const info = Object.assign({}, map[sid]);
        if (!info.session) info.session = {};
        if (!info.session.steps) info.session.steps = {};
        info.session.steps.doneGroups = value;
        map[sid] = info;
        SessionInfoService._info$.set(map);
        // Emit change so UI reacts immediately
        (SessionInfoService as any)._changed$.next({sessionId: sid, info});
    } catch { /* no-op */ }
}

/** Immediately sets status to Started/PackingSessionStarted in the cached session info (for optimistic UI update). */
public setStatusStarted(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const map = Object.assign({}, SessionInfoService._info$());
        if (!map[sid]) return;
        const info = Object.assign({}, map[sid]);
        // Set root-level status
        info.status = 'Started';
        // Set nested session status
        info.session = Object.assign({}, info.session || {});
        info.session.status = 'PackingSessionStarted';
        map[sid] = info;
        SessionInfoService._info$.set(map);
        // Emit change so UI reacts immediately
        (SessionInfoService as any)._changed$.next({sessionId: sid, info});
    } catch { /* no-op */ }
}

/** Internal: auto-refresh is disabled. This method only ensures any existing polling is stopped. */
private _ensurePollingState(sessionId?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        if ((SessionInfoService as any)._isLinesActive() || !(SessionInfoService as any)._isOnAllowedRoute()) {
            const ex1 = SessionInfoService._pollHandles[sid];
            if (ex1) { try { clearInterval(ex1); } catch {} delete SessionInfoService._pollHandles[sid]; }
            return;
        }
        const ex = SessionInfoService._pollHandles[sid];
        if (ex) { try { clearInterval(ex); } catch {} delete SessionInfoService._pollHandles[sid]; }
        // Intentionally do nothing else
    } catch { /* no-op */ }
}
""")
public class SessionInfoService implements INgDataType<SessionInfoService> {
}
