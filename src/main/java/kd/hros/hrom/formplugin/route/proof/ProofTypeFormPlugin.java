/*
 * Restricts the billtype picker on a proof-type base data form to bill types belonging to the
 * hrom_proofapply form. The F7 listener is attached during registration when the control exists,
 * and beforeF7Select adds the filter each time the picker opens.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * 证明类型 单据插件类 用来制定下拉框只能查询对应单据下的条目
 */
public class ProofTypeFormPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {
    private static final String FIELD_BILLTYPE = "billtype";
    private static final String HROM_PROOFAPPLY = "hrom_proofapply";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit billtypeEdit = this.getView().getControl(FIELD_BILLTYPE);
        // If the form has no billtype control, no listener is attached and the filter never
        // applies.
        if (billtypeEdit != null) {
            billtypeEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if (FIELD_BILLTYPE.equals(fieldKey)) {  // 只增对证明材料申请的单据类型
            QFilter filter = new QFilter("billformid.number", QCP.equals, HROM_PROOFAPPLY);
            evt.getCustomQFilters().add(filter);
        }
    }
}
