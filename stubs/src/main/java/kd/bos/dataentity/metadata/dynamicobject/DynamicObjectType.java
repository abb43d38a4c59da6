/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.MuliLangTextProp;

/**
 * An entity's fields, read from its metadata: "fields" maps a name to text, long, integer,
 * decimal, date, boolean, mltext, ref:ENTITY or an object with its own "fields" (entry rows);
 * "text=A" gives a default. "pk" is long (default) or string.
 */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final String pkType;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final java.util.Map<String, String> defaults = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public DynamicObjectType(String name, String pkType, Map<String, Object> fields) {
        this.name = name;
        this.pkType = pkType == null ? "long" : pkType;
        addProperty("id", this.pkType.equals("string") ? "text" : "long");
        if (fields != null) {
            for (Map.Entry<String, Object> f : fields.entrySet()) {
                if (f.getValue() instanceof Map) {
                    Map<String, Object> entry = (Map<String, Object>) f.getValue();
                    DynamicObjectType rowType = new DynamicObjectType(f.getKey(), null,
                        (Map<String, Object>) entry.get("fields"));
                    properties.add(new DynamicProperty(f.getKey(), "entry", properties.size(), null, rowType));
                } else {
                    String spec = String.valueOf(f.getValue());
                    int eq = spec.indexOf('=');
                    if (eq > 0) {
                        defaults.put(f.getKey(), spec.substring(eq + 1));
                        spec = spec.substring(0, eq);
                    }
                    addProperty(f.getKey(), spec);
                }
            }
        }
    }

    private void addProperty(String field, String spec) {
        if (properties.containsKey(field)) {
            return;
        }
        if ("mltext".equals(spec)) {
            properties.add(new MuliLangTextProp(field, properties.size()));
        } else if (spec.startsWith("ref:")) {
            properties.add(new DynamicProperty(field, "ref", properties.size(), spec.substring(4), null));
        } else {
            properties.add(new DynamicProperty(field, spec, properties.size(), null, null));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPkType() {
        return pkType;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String field) {
        IDataEntityProperty p = properties.get(field);
        return (DynamicProperty) p;
    }

    public String getDefault(String field) {
        return defaults.get(field);
    }
}
