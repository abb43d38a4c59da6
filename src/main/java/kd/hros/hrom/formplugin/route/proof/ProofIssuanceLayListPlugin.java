/*
 * Tags new bills opened from the application entry of the proof issuance list. Only when the list
 * was opened with keyName apply and the bill opens in add-new status does the bill get type set to
 * active.
 */
package kd.hros.hrom.formplugin.route.proof;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * @description 证明开具申请列表，申请入口新增单据时传递初始化参数
 */
public final class ProofIssuanceLayListPlugin extends AbstractListPlugin {

    private static final String TYPE = "type";
    private static final String TYPE_ACTIVE = "active";
    private static final String KEY_NAME = "keyName";
    private static final String APPLY = "apply";

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        // 获取当前的自定义参数
        Object keyNameObj = getView().getFormShowParameter().getCustomParam(KEY_NAME);
        // Calling equals on the constant handles a missing keyName, which counts as not apply.
        if (!APPLY.equals(keyNameObj)) {//1.1 非申请单，不处理
            return;
        }
        //2. 设置自定义参数用于判断打开单据是否需要初始化样式
        BillShowParameter parameter = event.getParameter();
        //2.1 只对新增设置参数
        if (OperationStatus.ADDNEW.equals(parameter.getStatus())) {
            parameter.setCustomParam(TYPE, TYPE_ACTIVE);
        }
    }
}
