/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

/** A control of a form's metadata; its id is its key. */
public class ControlAp {
    private String key;
    private String parentId;
    private LocaleString name;

    public String getId() {
        return key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
