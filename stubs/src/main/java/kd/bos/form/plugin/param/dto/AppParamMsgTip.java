/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.plugin.param.dto;

public class AppParamMsgTip {
    public enum MessageType {
        Info, Warning, Error
    }

    private final MessageType type;
    private final String msg;
    private final String title;
    private final String detail;

    public AppParamMsgTip(MessageType type, String msg, String title, String detail) {
        this.type = type;
        this.msg = msg;
        this.title = title;
        this.detail = detail;
    }

    public MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
