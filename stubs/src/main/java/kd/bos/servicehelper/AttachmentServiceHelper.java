/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Attachments stored with records, per entity, record and panel. */
public final class AttachmentServiceHelper {
    private static final Map<String, List<Map<String, Object>>> STORED = new HashMap<>();

    private AttachmentServiceHelper() {
    }

    private static String key(String entity, Object pk, String panel) {
        return entity + "#" + pk + "#" + panel;
    }

    public static synchronized void reset() {
        STORED.clear();
    }

    /** Adds the panel's attachments that the record does not hold yet. */
    public static synchronized void store(String entity, Object pk, String panel, List<Map<String, Object>> data) {
        List<Map<String, Object>> list = STORED.computeIfAbsent(key(entity, pk, panel), k -> new ArrayList<>());
        for (Map<String, Object> att : data) {
            if (list.stream().noneMatch(a -> String.valueOf(a.get("uid")).equals(String.valueOf(att.get("uid"))))) {
                list.add(new LinkedHashMap<>(att));
            }
        }
    }

    public static synchronized List<Map<String, Object>> getAttachments(String entity, Object pk, String panel,
        boolean includeTemp) {
        return new ArrayList<>(STORED.getOrDefault(key(entity, pk, panel), List.of()));
    }

    public static synchronized void remove(String entity, String pk, String uid) {
        STORED.forEach((k, list) -> {
            if (k.startsWith(entity + "#" + pk + "#")) {
                list.removeIf(a -> uid.equals(String.valueOf(a.get("uid"))));
            }
        });
    }
}
