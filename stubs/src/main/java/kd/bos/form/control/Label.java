/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        show("text: " + text);
    }

    public String getText() {
        return text;
    }
}
