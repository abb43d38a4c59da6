/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

/** Tab pages; activating one, by code or by the user, raises tabSelected. */
public class Tab extends Control {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public String getCurrentTab() {
        if (currentTab == null && getMeta() != null && getMeta().get("tabs") != null) {
            currentTab = ((List<String>) getMeta().get("tabs")).get(0);
        }
        return currentTab;
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        show("tab: " + tabKey);
        for (TabSelectListener l : new ArrayList<>(listeners)) {
            l.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}
