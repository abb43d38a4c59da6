/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

/** The four sides of a border, each as width_style_colour text. */
public class Border {
    private final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String value) {
        sides.put("top", value);
    }

    public void setBottom(String value) {
        sides.put("bottom", value);
    }

    public void setLeft(String value) {
        sides.put("left", value);
    }

    public void setRight(String value) {
        sides.put("right", value);
    }

    public Map<String, String> toMap() {
        return new LinkedHashMap<>(sides);
    }
}
