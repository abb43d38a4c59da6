/*
 * Before the proof issuance form binds its data, it reads the SOURCE custom parameter. When the
 * value is WF, it sets the disableBillType flag so the form can lock the bill type.
 */
package kd.hros.hrom.formplugin.route.proof.proofissuance.form;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 *    证明开具布局插件
 */
public class ProofIssuanceLayFormPlugin extends AbstractFormPlugin {

    /**
     *证明类型禁用标识
     */
    private static final String DISABLE_BILL_TYPE = "disableBillType";

    /**
     * 入口标识
     */
    private static final String SOURCE = "SOURCE";


    private static final String WF = "WF";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 1.判断入口标识
        String source = (String) this.getView().getFormShowParameter().getCustomParam(SOURCE);
        if (StringUtils.isNotEmpty(source)) {
            // 2.关联流程入口不允许选择证明类型，只能通过申请修改证明上的证明类型
            if (WF.equals(source)) {
                // The flag goes into the same show parameter it was read from. Other sources leave
                // it unset, not false.
                this.getView().getFormShowParameter().setCustomParam(DISABLE_BILL_TYPE, true);
            }
        }
    }
}
