/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Reads and writes one entity's records in the store. */
public class HRBaseServiceHelper {
    private final String entity;

    public HRBaseServiceHelper(String entity) {
        this.entity = entity;
    }

    public DynamicObject loadSingle(Object pk) {
        return DataStore.load(entity, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    /**
     * The fields selector is ignored in this stub, so every property of each matching record comes
     * back, unlike the platform helper, which loads only the listed fields.
     */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        List<QFilter> list = filters == null ? List.of() : Arrays.asList(filters);
        return DataStore.query(entity, list).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(DataStore.type(entity));
    }

    public Object saveOne(DynamicObject obj) {
        return DataStore.save(obj);
    }
}
