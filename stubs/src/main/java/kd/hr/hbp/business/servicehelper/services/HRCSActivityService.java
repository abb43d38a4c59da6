/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.hr.hbp.business.servicehelper.services;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.Client;
import kd.bos.orm.DataStore;

/** hrcs IHRCSActivityService: ends activity tasks (hrcs_activityins taskstatus 40). */
public class HRCSActivityService {
    public void batchTerminateTask(List<Long> activityIds, String reason) {
        for (Long id : activityIds) {
            DynamicObject task = DataStore.load("hrcs_activityins", id);
            if (task != null) {
                task.set("taskstatus", "40");
                DataStore.save(task);
                Client.add("[hrcs] task " + id + " terminated: " + reason);
            }
        }
    }
}
