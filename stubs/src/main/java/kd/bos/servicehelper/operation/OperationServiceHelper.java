/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.Operations;

/** Runs an operation of an entity on records, as the server does, without a form. */
public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] data,
        OperateOption option) {
        Map<String, Object> opMeta = Operations.find(entity, entity, operateKey);
        if (opMeta == null) {
            OperationResult r = new OperationResult();
            r.addError(null, "no operation " + operateKey + " on " + entity);
            return r;
        }
        return Operations.run(entity, operateKey, opMeta, data, option);
    }
}
