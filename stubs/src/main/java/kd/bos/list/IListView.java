/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.list;

import java.util.List;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    List<Object> getSelectedRows();
}
