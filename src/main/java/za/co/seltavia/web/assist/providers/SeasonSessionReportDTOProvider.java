/*
 * Declares an Angular service provider whose TypeScript body keeps one season report (a year plus
 * a list of session reports) and turns it into rows for a grouped Ag-Grid tree. setSessionReport
 * and setSeasonReport replace that report and then call notifyUpdate; the year comes from the DTO
 * or from its first session's times, with the current year as the fallback. getAllSeasonRows
 * flattens every session with flattenSeasonRows and prefixes each rowId, and a matching last path
 * entry, with the session id, so session 7's row 3 becomes 7-3. prunePath shortens row paths to
 * the grid's active fields and merges truth rows that end up on the same path, and getGroupRowAgg
 * with __sumAll then totals each group row.
 */
package za.co.seltavia.web.assist.providers;

import com.jwebmp.core.base.angular.client.annotations.angular.NgServiceProvider;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgFields;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgServiceProvider;

import za.co.uweassist.web.dto.reports.SeasonReportDTO;

/**
 * flattenSeasonRows makes two passes over scaleOrBarcode. The first totals entries, weight and EKW
 * for each type|line|station key, and records staff, real pack instructions and intake status. The
 * second emits one station truth row for each kept station and instruction, then staff truth and
 * timesheet rows only when that station has staff. A No Instruction row is skipped once the
 * station has a real instruction. Waste goes only on the first truth row for a key, through
 * wasteAssigned. With accumulation on, a base target of 10 and 3 staff gives a target of 30; fEkw
 * floors 12.349 to 12.34, while fStd rounds 12.346 to 12.35.
 */
@NgServiceProvider(value =
        SeasonSessionReportDTODataService.class,
        variableName = "seasonReport",
        referenceName = "seasonSessionReportsProvider",
        deepMerge = true
        ,
        dataType = SeasonReportDTO.class,
        singleton = true)
@NgImportReference(value = "Subject", reference = "rxjs")
@NgMethod("""
          public getCurrentSession(): any {
            const reports = this.seasonReport?.sessionReports;
            if (Array.isArray(reports) && reports.length > 0) {
              return reports[0];
            }
            return null;
          }
        """)
@NgMethod("""
          // Replace the current season report with a single session DTO (rest-driven).
          public setSessionReport(dto: any): void {
            try {
              let year = 0;
              try {
                const raw = dto?.sessionPlanTime || dto?.sessionStartTime || dto?.sessionEndTime || dto?.first || dto?.last || null;
                const d = raw ? new Date(raw) : new Date();
                const y = d.getFullYear();
                year = isFinite(y) ? y : new Date().getFullYear();
              } catch (e) {
                year = new Date().getFullYear();
              }
              if (!dto) {
                this.seasonReport = { year, sessionReports: [] } as any;
              } else {
                this.seasonReport = { year, sessionReports: [dto] } as any;
              }
              this.notifyUpdate();
            } catch (e) {
              // no-op
            }
          }
        """)
@NgMethod("""
          // Replace the current season report with a full SeasonReportDTO (rest-driven).
          public setSeasonReport(dto: any): void {
            try {
              let year = 0;
              try {
                const raw = dto?.year;
                const y = Number(raw);
                if (isFinite(y) && y > 0) {
                  year = y;
                } else {
                  const first = Array.isArray(dto?.sessionReports) ? dto.sessionReports[0] : null;
                  const rawDate = first?.sessionPlanTime || first?.sessionStartTime || first?.sessionEndTime || null;
                  const d = rawDate ? new Date(rawDate) : new Date();
                  const y2 = d.getFullYear();
                  year = isFinite(y2) ? y2 : new Date().getFullYear();
                }
              } catch (e) {
                year = new Date().getFullYear();
              }
              if (!dto) {
                this.seasonReport = { year, sessionReports: [] } as any;
              } else {
                const reports = Array.isArray(dto.sessionReports) ? dto.sessionReports : [];
                this.seasonReport = Object.assign({}, dto, { year, sessionReports: reports }) as any;
              }
              this.notifyUpdate();
            } catch (e) {
              // no-op
            }
          }
        """)
@NgMethod("""
          public notifyUpdate(): void {
            try {
              if (this._notifyQueued) return;
              this._notifyQueued = true;
              Promise.resolve().then(() => {
                try {
                  try { this.restUpdate?.next?.(true); } catch {}
                  const upd: any = this.onUpdate as any;
                  if (upd && typeof upd.next === 'function') {
                    upd.next(true);
                  }
                } catch (e) {
                  // no-op
                } finally {
                  this._notifyQueued = false;
                }
              });
            } catch (e) {
              // no-op
            }
          }
        """)
