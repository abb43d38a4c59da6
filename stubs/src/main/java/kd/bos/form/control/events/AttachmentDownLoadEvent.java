/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class AttachmentDownLoadEvent extends EventObject {
    public AttachmentDownLoadEvent(Object source) {
        super(source);
    }
}
