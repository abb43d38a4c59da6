/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.mvc;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * The platform's operation types: save, submit (bill status B), unsubmit (bill status A), delete,
 * refresh, close and donothing. A "condition" ({"field", "cp", "value", "message"}) in an
 * operation's metadata is a rule rows must meet; the others fail with its message.
 */
public final class Operations {
    private Operations() {
    }

    /** The operation's metadata on the form, else on its entity. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> find(String formId, String entity, String key) {
        for (String id : new String[] {formId, entity}) {
            Map<String, Object> m = DataStore.meta(id);
            Map<String, Object> ops = m == null ? null : (Map<String, Object>) m.get("operations");
            if (ops != null && ops.get(key) != null) {
                Object def = ops.get(key);
                return def instanceof Map ? (Map<String, Object>) def : Map.of("type", def);
            }
        }
        return null;
    }

    public static OperationResult ok(String key) {
        OperationResult r = new OperationResult();
        r.setMessage(key);
        r.setShowMessage(false);
        return r;
    }

    @SuppressWarnings("unchecked")
    public static OperationResult run(String entity, String key, Map<String, Object> opMeta, DynamicObject[] data,
        OperateOption option) {
        OperationResult r = new OperationResult();
        r.setMessage(key);
        String type = String.valueOf(opMeta.get("type"));
        Map<String, Object> cond = (Map<String, Object>) opMeta.get("condition");
        for (DynamicObject row : data) {
            if (cond != null && !new QFilter((String) cond.get("field"), (String) cond.get("cp"), cond.get("value"))
                .test(row)) {
                String no = row.containsProperty("billno") ? row.getString("billno") : String.valueOf(row.getPkValue());
                r.addError(row.getPkValue(), no + ": " + cond.get("message"));
                continue;
            }
            switch (type) {
                case "submit":
                    row.set("billstatus", "B");
                    DataStore.save(row);
                    break;
                case "unsubmit":
                    row.set("billstatus", "A");
                    DataStore.save(row);
                    break;
                case "save":
                    DataStore.save(row);
                    break;
                case "delete":
                    DataStore.delete(entity, List.of(new QFilter("id", "=", row.getPkValue())));
                    break;
                default:
                    break;
            }
            r.getSuccessPkIds().add(row.getPkValue());
        }
        return r;
    }
}