@NgMethod("""
          public get sessionReport(): any {
            return this.getCurrentSession();
          }
        
          // Returns all rows across all sessions in the season
          public getAllSeasonRows(): any[] {
            const reports = this.seasonReport?.sessionReports || [];
            const out: any[] = [];
            for (const dto of reports) {
              const rows = this.flattenSeasonRows(dto);
              const sid = dto?.id || null;
              if (sid) {
                const prefix = sid.toString() + '-';
                for (const row of rows) {
                  if (!row) continue;
                  const oldId = row.rowId;
                  if (oldId !== undefined && oldId !== null) {
                    row.rowId = prefix + oldId;
                    if (Array.isArray(row.path) && row.path.length > 0) {
                      const lastIdx = row.path.length - 1;
                      if ((row.path[lastIdx] + '') === (oldId + '')) {
                        row.path[lastIdx] = row.rowId;
                      }
                    }
                  }
                }
              }
              out.push(...rows);
            }
            return out;
          }
        """)
@NgMethod("""
          public hasIntakeStations(): boolean {
            const dto = this.sessionReport;
            if (!dto) return false;
            const rows = this.flattenSeasonRows(dto);
            return rows.some((r: any) => r.type === 'Intake');
          }
        """)
@NgFields({
        // notifyUpdate uses _notifyQueued to coalesce calls. The first call in a tick queues one
        // microtask, and later calls in that tick return early, so two report updates in a row
        // emit true once on restUpdate, and on onUpdate when that has a next function. The flag is
        // cleared in finally, so a subscriber that throws does not block later notifications. In
        // getGroupRowAgg, station truth children take precedence over staff truth children, which
        // take precedence over all descendant data, so timesheet figures are not added on top of
        // the station totals they sit under.
        @NgField("public useRestSession: boolean = false;"),
        @NgField("public restUpdate = new Subject<boolean>();"),
        @NgField("private _notifyQueued: boolean = false;")})
