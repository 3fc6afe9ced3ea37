/*
 * Keeps a client-side cache of per-station session rows, keyed by session id plus an optional
 * start and end station, and keeps that cache fresh while a session runs. loadIfAbsent fetches
 * only when the key has no rows, while refresh always fetches. Both end by calling
 * _ensurePollingState, which asks the session-info endpoint whether the session is started, then
 * starts or clears a 5000 ms interval that calls refresh again. All caches, hashes, interval
 * handles and the change Subject are static, so every instance shares them. Readers use getRows
 * and isLoading, or subscribe to changed or changesFor.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

/**
 * _makeKey builds 'sid|start|end', turning a null, undefined or '' part into an empty string, so
 * ('42', 3, null) gives '42|3|' and callers must pass the same range to reach the same entry. In
 * refresh, the response replaces the key's rows, and the loading flag is cleared on both success
 * and error. The emitted event carries a changed flag that is true when either the _computeSig
 * summary or the sorted, order-insensitive _computeDeep JSON differs from the last one stored. For
 * example, one row {weight:2, ekwCount:1, count:3} gives the summary '1|2.000|1.000|3'. Signals
 * are always set with a fresh copied map.
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences({
    // Polling stops whenever the global UWE_SESSION_LINES_ACTIVE flag is truthy or the path is
    // outside /session, /monitor or /season/current and their child routes; each tick rechecks the
    // route before refreshing. Because every refresh calls _ensurePollingState, each tick also
    // requests session-info again. An existing handle keeps a second interval from being added. A
    // status whose lowercase form contains 'started' keeps the interval, any other status clears
    // it, and an info request error leaves it unchanged. changesFor with a blank id yields no
    // events, because its filter needs a non-empty id.
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core"),
    @NgImportReference(value = "signal", reference = "@angular/core"),
    @NgImportReference(value = "Subject", reference = "rxjs"),
    @NgImportReference(value = "Observable", reference = "rxjs"),
    @NgImportReference(value = "filter", reference = "rxjs/operators")
})
@NgField("""
                // Cache station-aggregated session rows by key: sessionId|startStation|endStation
                private static _rows$ = signal<{[k:string]: any[]}>({});
                private static _loading$ = signal<{[k:string]: boolean}>({});
                // Track polling intervals per key
                private static _pollHandles: {[k:string]: any} = {};
                // Change detection caches to avoid notifying consumers when data didn't change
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
                        return p === '/session' || p.startsWith('/session/') || p === '/monitor' || p.startsWith('/monitor/') || p === '/season/current' || p.startsWith('/season/current/');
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
                            if (!Array.isArray(rows)) return '0|0|0|0|0';
                            let n = rows.length;
                            let sumW = 0;
                            let sumEkw = 0;
                            let sumCount = 0;
                            for (const r of rows) {
                                const w = Number((r?.weight ?? r?.totalWeight ?? r?.totalScannedWeight ?? 0));
                                if (isFinite(w)) sumW += w;
                                const e = Number((r?.ekwEquivalent ?? r?.ekwCount ?? 0));
                                if (isFinite(e)) sumEkw += e;
                                const c = Number((r?.count ?? r?.units ?? 0));
                                if (isFinite(c)) sumCount += c;
                            }
                            return `${n}|${sumW.toFixed(3)}|${sumEkw.toFixed(3)}|${sumCount}`;
                        } catch { return 'e'; }
                    }

                    /** Computes a stable deep hash of normalized rows (order-insensitive). */
                    private _computeDeep(rows: any[]): string {
                        try {
                            if (!Array.isArray(rows)) return '[]';
                            const norm = rows.map((r: any) => ({
                                id: (r?.id ?? r?.rowId ?? r?.stationId ?? r?.stationNumber ?? null),
                                type: (r?.type ?? r?.rowType ?? r?.status ?? r?.sessionStatus ?? null),
                                w: (r?.weight ?? r?.totalWeight ?? r?.totalScannedWeight ?? 0),
                                ekw: (r?.ekwEquivalent ?? r?.ekwCount ?? 0),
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
                            const strs = norm.map(o => JSON.stringify(o));
                            strs.sort();
                            return JSON.stringify(strs);
                        } catch { return 'E'; }
                    }

                    /** Returns cached station-aggregated rows for the given session + station range (or null if not loaded). */
                    public getRows(sessionId?: any, startStation?: any, endStation?: any): any[] | null {
                        const key = (SessionRowsStationService as any)._makeKey(sessionId, startStation, endStation);
                        const map = SessionRowsStationService._rows$();
                        return (map && map[key]) ? map[key] : null;
                    }

                    /** Returns loading state for the given key. */
                    public isLoading(sessionId?: any, startStation?: any, endStation?: any): boolean {
                        const key = (SessionRowsStationService as any)._makeKey(sessionId, startStation, endStation);
                        const m = SessionRowsStationService._loading$();
                        return !!(m && m[key]);
                    }

                    /** Observable stream of all session-rows-station change events. */
                    public changed(): Observable<{key: string, sessionId: string, startStation: any, endStation: any, rows: any[]}> {
                        return (SessionRowsStationService as any)._changed$.asObservable();
                    }

                    /** Observable stream of changes for a specific sessionId (regardless of station range). */
                    public changesFor(sessionId?: any): Observable<any> {
                        const sid = (sessionId ?? '').toString().trim();
                        return (SessionRowsStationService as any)._changed$.asObservable().pipe(
                            filter((e: any) => !!sid && e?.sessionId === sid)
                        );
                    }

                    /** Force refresh of station-aggregated rows for a given session + range, and (re)assess auto-refresh status. */
                    public refresh(sessionId?: any, startStation?: any, endStation?: any): void {
                        try {
                            const sid = (sessionId ?? '').toString().trim();
                            if (!sid) return;
                            // Do not run on Session Lines tab
                            if ((SessionRowsStationService as any)._isLinesActive()) { this.stopAuto(sid, startStation, endStation); return; }
                            const key = (SessionRowsStationService as any)._makeKey(sid, startStation, endStation);
                            const q: string[] = [ `sessionId=${encodeURIComponent(sid)}` ];
                            if (startStation !== null && startStation !== undefined && (startStation + '').trim() !== '') {
                                q.push(`startStation=${encodeURIComponent((startStation + '').trim())}`);
                            }
                            if (endStation !== null && endStation !== undefined && (endStation + '').trim() !== '') {
                                q.push(`endStation=${encodeURIComponent((endStation + '').trim())}`);
                            }
                            const url = `/rest/session-rows-station?${q.join('&')}`;
                            const loading = Object.assign({}, SessionRowsStationService._loading$());
                            loading[key] = true;
                            SessionRowsStationService._loading$.set(loading);
                            this.http.get<any[]>(url).subscribe({
                                next: (rows:any[]) => {
                                    const incoming = Array.isArray(rows) ? rows : [];
                                    const sigNew = (this as any)._computeSig(incoming);
                                    const sigOld = SessionRowsStationService._hashSig[key] || '';
                                    const deepNew = (this as any)._computeDeep(incoming);
                                    const deepOld = SessionRowsStationService._hashDeep[key] || '';
                                    const changed = sigNew !== sigOld || deepNew !== deepOld;
                    
                                    // Always update the cache and hashes
                                    SessionRowsStationService._hashSig[key] = sigNew;
                                    SessionRowsStationService._hashDeep[key] = deepNew;
                                    const map = Object.assign({}, SessionRowsStationService._rows$());
                                    map[key] = incoming;
                                    SessionRowsStationService._rows$.set(map);
                    
                                    // Always emit change event so UI can refresh - let UI decide if re-render needed
                                    (SessionRowsStationService as any)._changed$.next({key, sessionId: sid, startStation, endStation, rows: incoming, changed});
                    
                                    const ld = Object.assign({}, SessionRowsStationService._loading$());
                                    ld[key] = false;
                                    SessionRowsStationService._loading$.set(ld);
                                },
                                error: (_e:any) => {
                                    const ld = Object.assign({}, SessionRowsStationService._loading$());
                                    ld[key] = false;
                                    SessionRowsStationService._loading$.set(ld);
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
                            if ((SessionRowsStationService as any)._isLinesActive()) { this.stopAuto(sid, startStation, endStation); return; }
                            const key = (SessionRowsStationService as any)._makeKey(sid, startStation, endStation);
                            const map = SessionRowsStationService._rows$();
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
                            const key = (SessionRowsStationService as any)._makeKey(sid, startStation, endStation);
                            const h = SessionRowsStationService._pollHandles[key];
                            if (h) {
                                try { clearInterval(h); } catch {}
                                delete SessionRowsStationService._pollHandles[key];
                            }
                        } catch { /* no-op */ }
                    }

                    /** Internal: checks session-info and manages 1.5s polling when status === 'Started'. */
                    private _ensurePollingState(sessionId?: any, startStation?: any, endStation?: any): void {
                        try {
                            const sid = (sessionId ?? '').toString().trim();
                            if (!sid) return;
                            const key = (SessionRowsStationService as any)._makeKey(sid, startStation, endStation);
                            // If not on an allowed route, ensure any existing polling is stopped and exit
                            if ((SessionRowsStationService as any)._isLinesActive() || !(SessionRowsStationService as any)._isOnAllowedRoute()) {
                                const ex = SessionRowsStationService._pollHandles[key];
                                if (ex) { try { clearInterval(ex); } catch {} delete SessionRowsStationService._pollHandles[key]; }
                                return;
                            }
                            const url = `/rest/session-info?sessionId=${encodeURIComponent(sid)}`;
                            this.http.get<any>(url).subscribe({
                                next: (info:any) => {
                                    const status = ((info?.status ?? info?.sessionStatus ?? '') + '').toString().toLowerCase();
                                    const isStarted = status === 'started' || status === 'packingsessionstarted' || status.includes('started');
                                    const existing = SessionRowsStationService._pollHandles[key];
                                    if (isStarted) {
                                        if (!existing) {
                                            SessionRowsStationService._pollHandles[key] = (window as any).setInterval(() => {
                                                try {
                                                    // If user navigated away, stop polling immediately
                                                    if (!(SessionRowsStationService as any)._isOnAllowedRoute()) {
                                                        const h = SessionRowsStationService._pollHandles[key];
                                                        if (h) { try { clearInterval(h); } catch {} delete SessionRowsStationService._pollHandles[key]; }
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
                                            delete SessionRowsStationService._pollHandles[key];
                                        }
                                    }
                                },
                                error: (_e:any) => { /* leave polling as-is on info error */ }
                            });
                        } catch { /* no-op */ }
                    }
                    """)
public class SessionRowsStationService implements INgDataType<SessionRowsStationService>
{
}
