/*
 * Collects an express tracking number in a dialog. When the OK button is clicked, the number is
 * returned to the opening form and the dialog closes.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hros.common.constants.ProofApplyConstants;

public final class ReceiveInfoPlugin extends AbstractFormPlugin implements ProofApplyConstants {

    private static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String name = source.getKey();
        if (name.equals(BTNOK)) {
            Map<String,String> hashMap = new HashMap<>();
            String expresstrackingnum = (String) this.getModel().getValue("expresstrackingnum");
            // A null value is left out, so the parent gets an empty map rather than a null entry.
            // An empty string still passes this check and is put in.
            if(null!=expresstrackingnum){
                hashMap.put("expresstrackingnum",expresstrackingnum);
            }
            this.getView().returnDataToParent(hashMap);
            this.getView().close();
        }
    }

}
