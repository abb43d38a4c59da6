/*
 * Limits the prooftype picker to proof types whose bill type is either the inactive or the intern
 * bill type. registerListener attaches the F7 listener when the prooftype control exists. Each
 * time the picker opens, beforeF7Select adds an in filter on billtype.id and logs the allowed ids.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hros.common.constants.ProofApplyConstants;

/**
 * 离职证明业务类型 选择插件
 */
public class ResignationProofApplyPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, ProofApplyConstants {

    private static final Log LOG = LogFactory.getLog(ResignationProofApplyPlugin.class);

    /** 只能选择离职证明或实习证明 */
    private static final Long[] ALLOWED_BILLTYPE_IDS = {
            BILLTYPE_INACTIVE_ID,
            BILLTYPE_INTERN_ID,
    };

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit proofType = this.getView().getControl("prooftype");
        if (proofType != null) {
            proofType.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldName = event.getProperty().getName();
        // Other F7 fields on this form pass through without extra filtering.
        if (!"prooftype".equals(fieldName)) {
            return;
        }

        // The array is wrapped as a list for the in comparison, so adding an id to
        // ALLOWED_BILLTYPE_IDS widens the picker with no other change.
        QFilter billTypeFilter = new QFilter("billtype.id", QCP.in, Arrays.asList(ALLOWED_BILLTYPE_IDS));
        event.getCustomQFilters().add(billTypeFilter);

        LOG.info("ResignationProofApplyPlugin beforeF7Select: addCustomQFilter prooftype by allowed billtype ids={}",
                Arrays.toString(ALLOWED_BILLTYPE_IDS));
    }
}
