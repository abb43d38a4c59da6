/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

/** A label's metadata; createControl gives what was set, as the view's control update takes it. */
public class LabelAp extends ControlAp {
    private String foreColor;
    private String backColor;
    private Style style;

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", getId());
        control.put("key", getKey());
        if (getName() != null) {
            control.put("name", getName());
        }
        if (foreColor != null) {
            control.put("foreColor", foreColor);
        }
        if (backColor != null) {
            control.put("backColor", backColor);
        }
        if (style != null && style.getBorder() != null) {
            Map<String, Object> styleMap = new LinkedHashMap<>();
            styleMap.put("border", style.getBorder().toMap());
            control.put("style", styleMap);
        }
        return control;
    }
}
