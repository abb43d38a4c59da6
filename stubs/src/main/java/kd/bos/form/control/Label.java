/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        show("text: " + text);
    }
}
