/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;

/**
 * One record of an entity. Values are coerced to the field's type on set; a reference holds the
 * referenced record, and a dotted name ("employee.name") reads through references.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties()) {
            values.put(p.getName(), defaultValue((DynamicProperty) p));
        }
    }

    private Object defaultValue(DynamicProperty p) {
        String def = type.getDefault(p.getName());
        if (def != null) {
            return coerce(p, def);
        }
        return "entry".equals(p.getType()) ? new DynamicObjectCollection(p.getEntryType()) : coerce(p, null);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String field = values.containsKey(head) ? head : refFieldTo(head);
            if (field == null) {
                throw new IllegalArgumentException("property " + name + " is not in " + type.getName());
            }
            Object ref = values.get(field);
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        throw new IllegalArgumentException("property " + name + " is not in " + type.getName());
    }

    /** A path may start with the name of the entity a reference field points to. */
    private String refFieldTo(String entity) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties()) {
            if (entity.equals(((DynamicProperty) p).getRefEntity())) {
                return p.getName();
            }
        }
        return null;
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("property " + name + " is not in " + type.getName());
        }
        values.put(name, coerce(p, value));
    }

    @SuppressWarnings("unchecked")
    public static Object coerce(DynamicProperty p, Object value) {
        String t = p.getType();
        if (value == null) {
            switch (t) {
                case "text":
                    return "";
                case "long":
                    return 0L;
                case "integer":
                    return 0;
                case "boolean":
                    return Boolean.FALSE;
                case "decimal":
                    return BigDecimal.ZERO;
                case "mltext":
                    return new OrmLocaleValue();
                default:
                    return null;
            }
        }
        switch (t) {
            case "text":
                return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue())
                    : String.valueOf(value);
            case "long":
                return value instanceof Number ? ((Number) value).longValue()
                    : value instanceof DynamicObject ? ((Number) ((DynamicObject) value).getPkValue()).longValue()
                    : String.valueOf(value).isEmpty() ? 0L : Long.parseLong(String.valueOf(value));
            case "integer":
                return value instanceof Number ? ((Number) value).intValue()
                    : String.valueOf(value).isEmpty() ? 0 : Integer.parseInt(String.valueOf(value));
            case "decimal":
                return new BigDecimal(String.valueOf(value));
            case "boolean":
                return value instanceof Boolean ? value : Boolean.valueOf("1".equals(String.valueOf(value))
                    || "true".equalsIgnoreCase(String.valueOf(value)));
            case "date":
                return value instanceof Date ? value : value instanceof Number ? new Date(((Number) value).longValue())
                    : DataStore.parseDate(String.valueOf(value));
            case "mltext":
                return value instanceof OrmLocaleValue ? value : LocaleString.of(value);
            case "ref":
                return DataStore.resolveRef(p.getRefEntity(), value);
            case "entry":
                return value;
            default:
                return value;
        }
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return String.valueOf(v);
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
