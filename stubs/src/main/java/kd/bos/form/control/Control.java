/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.Client;

/** A control of a form; what it shows the user goes to the client output. */
public class Control {
    private String key;
    private IFormView view;
    private Map<String, Object> meta;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public void init(String key, IFormView view, Map<String, Object> meta) {
        this.key = key;
        this.view = view;
        this.meta = meta;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public Map<String, Object> getMeta() {
        return meta;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    protected void show(String what) {
        Client.show(view, key + " " + what);
    }
}
