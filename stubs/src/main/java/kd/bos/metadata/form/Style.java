/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.metadata.form;

public class Style {
    private Border border;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }
}
