/*
 * Generates an Angular class with one callback-style method that requests a season report for
 * chosen session ids from /rest/seasonReportSelected. It hands the reply or any failure to the
 * caller's callbacks instead of returning an Observable. The request goes through an HttpClient
 * obtained by inject() in a field initializer.
 */
package za.co.seltavia.web.assist.services;

import com.jwebmp.core.base.angular.client.annotations.angular.NgDataType;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReference;
import com.jwebmp.core.base.angular.client.annotations.references.NgImportReferences;
import com.jwebmp.core.base.angular.client.annotations.structures.NgField;
import com.jwebmp.core.base.angular.client.annotations.structures.NgMethod;
import com.jwebmp.core.base.angular.client.services.interfaces.INgDataType;

/**
 * fetchSelected cleans the ids before building the URL. For example, ['a ', null, ' ', 'b'] drops
 * null, trims to ['a', '', 'b'], drops the empty string, and requests sessionIds=a%2Cb, since the
 * comma is percent-encoded. An empty result calls next(null) and sends no request. A synchronous
 * throw goes to the error callback, and a missing callback is skipped.
 */
@NgDataType(NgDataType.DataTypeClass.Class)
@NgImportReferences({
    // inject() runs in the http field initializer, so Angular's injector must construct this
    // class.
    @NgImportReference(value = "HttpClient", reference = "@angular/common/http"),
    @NgImportReference(value = "inject", reference = "@angular/core")
})
@NgField("private http = inject(HttpClient);")
@NgMethod(
    "    /**\n" +
    "     * Fetches the Season Report for the specified session IDs.\n" +
    "     *\n" +
    "     * @param ids  Array of session IDs\n" +
    "     * @param next Success callback (receives DTO)\n" +
    "     * @param error Optional error callback\n" +
    "     */\n" +
    "    public fetchSelected(ids: string[], next: (dto: any) => void, error?: (e: any) => void): void {\n" +
    "        try {\n" +
    "            const arr = Array.isArray(ids) ? ids : [];\n" +
    "            const sessionIds = arr.filter(x => !!x).map(x => (x + '').trim()).filter(x => !!x);\n" +
    "            if (sessionIds.length === 0) { if (next) next(null); return; }\n" +
    "            const url = `/rest/seasonReportSelected?sessionIds=${encodeURIComponent(sessionIds.join(','))}`;\n" +
    "            this.http.get(url).subscribe({\n" +
    "                next: (dto: any) => { if (next) next(dto); },\n" +
    "                error: (e: any) => { if (error) error(e); }\n" +
    "            });\n" +
    "        } catch (e) {\n" +
    "            if (error) error(e);\n" +
    "        }\n" +
    "    }\n"
)
public class SeasonReportService implements INgDataType<SeasonReportService> {
}