@NgMethod("""
          // Implementation of the flattening rules previously performed on the server.
          // Converts the hierarchical SessionReportDTO into a flat array of rows for Ag-Grid.
          flattenSeasonRows(dto: any): any[] {
            const out: any[] = [];
            if (!dto || !dto.id || !Array.isArray(dto.scaleOrBarcode)) {
              return out;
            }
            const sessionName = dto.sessionName;
            let rid = 0;

            // Configuration flags from the session bonus structure
            const config = dto.config;
            const baseTarget = Number(config.numberOfUnitsOfTargetReachEKW);
            const accPerStaff = !config.targetDoesNotAccumulatePerStaff; // true means target multiplies by staff count
            const totalMustBeReached = !!config.stationTotalTargetMustBeReached;
            const payPerPi = !!config.payPerInstructionUnit;
            const defaultCents = Number(config.payTheStaffMemberCentsPerEKWThereafter);

            // Pass 1: Aggregate station-level and staff-level metrics and discover all stations
            const UNALLOCATED_ID = -10111;
            const stationAggs = new Map<string, any>();
            const stationsWithAnyStaff = new Set<string>();
            const stationsWithRealPi = new Set<string>(); // Tracks (type, line, station) with valid PI
            const anyProductionPi = new Set<string>(); // Tracks (line, station) with ANY real Scale/Barcode PI

            // Discovery set: Map of "LineName|StationName" -> isIntake
            const masterStations = new Map<string, boolean>();

            for (const sob of dto.scaleOrBarcode) {
              if (!sob) continue;
              const type = sob.id;
              const perPi = Array.isArray(sob.perInstructionReports) ? sob.perInstructionReports : [];

              for (const pir of perPi) {
                const isRealPi = !!pir.id && (pir.name || '').trim().length > 0 && (pir.name || '').toLowerCase() !== 'no instruction';

                for (const line of (Array.isArray(pir.lineReports) ? pir.lineReports : [])) {
                  const lineName = line.lineName;
                  for (const st of (Array.isArray(line.stationResults) ? line.stationResults : [])) {
                    const stationName = st.stationName;
                    const key = `${type}|${lineName}|${stationName}`;
                    const lineStationKey = `${lineName}|${stationName}`;

                    // Intake Discovery: If a station explicitly says it's intake in the DTO, honor it.
                    // Production buckets (Scale/Barcode) usually override Intake bucket status,
                    // but we must not skip intake data if it exists.
                    if (st.intake) {
                        masterStations.set(lineStationKey, true);
                    } else if (type === 'Scale' || type === 'Barcode') {
                        if (!masterStations.has(lineStationKey)) {
                            masterStations.set(lineStationKey, false);
                        }
                    } else if (type === 'Intake' && !masterStations.has(lineStationKey)) {
                        masterStations.set(lineStationKey, true);
                    }

                    if (isRealPi) {
                      stationsWithRealPi.add(key);
                      if (type === 'Scale' || type === 'Barcode') {
                          anyProductionPi.add(lineStationKey);
                      }
                    }

                    if (!stationAggs.has(key)) {
                      stationAggs.set(key, {
                        totalEkw: 0,
                        totalWeight: 0,
                        totalEntries: 0,
                        staffSet: new Set<string>(),
                        staffData: new Map<string, any>(),
                        unallocatedHasValues: false,
                        wasteAssigned: false
                      });
                    }
                    const agg = stationAggs.get(key);
                    const staffs = Array.isArray(st.sessionStaffResults) ? st.sessionStaffResults : [];

                    for (const staff of staffs) {
                      const sn = staff.staffNumber.toString();
                      let isUnallocated = false;
                      try { isUnallocated = (parseInt(sn) === UNALLOCATED_ID); } catch {}

                      if (!agg.staffData.has(sn)) {
                        agg.staffData.set(sn, { totalEkw: 0, totalEntries: 0 });
                      }
                      const sData = agg.staffData.get(sn);

                      for (const ts of (Array.isArray(staff.timesheetEntries) ? staff.timesheetEntries : [])) {
                        const safeNum = (v: any) => { const n = Number(v); return isFinite(n) ? n : 0; };
                        const ekw = safeNum(ts.results.ekwEquivalent);
                        const weight = safeNum(ts.results.weight);
                        // Sanitise VS metrics so NaN/Infinity do not propagate; nulls/NaN become 0 for aggregation only
                        const ekwVsScale = safeNum(ts.results.ekwEquivalentVsScale);
                        const weightVsScale = safeNum(ts.results.weightVsScale);
                        const ekwVsBarcode = safeNum(ts.results.ekwEquivalentVsBarcode);
                        const weightVsBarcode = safeNum(ts.results.weightVsBarcode);
                        const ekwVsIntake = safeNum(ts.results.ekwEquivalentVsIntake);
                        const weightVsIntake = safeNum(ts.results.weightVsIntake);

                        agg.totalEkw += ekw;
                        agg.totalWeight += weight;
                        agg.totalEkwVsScale = (agg.totalEkwVsScale || 0) + ekwVsScale;
                        agg.totalWeightVsScale = (agg.totalWeightVsScale || 0) + weightVsScale;
                        agg.totalEkwVsBarcode = (agg.totalEkwVsBarcode || 0) + ekwVsBarcode;
                        agg.totalWeightVsBarcode = (agg.totalWeightVsBarcode || 0) + weightVsBarcode;
                        agg.totalEkwVsIntake = (agg.totalEkwVsIntake || 0) + ekwVsIntake;
                        agg.totalWeightVsIntake = (agg.totalWeightVsIntake || 0) + weightVsIntake;

                        agg.totalEntries++;
                        sData.totalEkw += ekw;
                        sData.totalEkwVsScale = (sData.totalEkwVsScale || 0) + ekwVsScale;
                        sData.totalEkwVsBarcode = (sData.totalEkwVsBarcode || 0) + ekwVsBarcode;
                        sData.totalEkwVsIntake = (sData.totalEkwVsIntake || 0) + ekwVsIntake;
                        sData.totalEntries++;

                        if (!isUnallocated) {
                          stationsWithAnyStaff.add(key);
                          if (sn.trim().length > 0) {
                            agg.staffSet.add(sn);
                          }
                        } else {
                          if (Number(ts.results.count) > 0 || Number(ts.results.weight) > 0 || Number(ts.results.units) > 0 || Number(ts.results.ekwCount) > 0) {
                            stationsWithAnyStaff.add(key);
                            agg.unallocatedHasValues = true;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }

            // Pass 2: Generate flattened rows
            const syntheticNoPiStationKeys = new Set<string>();
            const seenNoPi = new Set<string>();
            const generatedKeys = new Set<string>(); // Tracks "type|lineName|stationName|isNoPi"

            for (const sob of dto.scaleOrBarcode) {
              if (!sob) continue;
              const type = sob.id;
              const perPi = Array.isArray(sob.perInstructionReports) ? sob.perInstructionReports : [];

              for (const pir of perPi) {
                const piNameRaw = (pir.name || '').toString().trim();
                const isNoPi = !pir.id || piNameRaw.length === 0 || piNameRaw.toLowerCase() === 'no instruction';

                for (const line of (Array.isArray(pir.lineReports) ? pir.lineReports : [])) {
                  const lineName = line.lineName;
                  for (const st of (Array.isArray(line.stationResults) ? line.stationResults : [])) {
                    const stationName = st.stationName;
                    const key = `${type}|${lineName}|${stationName}`;
                    const lineStationKey = `${lineName}|${stationName}`;

                    // Skip "No Instruction" rows if this station already has a real instruction assigned in this type.
                    if (isNoPi && stationsWithRealPi.has(key)) {
                      continue;
                    }
                    // Aggressive suppression: If this is a production type and the station has ANY real production PI, skip "No Instruction".
                    if (isNoPi && (type === 'Scale' || type === 'Barcode') && anyProductionPi.has(lineStationKey)) {
                      continue;
                    }

                    // Deduplicate "No Instruction" rows for the same station within a type.
                    if (isNoPi) {
                      if (seenNoPi.has(key)) continue;
                      seenNoPi.add(key);
                    }

                    const agg = stationAggs.get(key);

                    // Filter stations based on discovered intake status and current type
                    const isIntakeStation = !!masterStations.get(lineStationKey);
                    if (type === 'Intake') {
                      if (!isIntakeStation) continue;
                    } else if (type === 'Scale' || type === 'Barcode') {
                      if (isIntakeStation) continue;
                    }

                    generatedKeys.add(`${type}|${lineName}|${stationName}`);

                    const staffCountAtStation = agg.staffSet.size;
                    const entriesCountAtStation = agg.totalEntries;
                    const stationTarget = accPerStaff ? (baseTarget * staffCountAtStation) : baseTarget;

                    const staffs = Array.isArray(st.sessionStaffResults) ? st.sessionStaffResults : [];

                    // Waste metrics (station-global, available for all types)
                    let stationWasteCount = 0;
                    let stationWasteKg = 0;
                    let stationWasteEkw = 0;
                    if (st.stationResults) {
                      stationWasteCount = Number(st.stationResults.wasteCount);
                      stationWasteKg = Number(st.stationResults.wasteKg);
                      stationWasteEkw = Number(st.stationResults.wasteEkw);
                    }

                    const fEkw = (v: any) => { const n = Number(v); return isFinite(n) ? Math.floor(n * 100) / 100 : 0; };
                    const fStd = (v: any) => { const n = Number(v); return isFinite(n) ? Math.round(n * 100) / 100 : 0; };

                    // Always add the official Station Totals row for this PI/Station
                    // This ensures the station is the "source of truth" regardless of staff allocation.
                    const stationTruthRow: any = {
                      rowId: (++rid).toString(),
                      sessionName,
                      type,
                      packInstructionId: pir.id,
                      packInstructionName: pir.name || 'No Instruction',
                      packInstructionFileNumber: pir.fileNumber || '',
                      lineName,
                      stationName,
                      stationNumber: stationName,
                      intake: !!st.intake,
                      staffCountAtStation,
                      entriesCountAtStation,
                      staffIds: Array.from(agg.staffSet), // Store for accurate aggregation when staff rows are pruned
                      unallocatedHasValues: agg.unallocatedHasValues,
                      isStationTruth: true, // Marker for aggregator
                      staffFirstName: '',
                      staffLastName: '',
                      staffName: 'Station Results',
                      staffNumber: '',
                      lastLogOld: false,
                      targetEkw: fEkw(stationTarget),
                      stationTargetEkw: fEkw(stationTarget)
                    };
                    stationTruthRow.path = [type, stationTruthRow.packInstructionName, lineName, stationName];
                    this.__copyMetrics(st.stationResults, stationTruthRow);
                    stationTruthRow.wasteKg = fStd(stationWasteKg);
                    stationTruthRow.wasteCount = fStd(stationWasteCount);
                    stationTruthRow.wasteEkw = agg.wasteAssigned ? 0 : fEkw(stationWasteEkw);

                    this.__applyAliases(stationTruthRow, stationWasteCount, stationWasteKg, agg.wasteAssigned, agg.totalWeight);
                    agg.wasteAssigned = true;
                    out.push(stationTruthRow);

                    if (staffs.length === 0 || !stationsWithAnyStaff.has(key)) {
                      continue;
                    }

                    for (const staff of staffs) {
                      const sn = staff.staffNumber.toString();
                      const staffIdentifier = (staff.staffName || 'Staff') + ' (' + sn + ')';
                      let isUnallocated = false;
                      try { isUnallocated = (parseInt(sn) === UNALLOCATED_ID); } catch {}

                      const sData = agg.staffData.get(sn);

                      // Add Staff Truth Row to act as the group node for individual timesheets
                      const staffTruthRow: any = {
                        rowId: (++rid).toString(),
                        sessionName,
                        type,
                        packInstructionId: pir.id,
                        packInstructionName: pir.name || 'No Instruction',
                        packInstructionFileNumber: pir.fileNumber || '',
                        lineName,
                        stationName,
                        stationNumber: stationName,
                        intake: !!st.intake,
                        staffName: staff.staffName,
                        staffNumber: sn,
                        staffCountAtStation,
                        entriesCountAtStation,
                        unallocatedHasValues: agg.unallocatedHasValues,
                        isStaffTruth: true,
                        stationTargetEkw: fEkw(stationTarget)
                      };
                      staffTruthRow.path = [type, staffTruthRow.packInstructionName, lineName, stationName, staffIdentifier];
                      this.__parseStaffName(staff, staffTruthRow);
                      this.__copyMetrics(staff.timesheets, staffTruthRow);

                      // Reset waste on staff row to avoid double counting if simple SUM is used (aggregator handles this anyway)
                      this.__applyAliases(staffTruthRow, 0, 0, true, agg.totalWeight);
                      out.push(staffTruthRow);

                      for (const ts of (Array.isArray(staff.timesheetEntries) ? staff.timesheetEntries : [])) {
                        const tsRow: any = {
                          rowId: (++rid).toString(),
                          sessionName,
                          type,
                          packInstructionId: pir.id,
                          packInstructionName: pir.name || 'No Instruction',
                          packInstructionFileNumber: pir.fileNumber || '',
                          lineName,
                          stationName,
                          stationNumber: stationName,
                          intake: !!st.intake,
                          staffName: staff.staffName,
                          staffNumber: sn,
                          timesheetId: ts.id,
                          staffCountAtStation,
                          entriesCountAtStation,
                          unallocatedHasValues: agg.unallocatedHasValues,
                          stationTargetEkw: fEkw(stationTarget)
                        };
                        // Leaf path: Station -> Staff -> Timesheet
                        tsRow.path = [type, tsRow.packInstructionName, lineName, stationName, staffIdentifier, tsRow.rowId];
                        this.__parseStaffName(staff, tsRow);
                        this.__copyMetrics(ts.results, tsRow);

                        // For individual timesheets, we also clear aliases to ensure only StationTruth is the primary source
                        this.__applyAliases(tsRow, 0, 0, true, agg.totalWeight);

                        const lastTime = tsRow.last ? new Date(tsRow.last).getTime() : 0;
                        tsRow.lastLogOld = lastTime > 0 && (Date.now() - lastTime > 600000);

                        out.push(tsRow);
                      }
                    }
                  }
                }
              }
            }
            return out;
          }
        """)
