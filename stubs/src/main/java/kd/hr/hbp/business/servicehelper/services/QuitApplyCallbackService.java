/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.hr.hbp.business.servicehelper.services;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.Client;
import kd.bos.orm.DataStore;

/** htm IQuitApplyCallbackService: links a quit application (htm_quitapply) to its proof application. */
public class QuitApplyCallbackService {
    public void updateQuitBillPloofApplyInfo(Long quitApplyId, Long proofApplyId) {
        DynamicObject quit = DataStore.load("htm_quitapply", quitApplyId);
        if (quit != null) {
            quit.set("proofapply", proofApplyId);
            DataStore.save(quit);
            Client.add("[htm] quit apply " + quitApplyId + " linked to proof apply " + proofApplyId);
        }
    }
}
