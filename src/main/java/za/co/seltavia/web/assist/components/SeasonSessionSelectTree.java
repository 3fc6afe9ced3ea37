/*
 * Renders an Angular multi-select list of packing sessions grouped by the Monday-started week of
 * their planning date, with a season picker, a text filter, weekday checkboxes and per-week select
 * and clear buttons, and emits the chosen session records through the selectedSessions output to
 * the parent's onSeasonSessionsSelected handler. After the view initialises, rows are read from
 * SessionsListService and turned by refreshSessionSnapshot into _sessionSnapshot, availableSeasons
 * and weekGroups, after which ensureSelection picks the first session if no valid id is selected.
 * Every selection handler rewrites selectedSessionIds and defers emitSelection with a zero-delay
 * setTimeout. emitSelection keeps only ids present in the current season, removes duplicates and
 * emits only when the sorted id key differs from _lastEmittedKey. The Java constructor only builds
 * the template and stylesheet that bind to these TypeScript members.
 */
package za.co.seltavia.web.assist.components;

import com.jwebmp.core.base.angular.client.annotations.angular.NgComponent;
import com.jwebmp.core.base.angular.client.annotations.components.NgOutput;
import com.jwebmp.core.base.angular.client.annotations.functions.NgAfterViewInit;
import com.jwebmp.core.base.angular.client.annotations.functions.NgOnDestroy;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgComponentReferences;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethods;
import com.jwebmp.core.base.angular.client.services.interfaces.INgComponent;
import com.jwebmp.core.base.angular.client.services.tstypes.any;
import com.jwebmp.core.base.html.DivSimple;
import com.jwebmp.core.base.html.Style;
import com.jwebmp.core.base.html.inputs.InputCheckBoxType;
import com.jwebmp.core.base.html.inputs.InputSearchType;
import com.jwebmp.core.base.html.interfaces.GlobalChildren;
import com.jwebmp.webawesome.components.Size;
import com.jwebmp.webawesome.components.Variant;
import com.jwebmp.webawesome.components.button.Appearance;
import com.jwebmp.webawesome.components.button.WaButton;

import za.co.seltavia.web.assist.services.SessionsListService;
import za.co.uweassist.web.dto.session.PackingSessionMetaDataDTO;
import za.co.uweassist.web.theme.Icon;

/**
 * A multi-select session tree for packing sessions within a selected season.
 *
 * Emits the full session objects when sessions are selected.
 */
