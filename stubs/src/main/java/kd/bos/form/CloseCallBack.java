/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form;

import com.alibaba.fastjson.annotation.JSONField;

/** Whom a closing form reports to: a plug-in of the parent (the object or its class name). */
public class CloseCallBack {
    private String className;
    private String actionId;
    private transient Object plugin;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.className = plugin.getClass().getName();
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }

    @JSONField(serialize = false, deserialize = false)
    public Object getPlugin() {
        return plugin;
    }
}
