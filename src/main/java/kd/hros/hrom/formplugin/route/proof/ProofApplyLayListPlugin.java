/*
 * Stops bills opened from the proof issuance lists from changing their bill type. When the list's
 * bill form is one of five fixed form ids, the list's own custom params plus a disableBillType
 * flag set to true become the opened bill's custom params.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * @description 证明开具申请列表，指定单据打开时禁用单据类型
 */
public final class ProofApplyLayListPlugin extends AbstractListPlugin {

    private static final String HROM_PROOFISSUANCE_LAY = "hrom_proofissuance_lay";
    private static final String HROM_PROOFISSUANCE_PROCES = "hrom_proofissuance_proces";
    private static final String HROM_PROOFISSUANCE_DONE = "hrom_proofissuance_done";
    private static final String HROM_PROOFISSUANCE_TERM = "hrom_proofissuance_term";
    private static final String HROM_RESIGNPROOFAPPLY_HTM = "hrom_resignproofapply_htm";

    private static final List<String> DISABLE_BILLTYPE_FORMS = Arrays.asList(
            HROM_PROOFISSUANCE_LAY,
            HROM_PROOFISSUANCE_PROCES,
            HROM_PROOFISSUANCE_DONE,
            HROM_PROOFISSUANCE_TERM,
            HROM_RESIGNPROOFAPPLY_HTM
    );

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        // The view is cast to IListView to read which bill form this list shows; any other form
        // opens with its parameters unchanged.
        String formId = ((IListView) getView()).getBillFormId();
        if (DISABLE_BILLTYPE_FORMS.contains(formId)) {
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            customParams.put("disableBillType", true);
            event.getParameter().setCustomParams(customParams);
        }
    }
}
