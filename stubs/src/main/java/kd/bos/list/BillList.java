/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.list;

import kd.bos.form.control.Control;

/** The grid of a list; refresh reads its rows again. */
public class BillList extends Control {
    public void refresh() {
        ((kd.bos.mvc.ListView) getView()).loadRows();
    }
}
