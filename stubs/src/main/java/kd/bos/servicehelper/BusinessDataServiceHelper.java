/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Reads records of the store; the selected fields are not narrowed, whole records come back. */
public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.load(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.query(entity, filters == null ? List.of() : Arrays.asList(filters));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, "", filters);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return DataStore.query(entity, filters == null ? List.of() : Arrays.asList(filters)).toArray(new DynamicObject[0]);
    }
}
