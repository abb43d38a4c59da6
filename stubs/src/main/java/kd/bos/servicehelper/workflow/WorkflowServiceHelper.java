/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.Client;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Process instances are wf_processinstance records (businesskey, state running/abandoned). */
public final class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    private static List<DynamicObject> running(String businessKey) {
        return DataStore.query("wf_processinstance",
            List.of(new QFilter("businesskey", "=", businessKey), new QFilter("state", "=", "running")));
    }

    public static boolean inProcess(String businessKey) {
        return !running(businessKey).isEmpty();
    }

    public static void abandonByBusienssKey(String businessKey) {
        for (DynamicObject proc : running(businessKey)) {
            proc.set("state", "abandoned");
            DataStore.save(proc);
            Client.add("[workflow] process of " + businessKey + " abandoned");
        }
    }
}
