/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control.embedform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

/** A form embedded in this one; its metadata names the form ("formId") and its param items. */
public class EmbedForm extends Control {
    @SuppressWarnings("unchecked")
    public List<EmbedFormShowParamItem> getParamItems() {
        List<EmbedFormShowParamItem> items = new ArrayList<>();
        Object params = getMeta() == null ? null : getMeta().get("params");
        if (params instanceof Map) {
            ((Map<String, Object>) params).forEach((k, v) -> items.add(new EmbedFormShowParamItem(k, String.valueOf(v))));
        }
        return items;
    }

    public String getFormId() {
        return (String) getMeta().get("formId");
    }
}
