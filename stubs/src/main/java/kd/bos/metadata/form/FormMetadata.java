/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.metadata.form;

import java.util.List;

/** A form's metadata: its application and its controls. */
public class FormMetadata {
    private final String bizappId;
    private final List<ControlAp> items;

    public FormMetadata(String bizappId, List<ControlAp> items) {
        this.bizappId = bizappId;
        this.items = items;
    }

    public String getBizappId() {
        return bizappId;
    }

    public List<ControlAp> getItems() {
        return items;
    }
}
