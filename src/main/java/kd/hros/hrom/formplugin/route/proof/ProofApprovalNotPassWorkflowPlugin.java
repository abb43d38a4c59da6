/*
 * Workflow callback for a rejected proof application: it loads the bill named by the execution's
 * business key and saves it with bill status E and processing status 3.
 */
package kd.hros.hrom.formplugin.route.proof;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hros.common.constants.ProofApplyConstants;

public class ProofApprovalNotPassWorkflowPlugin implements IWorkflowPlugin, ProofApplyConstants {

    @Override
    public void notify(AgentExecution execution) {
        // The business key is used as the bill id, and the bill is loaded from hrom_proofapply
        // with all its fields.
        String businessKey = execution.getBusinessKey();
        // 加载证明申请单
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(businessKey, "hrom_proofapply");
        // 修改单据状态为E，处理状态为3
        dynamicObject.set("billstatus", "E");
        dynamicObject.set("processingstatus", "3");
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }
}
