/*
 * Caches session rows fetched from /rest/session-rows in static Angular signals that every
 * instance shares, keyed by the trimmed session id and station bounds, so " 42 ", 3, null becomes
 * "42|3|". refresh marks the key as loading and, on success, stores the rows, records both hashes
 * and emits an event whose changed flag compares them with the previous hashes; on error it only
 * clears loading. loadIfAbsent fetches only when the key has no entry, and both paths then call
 * _ensurePollingState. That method reads /rest/session-info and starts one 5000 ms interval per
 * key calling refresh while the status contains "started", and stops it once the route leaves
 * /session or /monitor or the lines flag is set.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

/**
 * Central cache for `/rest/session-rows` responses keyed by sessionId + start station + end station.
 *
 * Key format: `${sessionId}|${startStation}|${endStation}` where start/end may be blank string for open ends.
 *
 * Exposes:
 * - getRows(sessionId, start, end): returns current cached rows or null
 * - isLoading(sessionId, start, end): loading state
 * - refresh(sessionId, start, end): force-refresh from the server
 * - loadIfAbsent(sessionId, start, end): fetch only if not present
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences({
        // Each reference names a symbol that the TypeScript in the annotations below uses without
        // declaring an import of its own. HttpClient and inject supply the http field, signal
        // backs the rows and loading maps, Subject and Observable carry the change events, and
        // filter narrows those events to one session in changesFor. Dropping an entry leaves that
        // text pointing at an undeclared name, and any new symbol used in the TypeScript needs a
        // matching entry here.
        @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
        @NgImportReference(value = "inject", reference = "@angular/core"),
        @NgImportReference(value = "signal", reference = "@angular/core"),
        @NgImportReference(value = "Subject", reference = "rxjs"),
        @NgImportReference(value = "Observable", reference = "rxjs"),
        @NgImportReference(value = "filter", reference = "rxjs/operators")
})
@NgField("""
// Cache session rows by key: sessionId|startStation|endStation
private static _rows$ = signal<{[k:string]: any[]}>({});
private static _loading$ = signal<{[k:string]: boolean}>({});
// Track polling intervals per key
private static _pollHandles: {[k:string]: any} = {};
// Lightweight change detection caches to avoid notifying consumers when data didn't change
private static _hashSig: {[k:string]: string} = {};
private static _hashDeep: {[k:string]: string} = {};
// Multicast changes so all interested UI parts can react
private static _changed$ = new Subject<{key: string, sessionId: string, startStation: any, endStation: any, rows: any[]}>();
private http = inject(HttpClient);

private static _makeKey(sessionId?: any, startStation?: any, endStation?: any): string {
    const sid = (sessionId === null || sessionId === undefined) ? '' : (sessionId + '').trim();
    const s = (startStation === null || startStation === undefined || startStation === '') ? '' : (startStation + '').trim?.() ?? (startStation + '');
    const e = (endStation === null || endStation === undefined || endStation === '') ? '' : (endStation + '').trim?.() ?? (endStation + '');
    return `${sid}|${s}|${e}`;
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
/** Computes a lightweight signature for quick change checks. */
private _computeSig(rows: any[]): string {
    try {
        if (!Array.isArray(rows)) return '0|0|0|0';
        let n = rows.length;
        let sum = 0;
        let sn = 0;
        let sumCount = 0;
        for (const r of rows) {
            const w = Number((r?.weight ?? r?.totalWeight ?? r?.totalScannedWeight ?? r?.ekwEquivalent ?? r?.ekwCount ?? r?.value ?? 0));
            if (isFinite(w)) sum += w;
            const st = Number((r?.stationNumber ?? r?.station ?? 0));
            if (isFinite(st)) sn += st;
            const c = Number((r?.count ?? r?.units ?? 0));
            if (isFinite(c)) sumCount += c;
        }
        return `${n}|${sum.toFixed(3)}|${sn}|${sumCount}`;
    } catch { return 'e'; }
}

