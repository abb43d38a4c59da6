/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.api.metedata;

/** A stored print template; toString gives its data JSON. */
public class PrintMetadata {
    private final String formId;
    private final String entityId;
    private final String data;

    public PrintMetadata(String formId, String entityId, String data) {
        this.formId = formId;
        this.entityId = entityId;
        this.data = data;
    }

    public String getFormId() {
        return formId;
    }

    public String getEntityId() {
        return entityId;
    }

    @Override
    public String toString() {
        return data;
    }
}