@NgMethod("""
          private __parseStaffName(staff: any, row: any) {
            if (!staff) return;
            const fullName = (staff.staffName || '').toString().trim();
            row.staffName = fullName;
            const parts = fullName.split(' ');
            if (parts.length > 1) {
              row.staffFirstName = parts[0];
              row.staffLastName = parts.slice(1).join(' ');
            } else {
              row.staffFirstName = fullName;
              row.staffLastName = '';
            }
          }
        """)
@NgMethod("""
          private __applyAliases(tsRow: any, stationWasteCount: number, stationWasteKg: number, alreadyAssigned: boolean, stationTotalWeight: number) {
            const fStd = (v: any) => { const n = Number(v); return isFinite(n) ? Math.round(n * 100) / 100 : 0; };
            if (!alreadyAssigned) {
              tsRow.wasteCount = fStd(stationWasteCount);
              tsRow.wasteKg = fStd(stationWasteKg);
              tsRow.wastePercentageVsScale = this.__safeDiv(stationWasteKg, stationTotalWeight, 100.0);
              if (tsRow.wastePercentageVsScale !== null) tsRow.wastePercentageVsScale = fStd(tsRow.wastePercentageVsScale);
            } else {
              tsRow.wasteCount = 0;
              tsRow.wasteKg = 0;
              tsRow.wastePercentageVsScale = null;
            }
          }
        """)
