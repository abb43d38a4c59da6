/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.metedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.print.api.metedata.PrintMetadata;

public final class PrintMetadataUtil {
    private PrintMetadataUtil() {
    }

    /** The stored template of this id, or null. */
    public static PrintMetadata getPrintMetadata(String id) {
        DynamicObject tpl = DataStore.load("bos_print_meta", id);
        return tpl == null ? null
            : new PrintMetadata(tpl.getString("formid"), tpl.getString("entityid"), tpl.getString("data"));
    }
}
