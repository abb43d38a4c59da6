/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.AttachmentDownLoadEvent;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

/** The attachments the client shows in a panel; a save stores them with the record. */
public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> data = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<AttachmentDownloadListener> downloadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public void addDownloadListener(AttachmentDownloadListener listener) {
        downloadListeners.add(listener);
    }

    /** A copy, as the client sends it: removing an attachment does not change a list already read. */
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(data);
    }

    /** The attachments stored with the record, as the client shows them when it opens. */
    public void load(List<Map<String, Object>> stored) {
        data.clear();
        data.addAll(stored);
    }

    public void upload(String uid, String name) {
        Map<String, Object> att = new LinkedHashMap<>();
        att.put("uid", uid);
        att.put("name", name);
        att.put("url", "/tempfile/" + uid + "/" + name);
        data.add(att);
        show("attachment added: " + uid + " " + name);
        uploadListeners.forEach(l -> l.afterUpload(new UploadEvent(this)));
    }

    public void remove(String uid) {
        if (data.removeIf(att -> uid.equals(String.valueOf(att.get("uid"))))) {
            show("attachment removed: " + uid);
            uploadListeners.forEach(l -> l.afterRemove(new UploadEvent(this)));
        }
    }

    public void download(Map<String, Object> attachment) {
        show("download: " + attachment.get("url"));
        downloadListeners.forEach(l -> l.attachmentAfterDownload(new AttachmentDownLoadEvent(this)));
    }
}
