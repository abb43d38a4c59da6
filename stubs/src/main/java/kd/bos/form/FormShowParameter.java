/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;

/**
 * How a form is shown. The platform caches it as JSON, so custom params reach the shown form
 * through JSON: a record arrives as a map of its fields, a multi-language text as a map.
 */
public class FormShowParameter {
    private String formId;
    private String pageId;
    private String parentPageId;
    private String appId;
    private String caption;
    private boolean showTitle = true;
    private OperationStatus status = OperationStatus.ADDNEW;
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private Map<String, Object> customParams = new HashMap<>();
    private Map<String, Object> clientParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setClientParam(String key, Object value) {
        clientParams.put(key, value);
    }

    /** Turns records, texts and dates into the plain values JSON carries. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof DynamicObjectCollection || value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    protected void write(Map<String, Object> map) {
        map.put("type", getClass().getSimpleName());
        map.put("formId", formId);
        map.put("pageId", pageId);
        map.put("parentPageId", parentPageId);
        map.put("appId", appId);
        map.put("caption", caption);
        map.put("showTitle", showTitle);
        map.put("status", status.name());
        map.put("showType", plain(openStyle.getShowType()));
        map.put("clientShowType", plain(openStyle.getClientShowType()));
        map.put("targetKey", openStyle.getTargetKey());
        if (closeCallBack != null) {
            map.put("closeCallBack", closeCallBack.getClassName() + "#" + closeCallBack.getActionId());
        }
        map.put("customParams", plain(customParams));
        map.put("clientParams", plain(clientParams));
    }

    @SuppressWarnings("unchecked")
    protected void read(Map<String, Object> map) {
        formId = (String) map.get("formId");
        pageId = (String) map.get("pageId");
        parentPageId = (String) map.get("parentPageId");
        appId = (String) map.get("appId");
        caption = (String) map.get("caption");
        showTitle = !Boolean.FALSE.equals(map.get("showTitle"));
        status = OperationStatus.valueOf((String) map.get("status"));
        openStyle.setShowType(map.get("showType") == null ? null : ShowType.valueOf((String) map.get("showType")));
        openStyle.setClientShowType(
            map.get("clientShowType") == null ? null : ShowType.valueOf((String) map.get("clientShowType")));
        openStyle.setTargetKey((String) map.get("targetKey"));
        if (map.get("closeCallBack") != null) {
            String[] cb = ((String) map.get("closeCallBack")).split("#", 2);
            closeCallBack = new CloseCallBack(cb[0], cb[1]);
        }
        customParams = new HashMap<>((Map<String, Object>) map.get("customParams"));
        clientParams = new HashMap<>((Map<String, Object>) map.get("clientParams"));
    }

    public static String toJsonString(FormShowParameter parameter) {
        Map<String, Object> map = new LinkedHashMap<>();
        parameter.write(map);
        return JSON.toJSONString(map);
    }

    @SuppressWarnings("unchecked")
    public static FormShowParameter fromJsonString(String json) {
        Map<String, Object> map = JSON.parseObject(json, LinkedHashMap.class);
        String type = (String) map.get("type");
        FormShowParameter p = "BillShowParameter".equals(type) ? new BillShowParameter()
            : "ListShowParameter".equals(type) ? new ListShowParameter() : new FormShowParameter();
        p.read(map);
        return p;
    }

    /** The parameter as the shown form receives it: through JSON, keeping the call back object. */
    public FormShowParameter copyThroughJson() {
        FormShowParameter copy = fromJsonString(toJsonString(this));
        copy.closeCallBack = closeCallBack;
        return copy;
    }
}