@NgMethod("""
          private __copyMetrics(src: any, dst: any) {
            if (!src || !dst) return;
            const fEkw = (v: any) => { const n = Number(v); return isFinite(n) ? Math.floor(n * 100) / 100 : 0; };
            const fStd = (v: any) => { const n = Number(v); return isFinite(n) ? Math.round(n * 100) / 100 : 0; };

            dst.count = fStd(src.count);
            dst.weight = fStd(src.weight);
            dst.units = fStd(src.units);
            dst.boxes = fStd(src.boxes);
            dst.pallets = fStd(src.pallets);
            dst.locks = fStd(src.locks);
            dst.ekwCount = fEkw(src.ekwCount);
            dst.ekwEquivalent = fEkw(src.ekwEquivalent);
            dst.bonusEkw = fEkw(src.bonusEkw);
            dst.bonusEkwCents = fStd(src.bonusEkwCents);
            dst.targetKg = fStd(src.targetKg);
            dst.targetEkw = fEkw(src.targetEkw);
            dst.wasteCount = fStd(src.wasteCount);
            dst.wasteKg = fStd(src.wasteKg);
            dst.wasteEkw = fEkw(src.wasteEkw);
            {
              const n = Number(src.wastePercentageVsScale);
              dst.wastePercentageVsScale = isFinite(n) ? fStd(n) : null;
            }
            dst.packedUnderTargetEkw = fEkw(src.packedUnderTargetEkw);
            dst.packedBonusEkw = fEkw(src.packedBonusEkw);
            dst.averageEkw = fEkw(src.averageEkw);
            dst.averageWaste = fStd(src.averageWaste);
            dst.first = src.first;
            dst.last = src.last;
          }
        """)
