/*
 * Generates a client-side class that caches the current session info from GET
 * /rest/current-session-info in static signals shared by every instance, and emits on a Subject
 * only when a fetched payload differs from the cached one. refresh does the fetch, and
 * loadIfAbsent calls it only while nothing is cached. startAuto refreshes once and then on an
 * interval, stopping itself when the path leaves /session or /monitor (or their child paths) or
 * when the global UWE_SESSION_LINES_ACTIVE flag is truthy. setStatusStarted patches the cache
 * locally and re-hashes it, so a later poll returning the same data emits nothing. clear empties
 * cache and hashes and stops polling.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

/**
 * Change detection has two stages. _computeSig joins the id, the status (status, else
 * sessionStatus), start epoch, names, a three-digit steps key, and eight result numbers fixed to
 * two decimals; for example, doneLines and donePackshed true with doneGroups false gives the steps
 * key 101. Only when that signature matches is the _computeDeep JSON string compared. This catches
 * changes the signature hides by rounding, such as a weight of 1.004 versus 1.001 (both 1.00), or
 * in fields it skips, such as startDateIso or session.status. On an exception, the hash functions
 * return the markers 'e' and 'E'.
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences({
    // _loading$ is set to true before each request and back to false on both success and error.
    // When the lines flag is set, refresh and loadIfAbsent instead call stopAuto and return before
    // any request. The non-null poll handle is what stops startAuto from creating a second
    // interval, so stopAuto must run before a different interval length (default 1500 ms) can take
    // effect. changed() exposes the shared Subject as an Observable, so subscribers see only later
    // emissions and must read getInfo for the current value. getSessionId returns the cached id,
    // or null. Every public method swallows its own errors in empty catch blocks.
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core"),
    @NgImportReference(value = "signal", reference = "@angular/core"),
    @NgImportReference(value = "Subject", reference = "rxjs"),
    @NgImportReference(value = "Observable", reference = "rxjs")
})
@NgField("""
    // Cache current session-info
    private static _info$ = signal<any>(null);
    private static _loading$ = signal<boolean>(false);
    // Multicast changes so all interested UI parts can react
    private static _changed$ = new Subject<{info: any}>();
    // Change detection caches to avoid notifying consumers when payload is effectively identical
    private static _hashSig: string = '';
    private static _hashDeep: string = '';
    // Auto-refresh polling handle
    private static _pollHandle: any = null;
    private http = inject(HttpClient);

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
            const id = ('' + (i?.id ?? '')).trim();
            const s = i?.session || {};
            const reportName = ('' + (s?.reportName ?? '')).trim();
            const packingSessionName = ('' + (s?.packingSessionName ?? '')).trim();
            const steps = s?.steps || {};
            // Build a compact steps key using stringified 1/0 values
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
            return `${id}|${flatStatus}|${isFinite(startMs)?startMs:0}|${name}|${reportName}|${packingSessionName}|${stepsKey}|${rKey}`;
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

    /** Returns cached current session-info (or null if not loaded). */
    public getInfo(): any | null {
        return CurrentSessionInfoService._info$();
    }

    /** Returns the current session ID from the cached info (or null if not available). */
    public getSessionId(): string | null {
        const info = CurrentSessionInfoService._info$();
        return info?.id ?? null;
    }

    /** Observable stream of all current session-info change events. */
    public changed(): Observable<{info: any}> {
        return (CurrentSessionInfoService as any)._changed$.asObservable();
    }

    /** Returns loading state. */
    public isLoading(): boolean {
        return CurrentSessionInfoService._loading$();
    }

    /** Force refresh of current session-info. */
    public refresh(): void {
        try {
            // Do not run while Session Lines tab is active
            if ((CurrentSessionInfoService as any)._isLinesActive()) { this.stopAuto(); return; }
            const url = `/rest/current-session-info`;
            CurrentSessionInfoService._loading$.set(true);
            this.http.get<any>(url).subscribe({
                next: (info:any) => {
                    const incoming = info || {};
                    const sigNew = (this as any)._computeSig(incoming);
                    const sigOld = CurrentSessionInfoService._hashSig || '';
                    let changed = sigNew !== sigOld;
                    if (!changed) {
                        const deepNew = (this as any)._computeDeep(incoming);
                        const deepOld = CurrentSessionInfoService._hashDeep || '';
                        changed = deepNew !== deepOld;
                        if (changed) {
                            CurrentSessionInfoService._hashDeep = deepNew;
                        }
                    } else {
                        CurrentSessionInfoService._hashDeep = (this as any)._computeDeep(incoming);
                    }

                    if (changed) {
                        CurrentSessionInfoService._hashSig = sigNew;
                        CurrentSessionInfoService._info$.set(incoming);
                        // Emit change only when data actually changed
                        (CurrentSessionInfoService as any)._changed$.next({info: incoming});
                    }
                    CurrentSessionInfoService._loading$.set(false);
                },
                error: (_e:any) => {
                    CurrentSessionInfoService._loading$.set(false);
                }
            });
        } catch (_e) { /* no-op */ }
    }

    /** Load once if absent. */
    public loadIfAbsent(): void {
        try {
            // Do not load while Session Lines tab is active
            if ((CurrentSessionInfoService as any)._isLinesActive()) { this.stopAuto(); return; }
            const info = CurrentSessionInfoService._info$();
            if (!info) {
                this.refresh();
            }
        } catch { /* no-op */ }
    }

    /** Starts auto-refresh polling (default 1.5 seconds interval). */
    public startAuto(intervalMs: number = 1500): void {
        try {
            // Don't start if already running
            if (CurrentSessionInfoService._pollHandle) return;
            // Do not start while Session Lines tab is active or not on allowed route
            if ((CurrentSessionInfoService as any)._isLinesActive()) return;
            if (!(CurrentSessionInfoService as any)._isOnAllowedRoute()) return;

            // Initial refresh
            this.refresh();

            CurrentSessionInfoService._pollHandle = setInterval(() => {
                // Stop if no longer on allowed route or lines is active
                if ((CurrentSessionInfoService as any)._isLinesActive() || !(CurrentSessionInfoService as any)._isOnAllowedRoute()) {
                    this.stopAuto();
                    return;
                }
                this.refresh();
            }, intervalMs);
        } catch { /* no-op */ }
    }

    /** Stops auto-refresh polling (if running). */
    public stopAuto(): void {
        try {
            const h = CurrentSessionInfoService._pollHandle;
            if (h) {
                try { clearInterval(h); } catch {}
                CurrentSessionInfoService._pollHandle = null;
            }
        } catch { /* no-op */ }
    }

    /** Clears the cached info and stops any polling. */
    public clear(): void {
        try {
            this.stopAuto();
            CurrentSessionInfoService._info$.set(null);
            CurrentSessionInfoService._hashSig = '';
            CurrentSessionInfoService._hashDeep = '';
        } catch { /* no-op */ }
    }

    /** Immediately sets status to Started/PackingSessionStarted in the cached session info (for optimistic UI update). */
    public setStatusStarted(): void {
        try {
            const info = CurrentSessionInfoService._info$();
            if (!info) return;
            const updated = Object.assign({}, info);
            // Set root-level status
            updated.status = 'Started';
            // Set nested session status
            updated.session = Object.assign({}, info.session || {});
            updated.session.status = 'PackingSessionStarted';
            CurrentSessionInfoService._info$.set(updated);
            CurrentSessionInfoService._hashSig = (this as any)._computeSig(updated);
            CurrentSessionInfoService._hashDeep = (this as any)._computeDeep(updated);
            // Emit change so UI reacts immediately
            (CurrentSessionInfoService as any)._changed$.next({info: updated});
        } catch { /* no-op */ }
    }
    """)
public class CurrentSessionInfoService implements INgDataType<CurrentSessionInfoService> {
}