/** Computes a stable deep hash of normalized rows (order-insensitive). */
private _computeDeep(rows: any[]): string {
    try {
        if (!Array.isArray(rows)) return '[]';
        const norm = rows.map((r: any) => ({
            id: (r?.id ?? r?.rowId ?? r?.stationId ?? r?.stationNumber ?? null),
            type: (r?.type ?? r?.rowType ?? r?.status ?? r?.sessionStatus ?? null),
            w: (r?.weight ?? r?.totalWeight ?? r?.totalScannedWeight ?? r?.ekwEquivalent ?? r?.ekwCount ?? 0),
            sn: (r?.stationNumber ?? r?.station ?? null),
            ts: (r?.timestamp ?? r?.time ?? r?.date ?? r?.datetime ?? r?.updatedAt ?? r?.lastUpdated ?? null),
            cnt: (r?.count ?? r?.units ?? 0),
            bx: (r?.boxes ?? 0),
            pal: (r?.pallets ?? 0),
            tek: (r?.targetEkw ?? 0),
            eph: (r?.ekwPerHour ?? 0),
            bc: (r?.bonusCents ?? 0),
            wst: (r?.wasteKg ?? r?.waste ?? 0),
            pi: (r?.packInstructionName ?? r?.packInstruction ?? null),
            sf: (r?.staffName ?? r?.staff ?? null),
            ln: (r?.lineName ?? r?.line ?? null)
        }));
        // Order-insensitive: sort by JSON string of each entry
        const strs = norm.map(o => JSON.stringify(o));
        strs.sort();
        return JSON.stringify(strs);
    } catch { return 'E'; }
}

/** Returns cached rows for the given session + station range (or null if not loaded). */
public getRows(sessionId?: any, startStation?: any, endStation?: any): any[] | null {
    const key = (SessionRowsService as any)._makeKey(sessionId, startStation, endStation);
    const map = SessionRowsService._rows$();
    return (map && map[key]) ? map[key] : null;
}

/** Returns loading state for the given key. */
public isLoading(sessionId?: any, startStation?: any, endStation?: any): boolean {
    const key = (SessionRowsService as any)._makeKey(sessionId, startStation, endStation);
    const m = SessionRowsService._loading$();
    return !!(m && m[key]);
}

/** Observable stream of all session-rows change events. */
public changed(): Observable<{key: string, sessionId: string, startStation: any, endStation: any, rows: any[]}> {
    return (SessionRowsService as any)._changed$.asObservable();
}

/** Observable stream of changes for a specific sessionId (regardless of station range). */
public changesFor(sessionId?: any): Observable<any> {
    const sid = (sessionId ?? '').toString().trim();
    return (SessionRowsService as any)._changed$.asObservable().pipe(
        filter((e: any) => !!sid && e?.sessionId === sid)
    );
}

/** Force refresh of rows for a given session + range, and (re)assess auto-refresh status. */
public refresh(sessionId?: any, startStation?: any, endStation?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        // Do not run on Session Lines tab
        if ((SessionRowsService as any)._isLinesActive()) { this.stopAuto(sid, startStation, endStation); return; }
        const key = (SessionRowsService as any)._makeKey(sid, startStation, endStation);
        const q: string[] = [ `sessionId=${encodeURIComponent(sid)}` ];
        if (startStation !== null && startStation !== undefined && (startStation + '').trim() !== '') {
            q.push(`startStation=${encodeURIComponent((startStation + '').trim())}`);
        }
        if (endStation !== null && endStation !== undefined && (endStation + '').trim() !== '') {
            q.push(`endStation=${encodeURIComponent((endStation + '').trim())}`);
        }
        const url = `/rest/session-rows?${q.join('&')}`;
        const loading = Object.assign({}, SessionRowsService._loading$());
        loading[key] = true;
        SessionRowsService._loading$.set(loading);
        this.http.get<any[]>(url).subscribe({
            next: (rows:any[]) => {
                const incoming = Array.isArray(rows) ? rows : [];
                const sigNew = (this as any)._computeSig(incoming);
                const sigOld = SessionRowsService._hashSig[key] || '';
                const deepNew = (this as any)._computeDeep(incoming);
                const deepOld = SessionRowsService._hashDeep[key] || '';
                const changed = sigNew !== sigOld || deepNew !== deepOld;

                // Always update the cache and hashes
                SessionRowsService._hashSig[key] = sigNew;
                SessionRowsService._hashDeep[key] = deepNew;
                const map = Object.assign({}, SessionRowsService._rows$());
                map[key] = incoming;
                SessionRowsService._rows$.set(map);

                // Always emit change event so UI can refresh - let UI decide if re-render needed
                (SessionRowsService as any)._changed$.next({key, sessionId: sid, startStation, endStation, rows: incoming, changed});

                const ld = Object.assign({}, SessionRowsService._loading$());
                ld[key] = false;
                SessionRowsService._loading$.set(ld);
            },
            error: (_e:any) => {
                const ld = Object.assign({}, SessionRowsService._loading$());
                ld[key] = false;
                SessionRowsService._loading$.set(ld);
            }
        });
        // Always re-check session-info to decide polling
        this._ensurePollingState(sid, startStation, endStation);
    } catch (_e) { /* no-op */ }
}

