/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.mvc;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * A bill or base data form; a successful save also stores its panels' attachments with the record,
 * and opening or refreshing a saved record fills its panels from them.
 */
public class BillView extends FormView implements IBillView {
    @Override
    protected void loadData() {
        super.loadData();
        loadAttachments();
    }

    @Override
    protected void refresh() {
        loadAttachments();
        super.refresh();
    }

    private void loadAttachments() {
        Object pk = model.getDataEntity().getPkValue();
        if (pk == null) {
            return;
        }
        for (Control c : controls.values()) {
            if (c instanceof AttachmentPanel) {
                ((AttachmentPanel) c).load(AttachmentServiceHelper.getAttachments(entityId(), pk, c.getKey(), false));
            }
        }
    }

    @Override
    public void setBillStatus(BillOperationStatus value) {
        Client.show(this, "bill status " + value);
    }

    @Override
    protected OperationResult execute(String key, String type, Map<String, Object> opMeta, OperateOption option) {
        OperationResult r = super.execute(key, type, opMeta, option);
        if (r.isSuccess() && ("save".equals(type) || "submit".equals(type))) {
            Object pk = model.getDataEntity().getPkValue();
            for (Control c : controls.values()) {
                if (c instanceof AttachmentPanel) {
                    AttachmentServiceHelper.store(entityId(), pk, c.getKey(), ((AttachmentPanel) c).getAttachmentData());
                }
            }
            model.setDataChanged(false);
        }
        return r;
    }
}
