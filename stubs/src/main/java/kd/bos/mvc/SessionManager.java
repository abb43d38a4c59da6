/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IPageCache;

/** The session's open pages: their caches by page id, and the windows the user sees, last on top. */
public class SessionManager {
    private static SessionManager current = new SessionManager();
    private final Map<String, PageCache> caches = new HashMap<>();
    private final Map<String, FormView> views = new HashMap<>();
    private final List<FormView> windows = new ArrayList<>();

    public static SessionManager getCurrent() {
        return current;
    }

    public static void reset() {
        current = new SessionManager();
    }

    public IPageCache getPageCache(String pageId) {
        return caches.computeIfAbsent(pageId, k -> new PageCache());
    }

    public void register(FormView view) {
        views.put(view.getPageId(), view);
    }

    public void unregister(FormView view) {
        if (views.get(view.getPageId()) == view) {
            views.remove(view.getPageId());
        }
        windows.remove(view);
    }

    public FormView view(String pageId) {
        return views.get(pageId);
    }

    public List<FormView> windows() {
        return windows;
    }

    public FormView top() {
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }
}