/** Load once if absent; then also evaluate auto-refresh based on session-info. */
public loadIfAbsent(sessionId?: any, startStation?: any, endStation?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        // Do not load while Session Lines tab is active
        if ((SessionRowsService as any)._isLinesActive()) { this.stopAuto(sid, startStation, endStation); return; }
        const key = (SessionRowsService as any)._makeKey(sid, startStation, endStation);
        const map = SessionRowsService._rows$();
        if (!map || !map[key]) {
            this.refresh(sid, startStation, endStation);
        } else {
            // Data exists; still ensure polling state is correct
            this._ensurePollingState(sid, startStation, endStation);
        }
    } catch { /* no-op */ }
}

/** Stops auto-refresh polling for a key (if running). */
public stopAuto(sessionId?: any, startStation?: any, endStation?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const key = (SessionRowsService as any)._makeKey(sid, startStation, endStation);
        const h = SessionRowsService._pollHandles[key];
        if (h) {
            try { clearInterval(h); } catch {}
            delete SessionRowsService._pollHandles[key];
        }
    } catch { /* no-op */ }
}

/** Internal: checks session-info and manages 1.5s polling when status === 'Started'. */
private _ensurePollingState(sessionId?: any, startStation?: any, endStation?: any): void {
    try {
        const sid = (sessionId ?? '').toString().trim();
        if (!sid) return;
        const key = (SessionRowsService as any)._makeKey(sid, startStation, endStation);
        // If not on an allowed route, ensure any existing polling is stopped and exit
        if ((SessionRowsService as any)._isLinesActive() || !(SessionRowsService as any)._isOnAllowedRoute()) {
            const ex = SessionRowsService._pollHandles[key];
            if (ex) { try { clearInterval(ex); } catch {} delete SessionRowsService._pollHandles[key]; }
            return;
        }
        const url = `/rest/session-info?sessionId=${encodeURIComponent(sid)}`;
        this.http.get<any>(url).subscribe({
            next: (info:any) => {
                const status = ((info?.status ?? info?.sessionStatus ?? '') + '').toString().toLowerCase();
                const isStarted = status === 'started' || status === 'packingsessionstarted' || status.includes('started');
                const existing = SessionRowsService._pollHandles[key];
                if (isStarted) {
                    if (!existing) {
                        SessionRowsService._pollHandles[key] = (window as any).setInterval(() => {
                            try {
                                // If user navigated away, stop polling immediately
                                if (!(SessionRowsService as any)._isOnAllowedRoute()) {
                                    const h = SessionRowsService._pollHandles[key];
                                    if (h) { try { clearInterval(h); } catch {} delete SessionRowsService._pollHandles[key]; }
                                    return;
                                }
                                // Directly refresh; run inside Angular as before
                                this.refresh(sid, startStation, endStation);
                            } catch { /* noop */ }
                        }, 5000);
                    }
                } else {
                    if (existing) {
                        try { clearInterval(existing); } catch {}
                        delete SessionRowsService._pollHandles[key];
                    }
                }
            },
            error: (_e:any) => { /* leave polling as-is on info error */ }
        });
    } catch { /* no-op */ }
}
""")
public class SessionRowsService implements INgDataType<SessionRowsService> {
}
