/*
 * Generates an Angular service whose static signals hold one instruction cache from
 * /rest/instructions, shared by every instance: the list, an id-keyed map and loading flags.
 * refreshAll compares a sorted per-row signature with the last one, then a deep JSON form of many
 * more fields; only a difference replaces the map and list, emits one 'list' event and an 'item'
 * event per new or deeply changed id. Rows are keyed by the first of id, uuid, code or
 * instructionCode that is not null or undefined, trimmed, so {uuid:' 7 '} becomes '7'; keyless
 * rows stay listed but unmapped. save and deleteSelected post without touching the cache.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

import java.util.List;

/**
 * Centralized provider for instructions with a 2-second polling interface.
 * <p>
 * - Maintains a shared cache and a global change bus.
 * - Provides selectors getList(), getById(id) and events changed().
 * - Exposes loading flags and helpers save(instruction), deleteSelected(list), refreshAll(), loadAllIfEmpty().
 * - Performs 2s polling of /rest/instructions and only emits changes when a row's visible content changes.
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences({
    // These references name the symbols the generated TypeScript uses: Injectable for the
    // decorator added in decorators(), HttpClient and inject for the http field, signal for the
    // static caches, Subject for the change bus, and filter and map for changesFor(), which passes
    // only 'item' events whose id equals the trimmed key and unwraps their data. save() reports
    // through a Subject: a reply {status:'ERROR'} lowercases to 'error' and emits false, a reply
    // with any other or no status emits true, an HTTP error emits false, and in each case the id's
    // loading flag is set back to false.
    @NgImportReference(value = "Injectable", reference = "@angular/core"),
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core"),
    @NgImportReference(value = "signal", reference = "@angular/core"),
    @NgImportReference(value = "Subject", reference = "rxjs"),
    @NgImportReference(value = "Observable", reference = "rxjs"),
    @NgImportReference(value = "filter", reference = "rxjs/operators"),
    @NgImportReference(value = "map", reference = "rxjs/operators")
})
@NgField("// Centralized cache and change bus for Pack Instructions (/rest/instructions)\n" +
"private static _list$ = signal<any[]>([]);\n" +
"private static _byId$ = signal<{[k:string]: any}>({});\n" +
"private static _loadingList$ = signal<boolean>(false);\n" +
"private static _loadingById$ = signal<{[k:string]: boolean}>({});\n" +
"private static _changed$ = new Subject<{type: 'list'|'item', id?: string, data: any}>();\n" +
"private static _hashListSig: string = '';\n" +
"private static _hashListDeep: string = '';\n" +
"private static _poller: any = null;\n" +
"\n" +
"private http = inject(HttpClient);\n" +
"\n" +
"private static _idOf(x: any): string {\n" +
"    try {\n" +
"        const id = x?.id ?? x?.uuid ?? x?.code ?? x?.instructionCode ?? '';\n" +
"        return ('' + id).trim();\n" +
"    } catch { return ''; }\n" +
"}\n")
@NgMethods({@NgMethod("/** Start a singleton 2s polling interval that calls refreshAll(). */\n" +
"public startPolling(intervalMs?: number): void {\n" +
"    try {\n" +
"        const ms = (typeof intervalMs === 'number' && intervalMs > 0) ? intervalMs : 2000;\n" +
"        if ((InstructionService as any)._poller) return; // already running\n" +
"        (InstructionService as any)._poller = setInterval(() => {\n" +
"            try { if (!InstructionService._loadingList$()) this.refreshAll(); } catch {}\n" +
"        }, ms);\n" +
"    } catch { /* no-op */ }\n" +
"}\n" +
"\n" +
"/** Stop the singleton polling interval, if running. */\n" +
"public stopPolling(): void {\n" +
"    try {\n" +
"        if ((InstructionService as any)._poller) {\n" +
"            try { clearInterval((InstructionService as any)._poller); } catch {}\n" +
"            (InstructionService as any)._poller = null;\n" +
"        }\n" +
"    } catch { /* no-op */ }\n" +
"}\n" +
"\n"),
@NgMethod("/** Compute lightweight signature for a single instruction */\n" +
"private _sigItem(x: any): string {\n" +
"    try {\n" +
"        const id = (InstructionService as any)._idOf(x);\n" +
"        const name = ('' + (x?.name ?? x?.instructionName ?? x?.display ?? '')).trim();\n" +
"        const code = ('' + (x?.code ?? x?.instructionCode ?? '')).trim();\n" +
"        const cat = ('' + (x?.category ?? x?.categoryName ?? '')).trim();\n" +
"        const del = !!(x?.deleted ?? x?.isDeleted);\n" +
"        return `${id}|${name}|${code}|${cat}|${del?1:0}`;\n" +
"    } catch { return 'e'; }\n" +
"}\n" +
"\n" +
"/** Deep-normalize an instruction for stable hashing\n" +
" * Include all fields that affect the Instructions table UI so polling detects real changes.\n" +
" */\n" +
"private _deepItem(x: any): string {\n" +
"    try {\n" +
"        const id = (InstructionService as any)._idOf(x);\n" +
"\n" +
"        const imgSig = (img: any) => {\n" +
"            try {\n" +
"                if (!img) return '';\n" +
"                const iid = ('' + (img.imageId ?? img.id ?? '')).trim();\n" +
"                const ext = ('' + (img.extension ?? img.ext ?? '')).trim();\n" +
"                return `${iid}:${ext}`;\n" +
"            } catch { return ''; }\n" +
"        };\n" +
"\n" +
"        const summary = x?.summary || {};\n" +
"        const scannedTodayByGrader = summary?.graderScannedBarcodesToday || summary?.scannedTodayByGrader || {};\n" +
"        const graderKeys = Object.keys(scannedTodayByGrader || {}).sort();\n" +
"        const scannedTodayByGraderArr = graderKeys.map(k => ({ k, v: scannedTodayByGrader[k] }));\n" +
"\n" +
"        const missing = Array.isArray(x?.missingGraderInformation) ? x.missingGraderInformation : (Array.isArray(x?.missingGraders) ? x.missingGraders : []);\n" +
"        const missingNorm = (missing || []).map((m:any) => ({\n" +
"            stationNumber: m?.stationNumber ?? '',\n" +
"            graderId: (m?.graderId ?? ''),\n" +
"            graderNumber: (m?.graderNumber ?? ''),\n" +
"            lineId: (m?.lineId ?? ''),\n" +
"            lineName: (m?.lineName ?? ''),\n" +
"            status: (m?.status ?? ''),\n" +
"            note: (m?.note ?? ''),\n" +
"        }));\n" +
"        // Sort to stabilize order\n" +
"        missingNorm.sort((a:any,b:any)=>{\n" +
"            const ka = `${a.stationNumber}|${a.graderId}|${a.graderNumber}|${a.lineId}|${a.lineName}|${a.status}|${a.note}`;\n" +
"            const kb = `${b.stationNumber}|${b.graderId}|${b.graderNumber}|${b.lineId}|${b.lineName}|${b.status}|${b.note}`;\n" +
"            return ka.localeCompare(kb);\n" +
"        });\n" +
"\n" +
"        const norm = {\n" +
"            // identity/basic\n" +
"            id,\n" +
"            name: ('' + (x?.name ?? x?.instructionName ?? x?.display ?? '')).trim(),\n" +
"            code: ('' + (x?.code ?? x?.instructionCode ?? '')).trim(),\n" +
"            category: ('' + (x?.category ?? x?.categoryName ?? '')).trim(),\n" +
"            deleted: !!(x?.deleted ?? x?.isDeleted),\n" +
"\n" +
"            // UI-visible attributes used in row fingerprint\n" +
"            fileNumber: ('' + (x?.fileNumber ?? '')).trim(),\n" +
"            checksum: ('' + (x?.checksum ?? '')).trim(),\n" +
"            description: ('' + (x?.description ?? '')).trim(),\n" +
"            berryWeight: (x?.berryWeight ?? null),\n" +
"            berrySizeLow: (x?.berrySizeLow ?? null),\n" +
"            berrySizeHigh: (x?.berrySizeHigh ?? null),\n" +
"            lowLimit: (x?.lowLimit ?? null),\n" +
"            highLimit: (x?.highLimit ?? null),\n" +
"            unitWeight: (x?.unitWeight ?? null),\n" +
"            unitsPerPallet: (x?.unitsPerPallet ?? null),\n" +
"            unitsPerBox: (x?.unitsPerBox ?? null),\n" +
"            centsBonusPerStaffMember: (x?.centsBonusPerStaffMember ?? null),\n" +
"            tokenRating: (x?.tokenRating ?? null),\n" +
"            tokenEkwRate: (x?.tokenEkwRate ?? null),\n" +
"            tareLowLimit: (x?.tareLowLimit ?? null),\n" +
"            tareHighLimit: (x?.tareHighLimit ?? null),\n" +
"            lockoutLowLimit: (x?.lockoutLowLimit ?? null),\n" +
"            lockoutDelay: (x?.lockoutDelay ?? null),\n" +
"            missingGraders: (x?.missingGraders ?? null),\n" +
"            boxCountWarning: (x?.boxCountWarning ?? null),\n" +
"            boxCountReached: (x?.boxCountReached ?? null),\n" +
"            palletCountWarning: (x?.palletCountWarning ?? null),\n" +
"            palletCountReached: (x?.palletCountReached ?? null),\n" +
"            totalPrinted: (x?.totalPrinted ?? null),\n" +
"            totalScanned: (x?.totalScanned ?? null),\n" +
"\n" +
"            // summary block used by UI\n" +
"            summary: {\n" +
"                barcodesCreated: (summary?.barcodesCreated ?? null),\n" +
"                barcodesScanned: (summary?.barcodesScanned ?? null),\n" +
"                barcodesScannedToday: (summary?.barcodesScannedToday ?? null),\n" +
"                graderScannedBarcodesToday: scannedTodayByGraderArr, // stabilized array\n" +
"            },\n" +
"\n" +
"            // images (normalized signatures)\n" +
"            images: [imgSig(x?.image1), imgSig(x?.image2), imgSig(x?.image3)],\n" +
"\n" +
"            // normalized and sorted missing grader info\n" +
"            missingGraderInformation: missingNorm,\n" +
"        };\n" +
"        return JSON.stringify(norm);\n" +
"    } catch { return 'E'; }\n" +
"}\n" +
"\n" +
"/** Compute list signature that is order-insensitive (sort by id). */\n" +
"private _sigList(arr: any[]): string {\n" +
"    try {\n" +
"        const a = Array.isArray(arr) ? arr : [];\n" +
"        const sigs = a.map((x:any) => (this as any)._sigItem(x));\n" +
"        sigs.sort();\n" +
"        return sigs.join('~');\n" +
"    } catch { return 'L'; }\n" +
"}\n" +
"\n" +
"/** Compute deep list signature (expensive but stable). */\n" +
"private _deepList(arr: any[]): string {\n" +
"    try {\n" +
"        const a = Array.isArray(arr) ? arr : [];\n" +
"        const deeps = a.map((x:any) => (this as any)._deepItem(x));\n" +
"        deeps.sort();\n" +
"        return deeps.join('~');\n" +
"    } catch { return 'DL'; }\n" +
"}\n" +
"\n" +
"/** Current cached list */\n" +
"public getList(): any[] { return InstructionService._list$(); }\n" +
"\n" +
"/** Lookup by id using the byId cache (falls back to scanning the list). */\n" +
"public getById(id?: any): any | null {\n" +
"    const key = (id === null || id === undefined) ? '' : ('' + id).trim();\n" +
"    if (!key) return null;\n" +
"    const map = InstructionService._byId$();\n" +
"    if (map && map[key]) return map[key];\n" +
"    const list = InstructionService._list$();\n" +
"    if (!list || !list.length) return null;\n" +
"    for (let i=0;i<list.length;i++) {\n" +
"        const it = list[i];\n" +
"        if ((InstructionService as any)._idOf(it) === key) return it;\n" +
"    }\n" +
"    return null;\n" +
"}\n" +
"\n" +
"/** Observable of all instruction change events */\n" +
"public changed(): Observable<{type: 'list'|'item', id?: string, data: any}> {\n" +
"    return (InstructionService as any)._changed$.asObservable();\n" +
"}\n" +
"\n" +
"/** Observable for a specific instruction id */\n" +
"public changesFor(id?: any): Observable<any> {\n" +
"    const key = (id === null || id === undefined) ? '' : ('' + id).trim();\n" +
"    return (InstructionService as any)._changed$.asObservable().pipe(\n" +
"        filter((e:any) => e?.type === 'item' && !!key && e?.id === key),\n" +
"        map((e:any) => e?.data)\n" +
"    );\n" +
"}\n" +
"\n" +
"/** Loading flags */\n" +
"public isLoadingList(): boolean { return !!InstructionService._loadingList$(); }\n" +
"public isLoading(id?: any): boolean {\n" +
"    const key = (id === null || id === undefined) ? '' : ('' + id).trim();\n" +
"    if (!key) return false;\n" +
"    const m = InstructionService._loadingById$();\n" +
"    return !!(m && m[key]);\n" +
"}\n" +
"\n" +
"/** Fetch all instructions and update caches if changed. */\n" +
"public refreshAll(): void {\n" +
"    try {\n" +
"        InstructionService._loadingList$.set(true);\n" +
"        this.http.get<any[]>(`/rest/instructions`).subscribe({\n" +
"            next: (arr:any[]) => {\n" +
"                const list = Array.isArray(arr) ? arr : [];\n" +
"                const sigNew = (this as any)._sigList(list);\n" +
"                let changed = sigNew !== InstructionService._hashListSig;\n" +
"                if (!changed) {\n" +
"                    const deepNew = (this as any)._deepList(list);\n" +
"                    changed = deepNew !== InstructionService._hashListDeep;\n" +
"                    if (changed) InstructionService._hashListDeep = deepNew;\n" +
"                } else {\n" +
"                    InstructionService._hashListDeep = (this as any)._deepList(list);\n" +
"                }\n" +
"\n" +
"                if (changed) {\n" +
"                    InstructionService._hashListSig = sigNew;\n" +
"                    // Build byId map\n" +
"                    const map:any = {};\n" +
"                    for (let i=0;i<list.length;i++) {\n" +
"                        const it = list[i];\n" +
"                        const id = (InstructionService as any)._idOf(it);\n" +
"                        if (id) map[id] = it;\n" +
"                    }\n" +
"                    const prev:any = InstructionService._byId$() || {};\n" +
"                    InstructionService._byId$.set(map);\n" +
"                    InstructionService._list$.set(list.slice());\n" +
"                    (InstructionService as any)._changed$.next({type:'list', data:list.slice()});\n" +
"                    for (const k of Object.keys(map)) {\n" +
"                        if (!prev[k] || (this as any)._deepItem(prev[k]) !== (this as any)._deepItem(map[k])) {\n" +
"                            (InstructionService as any)._changed$.next({type:'item', id:k, data:map[k]});\n" +
"                        }\n" +
"                    }\n" +
"                }\n" +
"                InstructionService._loadingList$.set(false);\n" +
"            },\n" +
"            error: (_e:any) => {\n" +
"                InstructionService._loadingList$.set(false);\n" +
"            }\n" +
"        });\n" +
"    } catch { /* no-op */ }\n" +
"}\n" +
"\n" +
"/** Load all once if not already cached. */\n" +
"public loadAllIfEmpty(): void {\n" +
"    try {\n" +
"        const cur = InstructionService._list$();\n" +
"        if (!Array.isArray(cur) || cur.length === 0) {\n" +
"            this.refreshAll();\n" +
"        }\n" +
"    } catch { /* no-op */ }\n" +
"}\n" +
"\n" +
"/** Save (create/update) an instruction via REST. The returned observable tells the caller whether it was saved. */\n" +
"public save(instruction: any): Observable<boolean> {\n" +
"    const outcome = new Subject<boolean>();\n" +
"    try {\n" +
"        if (!instruction) return outcome;\n" +
"        const id = (InstructionService as any)._idOf(instruction);\n" +
"        // mark item loading\n" +
"        const m = Object.assign({}, InstructionService._loadingById$());\n" +
"        if (id) m[id] = true;\n" +
"        InstructionService._loadingById$.set(m);\n" +
"        this.http.post<any>(`/rest/instructions/save`, instruction).subscribe({\n" +
"            next: (st:any) => {\n" +
"                const mm = Object.assign({}, InstructionService._loadingById$());\n" +
"                if (id) mm[id] = false;\n" +
"                InstructionService._loadingById$.set(mm);\n" +
"                // The endpoint answers a refused save with status 'error'\n" +
"                outcome.next(((st?.status ?? '') + '').toLowerCase() !== 'error');\n" +
"                outcome.complete();\n" +
"            },\n" +
"            error: (_e:any) => {\n" +
"                const mm = Object.assign({}, InstructionService._loadingById$());\n" +
"                if (id) mm[id] = false;\n" +
"                InstructionService._loadingById$.set(mm);\n" +
"                outcome.next(false);\n" +
"                outcome.complete();\n" +
"            }\n" +
"        });\n" +
"    } catch { /* no-op */ }\n" +
"    return outcome;\n" +
"}\n" +
"\n" +
"/** Delete selected instructions (array of DTOs) and refresh on success. */\n" +
"public deleteSelected(selected: any[]): void {\n" +
"    try {\n" +
"        const payload = Array.isArray(selected) ? selected : [];\n" +
"        this.http.post<any>(`/rest/instructions/delete`, payload).subscribe({\n" +
"            next: (_st:any) => { /* explicit refresh is responsibility of the caller */ },\n" +
"            error: (_e:any) => { /* swallow */ }\n" +
"        });\n" +
"    } catch { /* no-op */ }\n" +
"}\n")})
public class InstructionService
		implements INgDataType<InstructionService>
{
	// Replaces the interface's default decorator list for this generated class. The caches and the
	// poller handle are static, so even a second instance would share them, and startPolling
	// starts at most one interval because it returns while _poller is set. stopPolling clears the
	// interval and resets _poller to null, which lets a later startPolling begin again with a new
	// interval length.
	@Override
	public List<String> decorators()
	{
		// Starts from the interface's default decorators; the add below requires this list to be
		// mutable, otherwise it throws UnsupportedOperationException.
		List<String> s = INgDataType.super.decorators();
		// providedIn 'root' registers the service with Angular's root injector, so
		// inject(InstructionService) in any component returns the same instance without listing it
		// in a providers array.
		s.add("@Injectable({providedIn: 'root'})");
		// The defaults come first, followed by the Injectable decorator.
		return s;
	}
}
