/*
 * Workflow callback for an approved proof application: it loads the bill named by the execution's
 * business key, sets enterprise sign status 0 and processing status 1, and saves it.
 */
package kd.hros.hrom.formplugin.route.proof;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hros.common.constants.ProofApplyConstants;

public class ProofApprovalWorkflowPlugin implements IWorkflowPlugin, ProofApplyConstants {
    @Override
    public void notify(AgentExecution execution) {
        // The business key is passed to loadSingle as the bill id, which loads every field of
        // hrom_proofapply.
        String businessKey = execution.getBusinessKey();
        // 加载证明申请单
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(businessKey, "hrom_proofapply");
        // 企业签署状态：0
        dynamicObject.set("enterprisesignstatus", "0");
        // 处理状态：1
        dynamicObject.set("processingstatus", "1");
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }
}
