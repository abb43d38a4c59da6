/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Reads form metadata from the classpath files metadata/ID.json; an id is its number here. A number
 * with no metadata is deployed when a bos_formmeta record has it, else it has no id.
 */
public final class MetadataDao {
    private MetadataDao() {
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        if (DataStore.meta(number) != null) {
            return number;
        }
        List<DynamicObject> deployed = DataStore.query("bos_formmeta", List.of(new QFilter("number", "=", number)));
        return deployed.isEmpty() ? null : String.valueOf(deployed.get(0).getPkValue());
    }

    public static FormMetadata readRuntimeMeta(String id, MetaCategory category) {
        return readMeta(id, category);
    }

    /** The form's controls become its items; null when the form has no metadata. */
    @SuppressWarnings("unchecked")
    public static FormMetadata readMeta(String id, MetaCategory category) {
        Map<String, Object> meta = DataStore.meta(id);
        if (meta == null) {
            return null;
        }
        List<ControlAp> items = new ArrayList<>();
        Map<String, Object> controls = (Map<String, Object>) meta.get("controls");
        if (controls != null) {
            controls.forEach((key, def) -> items.add(control(key, def instanceof Map ? (Map<String, Object>) def
                : Map.of("type", def))));
        }
        return new FormMetadata((String) meta.get("bizappId"), items);
    }

    private static ControlAp control(String key, Map<String, Object> def) {
        Object type = def.get("type");
        ControlAp ap = "TabPage".equals(type) ? new TabPageAp() : "EmbedForm".equals(type) ? new EmbedFormAp()
            : new ControlAp();
        ap.setKey(key);
        ap.setParentId((String) def.get("parent"));
        Object name = def.get("name");
        ap.setName(name == null ? new LocaleString() : LocaleString.of(name));
        return ap;
    }
}