@NgMethod("""
          __mergeMetrics(dst: any, src: any) {
            if (!dst || !src) return;
            const fEkw = (v: any) => { const n = Number(v); return isFinite(n) ? Math.floor(n * 100) / 100 : 0; };
            const fStd = (v: any) => { const n = Number(v); return isFinite(n) ? Math.round(n * 100) / 100 : 0; };
            const n = (v: any) => { const num = Number(v); return isFinite(num) ? num : 0; };

            dst.count = fStd(n(dst.count) + n(src.count));
            dst.weight = fStd(n(dst.weight) + n(src.weight));
            dst.units = fStd(n(dst.units) + n(src.units));
            dst.boxes = fStd(n(dst.boxes) + n(src.boxes));
            dst.pallets = fStd(n(dst.pallets) + n(src.pallets));
            dst.locks = fStd(n(dst.locks) + n(src.locks));
            dst.ekwCount = fEkw(n(dst.ekwCount) + n(src.ekwCount));
            dst.ekwEquivalent = fEkw(n(dst.ekwEquivalent) + n(src.ekwEquivalent));
            dst.bonusEkw = fEkw(n(dst.bonusEkw) + n(src.bonusEkw));
            dst.bonusEkwCents = fStd(n(dst.bonusEkwCents) + n(src.bonusEkwCents));
            dst.targetKg = fStd(Math.max(n(dst.targetKg), n(src.targetKg)));
            dst.targetEkw = fEkw(Math.max(n(dst.targetEkw), n(src.targetEkw)));
            dst.stationTargetEkw = fEkw(Math.max(n(dst.stationTargetEkw), n(src.stationTargetEkw)));
            dst.wasteCount = fStd(n(dst.wasteCount) + n(src.wasteCount));
            dst.wasteKg = fStd(n(dst.wasteKg) + n(src.wasteKg));
            dst.wasteEkw = fEkw(n(dst.wasteEkw) + n(src.wasteEkw));
            dst.entriesCountAtStation = n(dst.entriesCountAtStation) + n(src.entriesCountAtStation);
            if (Array.isArray(src.staffIds)) {
                if (!Array.isArray(dst.staffIds)) dst.staffIds = [];
                src.staffIds.forEach((id:any) => { if (dst.staffIds.indexOf(id) === -1) dst.staffIds.push(id); });
                dst.staffCountAtStation = dst.staffIds.length;
            }
            const totalWeight = n(dst.weight);
            dst.wastePercentageVsScale = this.__safeDiv(n(dst.wasteKg), totalWeight, 100.0);
            if (dst.wastePercentageVsScale !== null) dst.wastePercentageVsScale = fStd(dst.wastePercentageVsScale);

            const lastT = (x: any) => { if (!x) return 0; const d = new Date(x); return isFinite(d.getTime()) ? d.getTime() : 0; };
            if (lastT(src.last) > lastT(dst.last)) dst.last = src.last;
            if (src.first && (lastT(src.first) < lastT(dst.first) || !dst.first)) dst.first = src.first;
          }
        """)
@NgMethod("""
          // Returns null if denominator is zero or the result is not finite; otherwise returns (num/den) * scale
          private __safeDiv(num: any, den: any, scale?: number): number | null {
            const a = Number(num);
            const b = Number(den);
            const s = (typeof scale === 'number' ? scale : 1);
            if (!isFinite(a) || !isFinite(b) || b === 0) return null;
            const r = (a / b) * s;
            return isFinite(r) ? r : null;
          }
        """)
