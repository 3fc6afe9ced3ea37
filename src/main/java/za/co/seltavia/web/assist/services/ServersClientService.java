package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

/**
 * Angular client service for interacting with the backend `/rest/servers` API.
 *
 * Local state is stored in static signals keyed by server number.
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences(value = {
		@NgImportReference(value="HttpClient", reference = "@angular/common/http"),
		@NgImportReference(value="inject", reference = "@angular/core"),
		@NgImportReference(value="signal", reference = "@angular/core")
})
@NgField("""
    // HTTP
    private http = inject(HttpClient);

    // Local stores keyed by serverNumber (as string)
    private static _servers$ = signal<{[k:string]: any}>({});
    private static _tasks$ = signal<{[k:string]: any}>({}); // maps serverNumber -> { perSender: {...} }

    // Optional polling handle used by the Graders Management Dialog only
    private static _serversPollHandle: any = null;

    private _base(path = ''): string { return `/rest/${path}`; }

    /** Ensures an object has the full Server shape required by templates (non-null nested objects). */
    private _shape(s?: any): any {
        const src = s || {};
        const defProps = {
            generalMessageDelay: 0,
            generalMessageRetry: 0,
            generalMessageTimeout: 0,
            getStatisticsMessageDelay: 0,
            getStatisticsMessageRetry: 0,
            getStatisticsMessageTimeout: 0,
        } as any;
        const props = Object.assign({}, defProps, src.properties || {});
        const conn = Object.assign({ comPort: 0, comPortStatus: '' }, src.connection || {});
        return Object.assign({
            id: (src.id ?? ''),
            serverNumber: Number(src.serverNumber ?? 0) || 0,
            enabled: !!src.enabled,
            firstStation: (src.firstStation ?? 0),
            lastStation: (src.lastStation ?? 0),
            properties: props,
            connection: conn,
        }, src, { properties: props, connection: conn });
    }

    // === Loaders ===
    /** Loads all servers (optionally by shedId) into the local store. */
    public list(shedId?: any): void {
        try {
            const q = shedId === undefined || shedId === null || (''+shedId).trim()==='' ? '' : `?shedId=${encodeURIComponent((''+shedId).trim())}`;
            this.http.get<any[]>(this._base(`servers${q}`)).subscribe({
                next: (arr:any[]) => {
                    const map: any = Object.assign({}, (ServersClientService as any)._servers$());
                    (arr||[]).forEach((s:any) => {
                        const k = (''+(s?.serverNumber ?? s?.id ?? '')).trim();
                        if (k) map[k] = (this as any)._shape(s);
                    });
                    (ServersClientService as any)._servers$.set(map);
                },
                error: () => {}
            });
        } catch { /* no-op */ }
    }

    /** Loads one server by id (serverNumber) and updates the local store. */
    public get(id: any): void {
        try {
            const sid = (id ?? '').toString().trim();
            if (!sid) return;
            // Pre-seed placeholder to avoid null template bindings while loading
            const pre: any = Object.assign({}, (ServersClientService as any)._servers$());
            if (!pre[sid]) {
                pre[sid] = (this as any)._shape({ serverNumber: Number(sid) || 0 });
                (ServersClientService as any)._servers$.set(pre);
            }
            this.http.get<any>(this._base(`servers/${encodeURIComponent(sid)}`)).subscribe({
                next: (s:any) => {
                    const k = sid;
                    const map: any = Object.assign({}, (ServersClientService as any)._servers$());
                    if (s) map[k] = (this as any)._shape(s); else delete map[k];
                    (ServersClientService as any)._servers$.set(map);
                },
                error: () => {}
            });
        } catch { /* no-op */ }
    }

    /** Start polling the servers list every 5 seconds (dialog-scoped usage). */
    public startServersPolling(shedId?: any): void {
        try {
            // Always perform an immediate refresh
            this.list(shedId);
            // Clear any existing handle first
            const ex = (ServersClientService as any)._serversPollHandle;
            if (ex) { try { clearInterval(ex); } catch (_) {} }
            // Set new interval at fixed 5s cadence
            (ServersClientService as any)._serversPollHandle = setInterval(() => {
                try { this.list(shedId); } catch { /* no-op */ }
            }, 5000);
        } catch { /* no-op */ }
    }

    /** Stop polling the servers list (dialog closed). */
    public stopServersPolling(): void {
        try {
            const ex = (ServersClientService as any)._serversPollHandle;
            if (ex) { try { clearInterval(ex); } catch (_) {} }
            (ServersClientService as any)._serversPollHandle = null;
        } catch { /* no-op */ }
    }

    /** Refreshes tasks aggregation for a server by number using GET /servers/{id}/tasks */
    public refreshTasksByNumber(id: any): void {
        try {
            const sid = (id ?? '').toString().trim();
            if (!sid) return;
            this.http.get<any>(this._base(`servers/${encodeURIComponent(sid)}/tasks`)).subscribe({
                next: (tasks:any) => {
                    const map: any = Object.assign({}, (ServersClientService as any)._tasks$());
                    map[sid] = tasks || { perSender: {} };
                    (ServersClientService as any)._tasks$.set(map);
                },
                error: () => {}
            });
        } catch { /* no-op */ }
    }

    // === Selectors ===
    /** Returns the server DTO by number from the local store (or null). */
    public selectByNumber(num: any): any | null {
        const k = (num ?? '').toString().trim();
        if (!k) return null;
        const m = (ServersClientService as any)._servers$();
        if (m && m[k]) return m[k];
        // Return a stable placeholder shape to support two-way bindings without *ngIf guards
        return (this as any)._shape({ serverNumber: Number(k) || 0 });
    }

    /** Returns the perSender aggregation object for the given server number (or null). */
    public selectPerSenderForNumber(num: any): any | null {
        const k = (num ?? '').toString().trim();
        if (!k) return null;
        const t = (ServersClientService as any)._tasks$();
        const srv = (ServersClientService as any)._servers$()[k];
        const tasks = (t && t[k]) ? t[k] : null;
        if (!srv || !tasks) return null;
        const com = srv?.connection?.comPort ?? 0;
        const ps = tasks?.perSender || {};
        return ps[(''+com)] || ps[com] || null;
    }

    /** POST /servers/{id}/start — if body returns a server, upsert; else fallback to GET */
    public start(id: any): void {
        const sid = (id ?? '').toString().trim();
        if (!sid) { return; }
        this.http.post<any>(this._base(`servers/${encodeURIComponent(sid)}/start`), {})
            .subscribe({
                next: (res:any) => {
                    if (res && (res.serverNumber !== undefined || res.id !== undefined)) {
                        const map: any = Object.assign({}, (ServersClientService as any)._servers$());
                        const key = sid;
                        map[key] = (this as any)._shape(res);
                        (ServersClientService as any)._servers$.set(map);
                    } else {
                        this.get(sid);
                    }
                    this.refreshTasksByNumber(sid);
                },
                error: () => {}
            });
    }

    /** POST /servers/{id}/stop — if body returns a server, upsert; else fallback to GET */
    public stop(id: any): void {
        const sid = (id ?? '').toString().trim();
        if (!sid) { return; }
        this.http.post<any>(this._base(`servers/${encodeURIComponent(sid)}/stop`), {})
            .subscribe({
                next: (res:any) => {
                    if (res && (res.serverNumber !== undefined || res.id !== undefined)) {
                        const map: any = Object.assign({}, (ServersClientService as any)._servers$());
                        const key = sid;
                        map[key] = (this as any)._shape(res);
                        (ServersClientService as any)._servers$.set(map);
                    } else {
                        this.get(sid);
                    }
                    this.refreshTasksByNumber(sid);
                },
                error: () => {}
            });
    }

    /** PATCH /servers/{id} with provided patch object — if body returns a server, upsert; else fallback to GET */
    public patch(id: any, patch: any): void {
        const sid = (id ?? '').toString().trim();
        if (!sid || !patch) { return; }
        this.http.patch<any>(this._base(`servers/${encodeURIComponent(sid)}`), patch)
            .subscribe({
                next: (res:any) => {
                    if (res && (res.serverNumber !== undefined || res.id !== undefined)) {
                        const map: any = Object.assign({}, (ServersClientService as any)._servers$());
                        const key = sid;
                        map[key] = (this as any)._shape(res);
                        (ServersClientService as any)._servers$.set(map);
                    } else {
                        this.get(sid);
                    }
                },
                error: () => { this.get(sid); }
            });
    }
    """)
@NgMethod(value="""
        /**
         * Builds a PATCH payload from a bound Server-like object (DTO) and sends it.
         * Expected fields: enabled, firstStation, lastStation, connection.comPort, properties.*
         */
        public applyCurrent(server: any): void {
            if (!server) { return; }
            const id = (server?.serverNumber ?? server?.id ?? '').toString().trim();
            if (!id) { return; }
            const patch: any = {};
            if (typeof server.enabled === 'boolean') patch.enabled = !!server.enabled;
            if (server.firstStation !== undefined && server.firstStation !== null) patch.firstStation = Number(server.firstStation);
            if (server.lastStation !== undefined && server.lastStation !== null) patch.lastStation = Number(server.lastStation);
            if (server.connection && server.connection.comPort !== undefined && server.connection.comPort !== null) {
                patch.connection = { comPort: Number(server.connection.comPort) };
            }
            if (server.properties) {
                const p = server.properties;
                patch.properties = {
                    generalMessageDelay: Number(p.generalMessageDelay ?? 0),
                    generalMessageRetry: Number(p.generalMessageRetry ?? 0),
                    generalMessageTimeout: Number(p.generalMessageTimeout ?? 0),
                    getStatisticsMessageDelay: Number(p.getStatisticsMessageDelay ?? 0),
                    getStatisticsMessageRetry: Number(p.getStatisticsMessageRetry ?? 0),
                    getStatisticsMessageTimeout: Number(p.getStatisticsMessageTimeout ?? 0),
                };
            }
            this.patch(id, patch);
        }
        """)
public class ServersClientService
		implements INgDataType<ServersClientService> {
}
