/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory store of the stand-in platform: records per entity, the entity and form metadata
 * read from classpath files metadata/ID.json, and the preset data in data/preset.json.
 */
public final class DataStore {
    private static final Map<String, Map<String, Object>> META = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static final Map<String, Map<Object, DynamicObject>> ROWS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(2000000000000000000L);
    private static boolean preset;

    private DataStore() {
    }

    /** Metadata of a form or entity, or null when the platform has none for it. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> meta(String id) {
        if (id == null) {
            return null;
        }
        if (!META.containsKey(id)) {
            String text = resource("metadata/" + id + ".json");
            META.put(id, text == null ? null : (Map<String, Object>) JSON.parseObject(text, Feature.OrderedField));
        }
        return META.get(id);
    }

    public static String resource(String path) {
        try (InputStream in = DataStore.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entity whose records a form or entity id stands for. */
    public static String entityOf(String id) {
        Map<String, Object> m = meta(id);
        if (m != null && m.get("entity") != null && !id.equals(m.get("entity"))) {
            return entityOf((String) m.get("entity"));
        }
        return id;
    }

    /** An entity with no metadata is a plain base data of id, number and name. */
    @SuppressWarnings("unchecked")
    public static synchronized DynamicObjectType type(String id) {
        String entity = entityOf(id);
        return TYPES.computeIfAbsent(entity, e -> {
            Map<String, Object> m = meta(e);
            Map<String, Object> fields = m == null ? null : (Map<String, Object>) m.get("fields");
            if (fields == null) {
                fields = new LinkedHashMap<>();
                fields.put("number", "text");
                fields.put("name", "mltext");
            }
            return new DynamicObjectType(e, m == null ? null : (String) m.get("pk"), fields);
        });
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static synchronized Map<Object, DynamicObject> table(String entity) {
        ensurePreset();
        return ROWS.computeIfAbsent(entityOf(entity), e -> new LinkedHashMap<>());
    }

    private static void ensurePreset() {
        if (!preset) {
            preset = true;
            String text = resource("data/preset.json");
            if (text != null) {
                loadJson(text);
            }
        }
    }

    /** Empties the store; the preset data comes back on the next use. */
    public static synchronized void reset() {
        ROWS.clear();
        preset = false;
    }

    /** Loads records given as {entity: [ {field: value} ]}. */
    @SuppressWarnings("unchecked")
    public static void loadJson(String text) {
        Map<String, Object> data = JSON.parseObject(text, Feature.OrderedField);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            for (Object rec : (List<Object>) e.getValue()) {
                save(fromMap(e.getKey(), (Map<String, Object>) rec));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static DynamicObject fromMap(String entity, Map<String, Object> rec) {
        DynamicObject obj = new DynamicObject(type(entity));
        for (Map.Entry<String, Object> f : rec.entrySet()) {
            DynamicProperty p = obj.getDynamicObjectType().getProperty(f.getKey());
            if (p != null && "entry".equals(p.getType())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(f.getKey());
                for (Object row : (List<Object>) f.getValue()) {
                    DynamicObject r = rows.addNew();
                    ((Map<String, Object>) row).forEach(r::set);
                }
            } else {
                obj.set(f.getKey(), f.getValue());
            }
        }
        return obj;
    }

    /** Stores a copy of the record, giving it an id when it has none; returns the id. */
    public static Object save(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk)) {
            pk = "string".equals(obj.getDynamicObjectType().getPkType()) ? String.valueOf(newId()) : newId();
            obj.set("id", pk);
        }
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if ("entry".equals(((DynamicProperty) p).getType())) {
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", newId());
                    }
                }
            }
        }
        table(obj.getDynamicObjectType().getName()).put(key(pk), copy(obj, 0, true));
        return pk;
    }

    public static DynamicObject load(String entity, Object pk) {
        if (pk == null) {
            return null;
        }
        DynamicObject stored = table(entity).get(key(pk));
        return stored == null ? null : copy(stored, 0, false);
    }

    public static List<DynamicObject> query(String entity, Collection<QFilter> filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : new ArrayList<>(table(entity).values())) {
            DynamicObject row = copy(stored, 0, false);
            if (QFilter.testAll(row, filters)) {
                result.add(row);
            }
        }
        return result;
    }

    public static int delete(String entity, Collection<QFilter> filters) {
        List<DynamicObject> rows = query(entity, filters);
        rows.forEach(r -> table(entity).remove(key(r.getPkValue())));
        return rows.size();
    }

    private static Object key(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        try {
            return Long.valueOf(pk.toString());
        } catch (NumberFormatException e) {
            return pk.toString();
        }
    }

    /**
     * Copies a record. Stored copies hold references as id-only records; loaded copies have them
     * read again from the store, three levels deep.
     */
    @SuppressWarnings("unchecked")
    private static DynamicObject copy(DynamicObject src, int depth, boolean forStore) {
        DynamicObject obj = new DynamicObject(src.getDynamicObjectType());
        for (IDataEntityProperty ip : src.getDynamicObjectType().getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            Object v = src.getValues().get(p.getName());
            if ("ref".equals(p.getType()) && v instanceof DynamicObject) {
                Object id = ((DynamicObject) v).getPkValue();
                DynamicObject ref;
                if (forStore || depth >= 3) {
                    ref = new DynamicObject(type(p.getRefEntity()));
                    ref.getValues().put("id", id);
                } else {
                    DynamicObject stored = table(p.getRefEntity()).get(key(id));
                    ref = stored == null ? (DynamicObject) v : copy(stored, depth + 1, false);
                }
                obj.getValues().put(p.getName(), ref);
            } else if ("entry".equals(p.getType())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row, depth, forStore));
                }
            } else if (v instanceof LocaleString) {
                OrmLocaleValue ls = new OrmLocaleValue();
                ls.putAll((Map<String, String>) v);
                obj.getValues().put(p.getName(), ls);
            } else {
                obj.getValues().put(p.getName(), v instanceof Date ? new Date(((Date) v).getTime()) : v);
            }
        }
        return obj;
    }

    /** A reference given as a record, a map with its id, or an id; an empty id is no reference. */
    @SuppressWarnings("unchecked")
    public static DynamicObject resolveRef(String entity, Object value) {
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        Object id = value instanceof Map ? ((Map<String, Object>) value).get("id") : value;
        if (id == null || "".equals(id.toString()) || "0".equals(id.toString())) {
            return null;
        }
        DynamicObject obj = load(entity, id);
        if (obj == null) {
            obj = new DynamicObject(type(entity));
            obj.set("id", id);
        }
        return obj;
    }

    public static Date parseDate(String text) {
        if (text.isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }
}