@NgMethod("""
          getActiveFields(gridApi: any, colDefs: any[], component?: any): Set<string> {
            const active = new Set<string>();
            try {
              const colState = gridApi?.getColumnState?.();
              if (Array.isArray(colState) && colState.length > 0) {
                for (const s of colState) {
                  // Fields are considered active if they are visible OR if they are part of row grouping/pivoting
                  // Supported for various ag-grid versions (boolean flags or numeric indices)
                  const isGroup = s.rowGroup === true || (typeof s.rowGroupIndex === 'number');
                  const isPivot = s.pivot === true || (typeof s.pivotIndex === 'number');
                  if (!s.hide || isGroup || isPivot) {
                    active.add(s.colId || s.field);
                  }
                }
              } else {
                const getVisible = (defs: any[]) => {
                  for (const d of defs || []) {
                    // Include hidden fields if they are part of row grouping or pivot configuration
                    if (d && d.field && (d.hide !== true || d.rowGroup === true || d.pivot === true)) {
                      active.add(d.field);
                    }
                    if (d && Array.isArray(d.children)) getVisible(d.children);
                  }
                };
                let actualDefs = colDefs;
                if (!actualDefs || actualDefs.length === 0) actualDefs = gridApi?.getGridOption?.('columnDefs');
                if (!actualDefs || actualDefs.length === 0) actualDefs = component?.columnDefs;
                if (!actualDefs || actualDefs.length === 0) actualDefs = component?.gridOptions?.columnDefs;

                getVisible(actualDefs);
              }
            } catch (e) {}
            return active;
          }
        """)
@NgMethod("""
          prunePath(rows: any[], activeFields: Set<string>): any[] {
            if (!rows || !rows.length) return rows || [];

            const hasType = !activeFields || activeFields.size === 0 || activeFields.has('type');
            const hasPi = activeFields && activeFields.size > 0 ? (activeFields.has('packInstructionName') || activeFields.has('packInstructionId')) : false;
            const hasLine = !activeFields || activeFields.size === 0 || activeFields.has('lineName');
            const hasStation = !activeFields || activeFields.size === 0 || activeFields.has('stationName') || activeFields.has('stationNumber');
            const hasStaff = activeFields && activeFields.size > 0 ? (activeFields.has('staffName') || activeFields.has('staffNumber') || activeFields.has('staffFirstName')) : false;
            const hasTimesheet = activeFields && activeFields.size > 0 ? activeFields.has('timesheetId') : false;

            const res: any[] = [];
            const pathToTruth = new Map();

            for (const r of rows) {
              // 1. Skip staff/timesheet rows if the current table view doesn't explicitly want them.
              // This ensures station-only tables (like ScaleSessionStationTable) remain as clean lists of stations.
              if (!hasStaff && (r.isStaffTruth || (r.staffNumber && r.staffNumber.toString().trim().length > 0))) { continue; }
              if (!hasTimesheet && r.timesheetId) { continue; }

              const op = r.path;
              if (!op || !Array.isArray(op)) { res.push(r); continue; }

              const np = [];
              if (hasType && op.length > 0) np.push(String(op[0] || '').trim());
              if (hasPi && op.length > 1) np.push(String(op[1] || '').trim());
              if (hasLine && op.length > 2) np.push(String(op[2] || '').trim());
              if (hasStation && op.length > 3) np.push(String(op[3] || '').trim());

              // Only extend path for staff/timesheet if they are active columns
              if (hasStaff && op.length > 4) np.push(String(op[4] || '').trim());
              if (hasTimesheet && op.length > 5) np.push(String(op[5] || '').trim());

              r.path = np;

              if (r.isStationTruth || r.isStaffTruth) {
                const pk = np.join('|');
                if (pathToTruth.has(pk)) {
                  const existing = pathToTruth.get(pk);
                  // Only merge metrics if they are at the same level of truth.
                  // This prevents merging a staff row into its parent station row during path truncation.
                  if (existing.isStationTruth === r.isStationTruth && existing.isStaffTruth === r.isStaffTruth) {
                     this.__mergeMetrics(existing, r);
                     continue;
                  }
                }
                pathToTruth.set(pk, r);
              }
              res.push(r);
            }
            return res;
          }
        """)
@NgMethod("""
          getGroupRowAgg(params: any): any {
            const node = params?.node;
            if (node?.data?.isStationTruth || node?.data?.isStaffTruth) {
              return this.__sumAll([node.data]);
            }

            const childNodes = (params?.rows || params?.nodes || params?.rowNode?.childrenAfterGroup || []) as any[];
            const truthStation = childNodes.filter(n => !!n.data?.isStationTruth);
            if (truthStation.length > 0) return this.__sumAll(truthStation.map(n => n.data));

            const truthStaff = childNodes.filter(n => !!n.data?.isStaffTruth);
            if (truthStaff.length > 0) return this.__sumAll(truthStaff.map(n => n.data));

            const leafData: any[] = [];
            const collect = (nodes: any[]) => {
              for (const n of nodes || []) {
                if (n.data) leafData.push(n.data);
                if (n.childrenAfterGroup) collect(n.childrenAfterGroup);
              }
            };
            collect(childNodes);
            return this.__sumAll(leafData);
          }
        """)
