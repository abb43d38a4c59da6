/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.plugin.param.dto;

public class AppParamValidInfo {
    private String itemKey;

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }
}
