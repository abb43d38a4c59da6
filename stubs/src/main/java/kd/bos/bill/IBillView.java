/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
    void setBillStatus(BillOperationStatus status);
}
