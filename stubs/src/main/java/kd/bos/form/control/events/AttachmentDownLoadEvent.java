/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class AttachmentDownLoadEvent extends EventObject {
    private final Map<String, Object> attachment;

    public AttachmentDownLoadEvent(Object source, Map<String, Object> attachment) {
        super(source);
        this.attachment = attachment;
    }

    public Map<String, Object> getAttachment() {
        return attachment;
    }
}
