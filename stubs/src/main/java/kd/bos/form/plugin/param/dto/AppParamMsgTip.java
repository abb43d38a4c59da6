/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.plugin.param.dto;

public class AppParamMsgTip {
    public enum MessageType {
        Info, Warning, Error
    }

    private final MessageType type;
    private final String msg;

    public AppParamMsgTip(MessageType type, String msg, String title, String detail) {
        this.type = type;
        this.msg = msg;
    }

    public MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