@NgComponent("season-session-select-tree")
@NgImportReference(value = "HttpClient", reference = "@angular/common/http")
@NgImportReference(value = "inject", reference = "@angular/core")
@NgComponentReference(value = SessionsListService.class, referenceOnly = true)
@NgComponentReference(PackingSessionMetaDataDTO.class)
@NgOutput(value = "selectedSessions", type = any.class, parentMethodName = "onSeasonSessionsSelected($event)")
@NgField("public selectedSessionIds: string[] = [];")
@NgField("public filterText: string = '';")
@NgField("public selectedSeason: string = '2026';")
@NgField("public availableSeasons: any[] = [];")
@NgField("""
    public dayFilters: any[] = [
        { key: 'mon', label: 'Mon', index: 1 },
        { key: 'tue', label: 'Tue', index: 2 },
        { key: 'wed', label: 'Wed', index: 3 },
        { key: 'thu', label: 'Thu', index: 4 },
        { key: 'fri', label: 'Fri', index: 5 },
        { key: 'sat', label: 'Sat', index: 6 },
        { key: 'sun', label: 'Sun', index: 0 }
    ];
""")
@NgField("public weekGroups: any[] = [];")
@NgField("private _sub: any = null;")
@NgField("private _lastEmittedKey: string = '';")
@NgField("private _lastObservedKey: string = '';")
@NgField("private _sessionSnapshot: any[] = [];")
@NgField("private _rawSessions: any[] = [];")
@NgField("private http = inject(HttpClient);")
@NgField("private sessionsService = new SessionsListService();")
@NgAfterViewInit("""
    try {
        this.reloadSessions();
        // Subscribe to session list changes so selectors (including year) update as soon as data arrives
        if (this._sub && typeof this._sub.unsubscribe === 'function') {
            try { this._sub.unsubscribe(); } catch {}
        }
        this._sub = this.sessionsService.changed().subscribe(() => {
            try {
                const rows = this.sessionsService.getSessions() || [];
                this._rawSessions = Array.isArray(rows) ? rows.slice() : [];
                this.refreshSessionSnapshot();
                this.scheduleEnsureSelection();
            } catch (e) { /* noop */ }
        });
    } catch (e) { /* noop */ }
""")
@NgOnDestroy("""
    if (this._sub && typeof this._sub.unsubscribe === 'function') {
        this._sub.unsubscribe();
    }
""")
@NgMethod("""
    ngDoCheck(): void {
        try {
            const ids = this.normalizeSelectedSessionIds();
            const key = (ids || []).slice().sort().join('|');
            if (!key) return;
            if (key !== this._lastObservedKey) {
                this._lastObservedKey = key;
                this.scheduleEmitSelection();
            }
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    public onSessionSelectChange(): void {
        try {
            this.scheduleEmitSelection();
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    public selectAllSessions(): void {
        try {
            const sessions = this.getSessionsForTree() || [];
            const ids = new Set<string>();
            for (const s of sessions) {
                const id = s?.packingSessionId || s?.id || s?.sessionId;
                if (id) ids.add(id.toString());
            }
            this.selectedSessionIds = Array.from(ids.values());
            this.scheduleEmitSelection();
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    public clearAllSessions(): void {
        try {
            this.selectedSessionIds = [];
            this._lastEmittedKey = '';
            this._lastObservedKey = '';
            this.scheduleEmitSelection();
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    private scheduleEnsureSelection(): void {
        try {
            setTimeout(() => {
                try { this.ensureSelection(); } catch (e) { /* noop */ }
            }, 0);
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    private scheduleEmitSelection(): void {
        try {
            setTimeout(() => {
                try { this.emitSelection(); } catch (e) { /* noop */ }
            }, 0);
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    private sameIds(a: any[], b: any[]): boolean {
        if (a === b) return true;
        if (!Array.isArray(a) || !Array.isArray(b)) return false;
        if (a.length !== b.length) return false;
        for (let i = 0; i < a.length; i++) {
            if ((a[i] + '') !== (b[i] + '')) return false;
        }
        return true;
    }
""")
@NgMethod("""
    private normalizeSelectedSessionIds(): string[] {
        try {
            const raw: any = this.selectedSessionIds;
            const arr = Array.isArray(raw) ? raw : (raw ? [raw] : []);
            const sessions = this.getSessionsForTree() || [];
            const available = new Set((sessions || []).map((s: any) => (s?.packingSessionId || s?.id || s?.sessionId || '').toString()));
            const out: string[] = [];
            const seen = new Set<string>();
            for (const v of arr) {
                const id = v === null || v === undefined ? '' : (v + '');
                if (!id || !available.has(id) || seen.has(id)) continue;
                seen.add(id);
                out.push(id);
            }
            if (!this.sameIds(out, this.selectedSessionIds)) {
                this.selectedSessionIds = out;
            }
            return out;
        } catch (e) {
            return [];
        }
    }
""")
@NgMethod("""
    private emitSelection(): void {
        try {
            const ids = this.normalizeSelectedSessionIds();
            if (!ids || ids.length === 0) {
                this._lastEmittedKey = '';
                if (this.selectedSessions) {
                    this.selectedSessions.emit([]);
                }
                return;
            }
            const key = ids.slice().sort().join('|');
            if (!key || key === this._lastEmittedKey) return;
            const sessions = this.getSelectedSessions(ids);
            if (!sessions || sessions.length === 0) return;
            this._lastEmittedKey = key;
            if (this.selectedSessions) {
                this.selectedSessions.emit(sessions);
            }
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    /**
     * Returns all sessions from the session metadata snapshot, sorted by planning date descending.
     */
    public getSessionsForTree(): any[] {
        const all = this._sessionSnapshot || [];
        const season = (this.selectedSeason || '').toString().trim();
        if (!season) return all;
        return (all || []).filter((s: any) => ((s?.seasonKey ?? s?.packingSessionSeason ?? s?.seasonYear ?? '') + '') === season);
    }
""")
@NgMethod("""
    public onSeasonChange($event: any): void {
        try {
            this.selectedSeason = ($event?.target?.value ?? '').toString();
            const sessions = this.getSessionsForTree();
            this.rebuildWeekGroups(sessions);
            this.scheduleEnsureSelection();
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    public getAvailableSeasons(): any[] {
        try {
            return this.availableSeasons || [];
        } catch (e) {
            return [];
        }
    }
""")
@NgMethod("""
    /**
     * Builds a minimal session snapshot for the selector.
     */
    public refreshSessionSnapshot(): void {
        try {
            const reports = Array.isArray(this._rawSessions) ? this._rawSessions : [];
            const mapped = (reports || []).map((s: any) => {
                const dtRaw = s?.packingSessionPlanningDate || s?.sessionPlanTime || s?.planningDate || s?.packingSessionStartDate || s?.sessionStartTime || null;
                const dt = dtRaw ? new Date(dtRaw) : null;
                const startRaw = s?.packingSessionStartDate || s?.sessionStartTime || null;
                const startDt = startRaw ? new Date(startRaw) : null;
                const dayNames = ['Sun', 'Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat'];
                const startDayIndex = (startDt && !isNaN(startDt.getTime()))
                    ? startDt.getDay()
                    : (dt && !isNaN(dt.getTime()) ? dt.getDay() : -1);
                const startDayLabel = (startDayIndex >= 0 && startDayIndex < dayNames.length)
                    ? dayNames[startDayIndex]
                    : 'Unknown';
                const seasonRaw = s?.packingSessionSeason;
                const seasonNum = (seasonRaw === null || seasonRaw === undefined || (seasonRaw + '').trim() === '') ? NaN : Number(seasonRaw);
                const seasonKey = isFinite(seasonNum) ? seasonNum.toString() : ((dt && !isNaN(dt.getTime())) ? (dt.getFullYear() + '') : '');
                const dayKey = (dt && !isNaN(dt.getTime()))
                    ? `${dt.getFullYear()}-${(dt.getMonth() + 1).toString().padStart(2, '0')}-${dt.getDate().toString().padStart(2, '0')}`
                    : 'Unknown';
                const displayDay = (dt && !isNaN(dt.getTime()))
                    ? dt.toLocaleDateString(undefined, { weekday: 'short', month: 'short', day: 'numeric' })
                    : 'Unknown';
                const weekInfo = this.buildWeekInfo(dt);
                const sortTime = (dt && !isNaN(dt.getTime())) ? dt.getTime() : 0;
                return {
                    packingSessionId: s?.packingSessionId || s?.id || s?.sessionId || null,
                    packingSessionName: s?.packingSessionName || s?.sessionName || s?.reportName || 'Session',
                    packingSessionSeason: isFinite(seasonNum) ? seasonNum : null,
                    seasonYear: seasonKey,
                    seasonKey,
                    packingSessionPlanningDate: s?.packingSessionPlanningDate || s?.sessionPlanTime || s?.planningDate || null,
                    packingSessionStartDate: s?.packingSessionStartDate || s?.sessionStartTime || null,
                    startDayIndex,
                    startDayLabel,
                    dayKey,
                    displayDay,
                    weekKey: weekInfo.weekKey,
                    weekLabel: weekInfo.weekLabel,
                    weekSort: weekInfo.weekSort,
                    sortTime
                };
            }).filter((s: any) => !!s.packingSessionId);
            mapped.sort((a: any, b: any) => {
                const ta = a.packingSessionPlanningDate ? new Date(a.packingSessionPlanningDate).getTime() : 0;
                const tb = b.packingSessionPlanningDate ? new Date(b.packingSessionPlanningDate).getTime() : 0;
                return tb - ta;
            });
            this._sessionSnapshot = mapped;
            const byKey = new Map<string, any>();
            for (const s of mapped) {
                const raw = s?.seasonKey ?? s?.packingSessionSeason ?? s?.seasonYear ?? '';
                const key = (raw === null || raw === undefined) ? '' : (raw + '').trim();
                if (!key) continue;
                if (!byKey.has(key)) {
                    byKey.set(key, { value: key, label: key });
                }
            }
            const seasons = Array.from(byKey.values());
            seasons.sort((a: any, b: any) => Number(b.value) - Number(a.value));
            this.availableSeasons = seasons;
            const selected = (this.selectedSeason || '').toString().trim();
            if (selected && !byKey.has(selected)) {
                this.selectedSeason = '';
            }
            this.rebuildWeekGroups(this.getSessionsForTree());
        } catch (e) {
            this._sessionSnapshot = [];
            this.availableSeasons = [];
            this.weekGroups = [];
        }
    }
""")
@NgMethod("""
    private reloadSessions(): void {
        try {
            this.sessionsService.loadIfEmpty();
            const rows = this.sessionsService.getSessions() || [];
            if (Array.isArray(rows) && rows.length > 0) {
                this._rawSessions = rows.slice();
                try { this.refreshSessionSnapshot(); this.scheduleEnsureSelection(); } catch {}
            } else {
                setTimeout(() => {
                    try {
                        const later = this.sessionsService.getSessions() || [];
                        if (Array.isArray(later)) {
                            this._rawSessions = later.slice();
                            this.refreshSessionSnapshot();
                            this.scheduleEnsureSelection();
                        }
                    } catch {}
                }, 50);
            }
        } catch (e) { /* no-op */ }
    }
""")
@NgMethod("""
    private buildWeekInfo(dt: any): any {
        try {
            if (!dt) {
                return { weekKey: 'unknown', weekLabel: 'Unknown Week', weekSort: 0 };
            }
            const d = (dt instanceof Date) ? new Date(dt.getTime()) : new Date(dt);
            if (!d || isNaN(d.getTime())) {
                return { weekKey: 'unknown', weekLabel: 'Unknown Week', weekSort: 0 };
            }
            const dow = d.getDay();
            const diff = (dow + 6) % 7; // Monday as start of week
            d.setDate(d.getDate() - diff);
            const y = d.getFullYear();
            const m = (d.getMonth() + 1).toString().padStart(2, '0');
            const day = d.getDate().toString().padStart(2, '0');
            const key = `${y}-${m}-${day}`;
            const label = `Week of ${d.toLocaleDateString(undefined, { year: 'numeric', month: 'short', day: 'numeric' })}`;
            return { weekKey: key, weekLabel: label, weekSort: d.getTime() };
        } catch (e) {
            return { weekKey: 'unknown', weekLabel: 'Unknown Week', weekSort: 0 };
        }
    }
""")
@NgMethod("""
    private rebuildWeekGroups(sessions: any[]): void {
        try {
            const groups = new Map<string, any>();
            (sessions || []).forEach((s: any) => {
                const key = s.weekKey || 'unknown';
                const label = s.weekLabel || 'Unknown Week';
                const sort = Number(s.weekSort || 0);
                if (!groups.has(key)) {
                    groups.set(key, { weekKey: key, weekLabel: label, weekSort: sort, sessions: [] });
                }
                groups.get(key).sessions.push(s);
            });
            const out = Array.from(groups.values()).sort((a: any, b: any) => Number(b.weekSort || 0) - Number(a.weekSort || 0));
            out.forEach((g: any) => {
                g.sessions.sort((a: any, b: any) => Number(b.sortTime || 0) - Number(a.sortTime || 0));
            });
            this.weekGroups = out;
        } catch (e) {
            this.weekGroups = [];
        }
    }
""")
@NgMethod("""
    public onFilterInput($event: any): void {
        try {
            this.filterText = ($event?.target?.value ?? '').toString();
        } catch (e) {
            this.filterText = '';
        }
    }
""")
@NgMethod("""
    private getSessionStartDayIndex(session: any): number {
        try {
            const idx = Number(session?.startDayIndex);
            if (isFinite(idx) && idx >= 0) return idx;
            const dtRaw = session?.packingSessionStartDate || session?.packingSessionPlanningDate || null;
            const dt = dtRaw ? new Date(dtRaw) : null;
            if (dt && !isNaN(dt.getTime())) return dt.getDay();
        } catch (e) {
            // no-op
        }
        return -1;
    }
""")
@NgMethod("""
    private getSessionsForDay(day: any): any[] {
        try {
            const target = Number(day?.index);
            if (!isFinite(target)) return [];
            const sessions = this.getSessionsForTree() || [];
            return (sessions || []).filter((s: any) => this.getSessionStartDayIndex(s) === target);
        } catch (e) {
            return [];
        }
    }
""")
@NgMethod("""
    public getDayTotalCount(day: any): number {
        try {
            return this.getSessionsForDay(day).length;
        } catch (e) {
            return 0;
        }
    }
""")
@NgMethod("""
    public getDaySelectedCount(day: any): number {
        try {
            const sessions = this.getSessionsForDay(day) || [];
            const ids = new Set<string>(this.normalizeSelectedSessionIds());
            let count = 0;
            for (const s of sessions) {
                const id = s?.packingSessionId || s?.id || s?.sessionId;
                if (id && ids.has(id.toString())) count++;
            }
            return count;
        } catch (e) {
            return 0;
        }
    }
""")
@NgMethod("""
    public isDayChecked(day: any): boolean {
        try {
            const total = this.getDayTotalCount(day);
            if (total === 0) return false;
            const selected = this.getDaySelectedCount(day);
            return selected >= total;
        } catch (e) {
            return false;
        }
    }
""")
@NgMethod("""
    public isDayIndeterminate(day: any): boolean {
        try {
            const total = this.getDayTotalCount(day);
            const selected = this.getDaySelectedCount(day);
            return selected > 0 && selected < total;
        } catch (e) {
            return false;
        }
    }
""")
@NgMethod("""
    public onDayToggle(day: any, $event: any): void {
        try {
            const checked = !!($event?.target?.checked);
            const sessions = this.getSessionsForDay(day) || [];
            const ids = new Set<string>(this.normalizeSelectedSessionIds());
            for (const s of sessions) {
                const id = s?.packingSessionId || s?.id || s?.sessionId;
                if (!id) continue;
                const key = id.toString();
                if (checked) ids.add(key);
                else ids.delete(key);
            }
            this.selectedSessionIds = Array.from(ids.values());
            this.scheduleEmitSelection();
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    private sessionMatchesFilter(session: any, q: string): boolean {
        try {
            const needle = (q || '').toString().toLowerCase();
            if (!needle) return true;
            const id = (session?.packingSessionId || '').toString().toLowerCase();
            const name = (session?.packingSessionName || '').toString().toLowerCase();
            const day = (session?.displayDay || '').toString().toLowerCase();
            const week = (session?.weekLabel || '').toString().toLowerCase();
            const label = (this.formatSessionLabel(session) || '').toString().toLowerCase();
            return id.includes(needle) || name.includes(needle) || day.includes(needle) || week.includes(needle) || label.includes(needle);
        } catch (e) {
            return false;
        }
    }
""")
@NgMethod("""
    public getFilteredWeekGroups(): any[] {
        try {
            const q = (this.filterText || '').toString().trim().toLowerCase();
            const groups = this.weekGroups || [];
            if (!q) return groups;
            const out: any[] = [];
            for (const g of groups) {
                const sessions = (g.sessions || []).filter((s: any) => this.sessionMatchesFilter(s, q));
                if (sessions.length > 0) {
                    out.push(Object.assign({}, g, { sessions }));
                }
            }
            return out;
        } catch (e) {
            return this.weekGroups || [];
        }
    }
""")
@NgMethod("""
    public isSelected(id: any): boolean {
        try {
            const key = (id ?? '').toString().trim();
            if (!key) return false;
            return (this.selectedSessionIds || []).some((x: any) => (x + '') === key);
        } catch (e) {
            return false;
        }
    }
""")
@NgMethod("""
    public onSessionToggle(sessionId: any, $event: any): void {
        try {
            const id = (sessionId ?? '').toString();
            if (!id) return;
            const checked = !!($event?.target?.checked);
            const ids = new Set<string>(this.normalizeSelectedSessionIds());
            if (checked) {
                ids.add(id);
            } else {
                ids.delete(id);
            }
            this.selectedSessionIds = Array.from(ids.values());
            this.scheduleEmitSelection();
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    public selectWeek(week: any): void {
        try {
            const ids = new Set<string>(this.normalizeSelectedSessionIds());
            const sessions = week?.sessions || [];
            for (const s of sessions) {
                const id = s?.packingSessionId || s?.id || s?.sessionId;
                if (id) ids.add(id.toString());
            }
            this.selectedSessionIds = Array.from(ids.values());
            this.scheduleEmitSelection();
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    public clearWeek(week: any): void {
        try {
            const ids = new Set<string>(this.normalizeSelectedSessionIds());
            const sessions = week?.sessions || [];
            for (const s of sessions) {
                const id = s?.packingSessionId || s?.id || s?.sessionId;
                if (id) ids.delete(id.toString());
            }
            this.selectedSessionIds = Array.from(ids.values());
            this.scheduleEmitSelection();
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    public getWeekSelectedCount(week: any): number {
        try {
            const ids = new Set<string>(this.normalizeSelectedSessionIds());
            const sessions = week?.sessions || [];
            let count = 0;
            for (const s of sessions) {
                const id = s?.packingSessionId || s?.id || s?.sessionId;
                if (id && ids.has(id.toString())) count++;
            }
            return count;
        } catch (e) {
            return 0;
        }
    }
""")
@NgMethod("""
    /**
     * Formats a session for display in the tree item label.
     * Shows: sessionName + time (HH:mm) if available
     */
    public formatSessionLabel(session: any): string {
        if (!session) return 'Unknown Session';
        const name = session.packingSessionName || session.reportName || 'Session';
        const day = (session.displayDay || session.dayKey || '').toString().trim();
        const dtRaw = session.packingSessionStartDate || session.packingSessionPlanningDate;
        const dt = dtRaw ? new Date(dtRaw) : null;
        if (dt && !isNaN(dt.getTime())) {
            const time = dt.toLocaleTimeString([], { hour: '2-digit', minute: '2-digit' });
            return day ? `${day} ${time} - ${name}` : `${name} (${time})`;
        }
        return day ? `${day} - ${name}` : name;
    }
""")
@NgMethod("""
    /**
     * Ensures a day and session are selected when data is available.
     */
    public ensureSelection(): void {
        try {
            const sessions = this.getSessionsForTree();
            if (!sessions || sessions.length == 0) {
                this.selectedSessionIds = [];
                this._lastEmittedKey = '';
                return;
            }
            const ids = this.normalizeSelectedSessionIds();
            if (!ids || ids.length === 0) {
                const first = sessions[0];
                const next = first?.packingSessionId ? [first.packingSessionId] : [];
                this.selectedSessionIds = next;
            }
            this.scheduleEmitSelection();
        } catch (e) {
            // no-op
        }
    }
""")
@NgMethod("""
    /**
     * Returns session objects matching the current selectedSessionIds.
     */
    public getSelectedSessions(ids?: any[]): any[] {
        const use = Array.isArray(ids) ? ids : this.normalizeSelectedSessionIds();
        const reports = this.getSessionsForTree() || [];
        if (!use || use.length === 0) return [];
        const byId = new Map<string, any>();
        for (const r of reports) {
            const id = r?.packingSessionId || r?.id || r?.sessionId || null;
            if (id) byId.set(id.toString(), r);
        }
        const out: any[] = [];
        for (const id of use) {
            const key = id === null || id === undefined ? '' : (id + '');
            const row = byId.get(key);
            if (row) out.push(row);
        }
        return out;
    }
""")
public class SeasonSessionSelectTree extends DivSimple<SeasonSessionSelectTree> implements INgComponent<SeasonSessionSelectTree> {
    // Builds the template once as a static element tree. Each quoted attribute value is an Angular
    // binding or event expression evaluated against the TypeScript fields and methods declared on
    // the class, so renaming one of those members means changing the matching string here as well.
    public SeasonSessionSelectTree() {
        // The container stays between 280 and 360 pixels wide, fills its parent's height and
        // scrolls vertically when the week list is longer. The border and background read theme
        // custom properties, and the border falls back to a grey when its property is undefined.
        addClass("season-session-tree-container");
        addStyle("min-width", "280px");
        addStyle("max-width", "360px");
        addStyle("height", "100%");
        addStyle("overflow-y", "auto");
        addStyle("border-right", "1px solid var(--wa-color-surface-border, #e0e0e0)");
        addStyle("padding", "10px");
        addStyle("background", "var(--wa-color-surface-default)");

        // The header row has the title on the left and, on the right, the season picker, the
        // selected count and the global select and clear buttons, laid out by the flex rules in
        // the stylesheet below.
        DivSimple<?> header = new DivSimple<>();
        header.addClass("season-session-header");
        header.add(new DivSimple<>().addClass("season-session-title").add("Sessions"));
        DivSimple<?> headerRight = new DivSimple<>();
        headerRight.addClass("season-session-header-right");

        DivSimple<?> seasonSelectWrap = new DivSimple<>();
        seasonSelectWrap.addClass("season-session-season-select");
        DivSimple<?> seasonSelect = new DivSimple<>();
        // setTag turns the generic div into a native select element, so (change) delivers an event
        // whose target.value onSeasonChange can read.
        seasonSelect.setTag("select");
        // The [value] binding keeps the picker in step when code changes selectedSeason. This
        // happens, for example, when refreshSessionSnapshot blanks a stored season that none of
        // the loaded rows carries.
        seasonSelect.addAttribute("[value]", "selectedSeason");
        // onSeasonChange stores the chosen value as a string, rebuilds weekGroups from only that
        // season's sessions and schedules ensureSelection. ensureSelection normalises the ids,
        // which drops ids from other seasons. If none remain, it selects the first session (latest
        // planning date) and then schedules an emit. A season with no sessions clears the ids and
        // the emitted key and returns without emitting.
        seasonSelect.addAttribute("(change)", "onSeasonChange($event)");
        // An empty value means no season filter, because getSessionsForTree returns the whole
        // snapshot when selectedSeason is blank. The option is marked selected whenever
        // selectedSeason is falsy.
        seasonSelect.add(new DivSimple<>().setTag("option")
            .addAttribute("[value]", "''")
            .addAttribute("[selected]", "!selectedSeason")
            .add("All Seasons"));
        // One option is rendered per distinct season key, sorted numerically with the largest
        // first. A key is the numeric packingSessionSeason when it is present, otherwise the
        // planning-date year. Rows with neither key get no option, but they still appear under All
        // Seasons.
        seasonSelect.add(new DivSimple<>().setTag("option")
            .addAttribute("*ngFor", "let season of availableSeasons")
            .addAttribute("[value]", "season.value")
            .addAttribute("[selected]", "season.value === selectedSeason")
            .add("{{season.label}}"));
        // availableSeasons is rebuilt each time rows arrive: once from ngAfterViewInit via
        // reloadSessions, which re-reads once after 50 ms if the service still has no rows after
        // loadIfEmpty, and again on every changed() notification from SessionsListService. Any
        // earlier subscription is unsubscribed before a new one is made, and ngOnDestroy
        // unsubscribes.
        seasonSelectWrap.add(seasonSelect);
        headerRight.add(seasonSelectWrap);

        // This counts the raw selectedSessionIds. ngDoCheck normalises the ids on each
        // change-detection pass and writes the array back without duplicates or ids outside the
        // current season, so the number follows what emitSelection would send. ngDoCheck also
        // schedules an emit whenever the sorted, non-empty id key differs from _lastObservedKey.
        headerRight.add(new DivSimple<>().addClass("season-session-count")
            .add("{{(selectedSessionIds || []).length}} selected"));
        DivSimple<?> headerActions = new DivSimple<>();
        headerActions.addClass("season-session-header-actions");
        // selectAllSessions selects every session of the current season, ignoring the text filter,
        // and gathers the ids through a Set so duplicates collapse. emitSelection sorts the ids
        // before joining them into its change key. Selecting b then a gives the key a|b, the same
        // as a then b, so reordering alone never re-emits.
        headerActions.add(new WaButton()
            .setSize(Size.Small)
            .setAppearance(Appearance.Outlined)
            .setVariant(Variant.Success)
            .addAttribute("(click)", "selectAllSessions()")
            .add(new Icon().setName("calendar")));
        // clearAllSessions empties the ids and resets both the emitted and the observed keys. The
        // deferred emitSelection therefore sends an empty array, and a later reselection of the
        // same sessions is emitted again instead of being treated as unchanged.
        headerActions.add(new WaButton()
            .setSize(Size.Small)
            .setAppearance(Appearance.Outlined)
            .setVariant(Variant.Neutral)
            .addAttribute("(click)", "clearAllSessions()")
            .add(new Icon().setName("calendar")));
        headerRight.add(headerActions);
        header.add(headerRight);
        add(header);

        DivSimple<?> filterRow = new DivSimple<>();
        filterRow.addClass("season-session-filter");
        // The filter text is stored on each input event and only narrows the rendered week groups
        // through getFilteredWeekGroups. It triggers no emit and changes neither the weekday
        // counts nor select-all, which both work on the whole season.
        filterRow.add(new InputSearchType()
            .addAttribute("placeholder", "Filter sessions")
            .addAttribute("[value]", "filterText")
            .addAttribute("(input)", "onFilterInput($event)"));
        add(filterRow);

        // In the weekday chips, dayFilters lists Monday first, but each entry's index follows
        // JavaScript getDay numbering, where Sunday is 0. The Sun entry therefore carries index 0
        // and matches startDayIndex values computed the same way.
        DivSimple<?> dayFilters = new DivSimple<>();
        dayFilters.addClass("season-session-day-filters");
        // The condition hides the chip row only when dayFilters is empty. The field starts with
        // seven entries.
        dayFilters.addAttribute("*ngIf", "(dayFilters || []).length > 0");
        DivSimple<?> dayItem = new DivSimple<>();
        dayItem.addClass("season-session-day");
        dayItem.addAttribute("*ngFor", "let day of dayFilters");
        DivSimple<?> dayLabel = new DivSimple<>();
        dayLabel.setTag("label");
        dayLabel.addClass("season-session-day-label");
        // The box is checked only when the day has sessions and all of them are selected, and it
        // is indeterminate when some but not all are. Both counts come from getSessionsForDay,
        // which matches on startDayIndex: the start date's weekday, else the planning date's, else
        // -1, which puts the session under no day. onDayToggle adds or removes all of that day's
        // ids and leaves other days' selections in place.
        dayLabel.add(new InputCheckBoxType()
            .addAttribute("[checked]", "isDayChecked(day)")
            .addAttribute("[indeterminate]", "isDayIndeterminate(day)")
            .addAttribute("(change)", "onDayToggle(day, $event)"));
        dayLabel.add(new DivSimple<>().setTag("span")
            .addClass("season-session-day-text")
            .add("{{day.label}}"));
        // Shows selected over total for the day. For example, three Tuesday sessions in the season
        // with one selected shows 1/3 and leaves the Tue box indeterminate. A day with no sessions
        // shows 0/0 and is neither checked nor indeterminate.
        dayLabel.add(new DivSimple<>().setTag("span")
            .addClass("season-session-day-count")
            .add("{{getDaySelectedCount(day)}}/{{getDayTotalCount(day)}}"));
        dayItem.add(dayLabel);
        dayFilters.add(dayItem);
        add(dayFilters);

        DivSimple<?> groups = new DivSimple<>();
        groups.addClass("season-session-groups");
        // buildWeekInfo finds each session's week by stepping its planning date back (weekday + 6)
        // % 7 days, so a Sunday moves back six days, a Wednesday two and a Monday none. That
        // Monday's local date becomes the week key and its timestamp the sort value. Sessions
        // without a valid date share an unknown week with sort value 0.
        DivSimple<?> weekGroup = new DivSimple<>();
        weekGroup.addClass("season-session-week");
        // getFilteredWeekGroups returns weekGroups unchanged when the filter is blank. Otherwise
        // it copies each group with only its matching sessions and drops groups left empty.
        // Matching is a case-insensitive substring test on the id, name, display day, week label
        // and formatted label. rebuildWeekGroups orders the groups by descending Monday timestamp
        // and the sessions within each group by descending planning time.
        weekGroup.addAttribute("*ngFor", "let week of getFilteredWeekGroups()");
        DivSimple<?> weekHeader = new DivSimple<>();
        weekHeader.addClass("season-session-week-header");
        // The title reads "Week of" followed by the locale date of that Monday, or "Unknown Week"
        // for undated sessions.
        weekHeader.add(new DivSimple<>().addClass("season-session-week-title").add("{{week.weekLabel}}"));
        // When a filter is active, week is the filtered copy. Both numbers, and the buttons beside
        // them, then cover only the sessions currently shown in that week.
        weekHeader.add(new DivSimple<>().addClass("season-session-week-count").add("{{getWeekSelectedCount(week)}} / {{(week.sessions || []).length}}"));
        DivSimple<?> weekActions = new DivSimple<>();
        weekActions.addClass("season-session-week-actions");
        // selectWeek merges this week's visible session ids into the normalised selection. The Set
        // keeps an already selected id from being added twice.
        weekActions.add(new WaButton()
            .setSize(Size.Small)
            .setAppearance(Appearance.Outlined)
            .setVariant(Variant.Success)
            .addAttribute("(click)", "selectWeek(week)")
            .add(new Icon().setName("calendar")));
        // clearWeek removes only this week's visible ids. It keeps selections from other weeks and
        // from this season's sessions hidden by the filter.
        weekActions.add(new WaButton()
            .setSize(Size.Small)
            .setAppearance(Appearance.Outlined)
            .setVariant(Variant.Success)
            .addAttribute("(click)", "clearWeek(week)")
            .add(new Icon().setName("calendar")));
        weekHeader.add(weekActions);
        weekGroup.add(weekHeader);

        DivSimple<?> weekList = new DivSimple<>();
        weekList.addClass("season-session-week-list");
        // Each row renders one snapshot record. Its id is taken from packingSessionId, id or
        // sessionId, and rows lacking all three were dropped when the snapshot was built. The name
        // falls back to "Session". displayDay is the locale short weekday, month and day of the
        // planning date, or "Unknown" when no valid date exists.
        DivSimple<?> row = new DivSimple<>();
        row.addClass("season-session-row");
        // One row is rendered per session of the group, in the order rebuildWeekGroups set.
        row.addAttribute("*ngFor", "let session of week.sessions");
        DivSimple<?> label = new DivSimple<>();
        label.setTag("label");
        label.addClass("season-session-label");
        // The element id embeds the session id. isSelected compares string forms, so numeric and
        // string ids match. onSessionToggle ignores an empty id, then adds this id to or deletes
        // it from the normalised set according to the box's new checked state, and schedules an
        // emit.
        label.add(new InputCheckBoxType()
            .addAttribute("[id]", "'season-session-' + session.packingSessionId")
            .addAttribute("[checked]", "isSelected(session.packingSessionId)")
            .addAttribute("(change)", "onSessionToggle(session.packingSessionId, $event)"));
        // formatSessionLabel joins the day text, the local hour and minute of the start (or else
        // planning) date and the name as "day time - name". Without a valid date it drops the
        // time. Without day text it gives "name (time)" or just the name.
        label.add(new DivSimple<>().setTag("span")
            .addClass("season-session-text")
            .add("{{ formatSessionLabel(session) }}"));
        row.add(label);
        weekList.add(row);
        weekGroup.add(weekList);
        groups.add(weekGroup);
        add(groups);

        // Shown when nothing is left to render, either because the season has no sessions or
        // because the filter matched none.
        add(new DivSimple<>().addClass("season-session-empty")
            .addAttribute("*ngIf", "getFilteredWeekGroups().length === 0")
            .add("No sessions found."));

        // An inline stylesheet for the classes assigned above. The button selectors style the
        // buttons in the header and week action rows, and each theme custom property falls back to
        // a fixed colour when undefined.
        add(new Style().setText("""
            .season-session-tree-container {
                scrollbar-width: thin;
            }
            .season-session-header {
                display: flex;
                align-items: center;
                justify-content: space-between;
                gap: 8px;
                margin-bottom: 8px;
            }
            .season-session-header-right {
                display: flex;
                align-items: center;
                gap: 8px;
            }
            .season-session-title {
                font-size: 14px;
                font-weight: 600;
            }
            .season-session-count {
                font-size: 12px;
                opacity: 0.7;
            }
            .season-session-header-actions {
                display: flex;
                gap: 6px;
            }
            .season-session-filter input {
                width: 100%;
                padding: 6px 8px;
                border: 1px solid var(--wa-color-surface-border, #d0d0d0);
                border-radius: 6px;
                background: var(--wa-color-surface-default, #ffffff);
                font-size: 12px;
            }
            .season-session-season-select select {
                padding: 4px 6px;
                border: 1px solid var(--wa-color-surface-border, #d0d0d0);
                border-radius: 6px;
                background: var(--wa-color-surface-default, #ffffff);
                font-size: 11px;
            }
            .season-session-day-filters {
                display: flex;
                flex-wrap: wrap;
                gap: 6px;
                margin-top: 6px;
            }
            .season-session-day-label {
                display: inline-flex;
                align-items: center;
                gap: 6px;
                padding: 2px 6px;
                border: 1px solid var(--wa-color-surface-border, #d0d0d0);
                border-radius: 6px;
                background: var(--wa-color-surface-default, #ffffff);
                font-size: 11px;
                color: var(--wa-color-text-normal, #222222);
            }
            .season-session-day-label input {
                margin: 0;
            }
            .season-session-day-count {
                opacity: 0.6;
                font-size: 10px;
            }
            .season-session-groups {
                display: flex;
                flex-direction: column;
                gap: 10px;
                margin-top: 8px;
            }
            .season-session-week {
                border-top: 1px solid var(--wa-color-surface-border, #e0e0e0);
                padding-top: 8px;
            }
            .season-session-week:first-child {
                border-top: 0;
                padding-top: 0;
            }
            .season-session-week-header {
                display: flex;
                align-items: center;
                gap: 8px;
            }
            .season-session-week-title {
                font-size: 12px;
                font-weight: 600;
            }
            .season-session-week-count {
                font-size: 11px;
                opacity: 0.7;
                margin-left: auto;
            }
            .season-session-week-actions {
                display: flex;
                gap: 6px;
            }
            .season-session-header-actions button,
            .season-session-week-actions button {
                border: 1px solid var(--wa-color-surface-border, #d0d0d0);
                background: transparent;
                color: var(--wa-color-surface-text, #333);
                padding: 2px 6px;
                border-radius: 4px;
                font-size: 11px;
                cursor: pointer;
            }
            .season-session-week-list {
                display: flex;
                flex-direction: column;
                gap: 4px;
                margin-top: 6px;
            }
            .season-session-row {
                display: flex;
            }
            .season-session-label {
                display: flex;
                align-items: flex-start;
                gap: 8px;
                cursor: pointer;
                font-size: 12px;
                line-height: 1.2;
                color: var(--wa-color-text-normal, #222222);
            }
            .season-session-label input {
                margin-top: 2px;
            }
            .season-session-text {
                display: block;
                color: var(--wa-color-text-normal, #222222) !important;
            }
            .season-session-empty {
                margin-top: 10px;
                font-size: 12px;
                opacity: 0.7;
            }
            """));
    }
}
