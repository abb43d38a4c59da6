/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control.embedform;

public class EmbedFormShowParamItem {
    private String key;
    private String expr;

    public EmbedFormShowParamItem(String key, String expr) {
        this.key = key;
        this.expr = expr;
    }

    public String getKey() {
        return key;
    }

    public String getExpr() {
        return expr;
    }
}
