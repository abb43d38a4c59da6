/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control;

public class SplitContainer extends Control {
    public void hidePanel(SplitDirection direction, boolean hide) {
        show("panel " + direction + (hide ? " hidden" : " shown"));
    }

    public void changeFlexStatus(SplitDirection direction, boolean expand) {
        show("panel " + direction + (expand ? " expanded" : " collapsed"));
    }
}
