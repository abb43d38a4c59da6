/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class OldPrintTemplateUtil {
    private static final DynamicObjectType FORM_META =
        new DynamicObjectType("bos_formmeta", "string", Map.of("number", "text", "modeltype", "text"));

    private OldPrintTemplateUtil() {
    }

    /**
     * Form metadata records, by id, of the ids that the id filters name: id, number and modeltype
     * from the metadata's "model" (bill, base, else a dynamic form).
     */
    public static Map<Object, DynamicObject> loadFromCache(String selectFields, QFilter[] filters) {
        Set<Object> ids = new LinkedHashSet<>();
        for (QFilter filter : filters) {
            if ("id".equals(filter.getProperty())) {
                Object value = filter.getValue();
                if (value instanceof Collection) {
                    ids.addAll((Collection<?>) value);
                } else {
                    ids.add(value);
                }
            }
        }
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Object id : ids) {
            Map<String, Object> meta = id == null ? null : DataStore.meta(id.toString());
            if (meta == null) {
                continue;
            }
            Object model = meta.get("model");
            DynamicObject row = new DynamicObject(FORM_META);
            row.set("id", id);
            row.set("number", id);
            row.set("modeltype", "bill".equals(model) ? "BillFormModel" : "base".equals(model) ? "BaseFormModel"
                : "DynamicFormModel");
            if (QFilter.testAll(row, Arrays.asList(filters))) {
                result.put(id, row);
            }
        }
        return result;
    }
}