@NgMethod("""
          private __sumAll(arr: any[]): any {
            const fEkw = (v: any) => { const n = Number(v); return isFinite(n) ? Math.floor(n * 100) / 100 : 0; };
            const fStd = (v: any) => { const n = Number(v); return isFinite(n) ? Math.round(n * 100) / 100 : 0; };
            const sumF = (f: string) => arr.reduce((s, x) => s + (+x?.[f] || 0), 0);
            const maxF = (f: string) => {
                let m = 0;
                for (const x of arr) { const v = +x?.[f]; if (Number.isFinite(v) && v > m) m = v; }
                return m;
            };
            const maxD = (fields: string[]) => {
                let best: any = null, bestT = -Infinity;
                for (const r of arr) {
                    for (const f of fields) {
                        const v = r?.[f]; if (!v) continue;
                        const t = typeof v === 'number' ? v : new Date(v).getTime();
                        if (Number.isFinite(t) && t > bestT) { bestT = t; best = v; }
                    }
                }
                return best;
            };
            const minD = (fields: string[]) => {
                let best: any = null, bestT = Infinity;
                for (const r of arr) {
                    for (const f of fields) {
                        const v = r?.[f]; if (!v) continue;
                        const t = typeof v === 'number' ? v : new Date(v).getTime();
                        if (Number.isFinite(t) && t < bestT) { bestT = t; best = v; }
                    }
                }
                return best;
            };

            const res: any = {
              count: fStd(sumF('count')),
              weight: fStd(sumF('weight')),
              targetKg: fStd(maxF('targetKg')),
              ekwCount: fEkw(sumF('ekwCount')),
              units: fStd(sumF('units')),
              boxes: fStd(sumF('boxes')),
              pallets: fStd(sumF('pallets')),
              locks: fStd(sumF('locks')),
              ekwEquivalent: fEkw(sumF('ekwEquivalent')),
              bonusEkw: fEkw(sumF('bonusEkw')),
              bonusEkwCents: fStd(sumF('bonusEkwCents')),
              targetEkw: fEkw(maxF('targetEkw')),
              wasteCount: fStd(sumF('wasteCount')),
              wasteKg: fStd(sumF('wasteKg')),
              wasteEkw: fEkw(sumF('wasteEkw')),
              packedUnderTargetEkw: fEkw(sumF('packedUnderTargetEkw')),
              packedBonusEkw: fEkw(sumF('packedBonusEkw')),
              last: maxD(['last', 'timeOfLastWeighedTransaction','timeOfLastScannedTransaction','timeOfLateScannedTransaction']),
              first: minD(['first', 'timeOfFirstWeighedTransaction','timeOfFirstScannedTransaction']),
            };

            const w = res.weight || 0;
            const wk = res.wasteKg || 0;
            res.wastePercentageVsScale = w === 0 ? 0 : fStd((wk / w) * 100);
            res.wastePercentageBarcode = (w + wk) === 0 ? 0 : fStd((wk * 100 / (w + wk)));

            const UNALLOCATED_ID = -10111;
            const staffSet = new Set<string>();
            let hasUnalloc = false;
            const tsSet = new Set<string>();

            // Track distinct staff per station to handle cases where staff rows are pruned
            const stationDistinctStaff = new Map<string, Set<string>>();

            for (const r of arr) {
                // Method 1: Count from staffNumber (used when staff rows exist)
                const sn = r?.staffNumber;
                if (sn && +sn === UNALLOCATED_ID) { if (r?.unallocatedHasValues) hasUnalloc = true; }
                else if (sn && String(sn).trim()) staffSet.add(String(sn));

                // Method 2: Aggregate from staffIds list (used when staff rows are pruned)
                if (Array.isArray(r.staffIds)) {
                    r.staffIds.forEach((id:any) => staffSet.add(String(id)));
                }

                const tsId = r?.timesheetId;
                if (tsId && String(tsId).trim() && (!sn || +sn !== UNALLOCATED_ID)) tsSet.add(String(tsId));
            }

            // If we only have station truth rows, entriesCountAtStation should be summed
            if (tsSet.size === 0) {
                res.entriesCountAtStation = sumF('entriesCountAtStation');
            } else {
                res.entriesCountAtStation = tsSet.size;
            }

            res.staffCountAtStation = staffSet.size + (hasUnalloc ? 1 : 0);
            res.unallocatedHasValues = hasUnalloc;

            return res;
          }
        """)
public class SeasonSessionReportDTOProvider
        implements INgServiceProvider<SeasonSessionReportDTOProvider> {
}
