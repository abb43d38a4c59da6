/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

/** Text per language; the request's language first, else the first text there is. */
public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    public LocaleString() {
    }

    public LocaleString(String value) {
        setItem(RequestContext.currentLang(), value);
    }

    public static LocaleString of(Object value) {
        if (value == null) {
            return null;
        }
        LocaleString ls = new OrmLocaleValue();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> ls.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
        } else {
            ls.setItem(RequestContext.currentLang(), String.valueOf(value));
        }
        return ls;
    }

    @Override
    public String getLocaleValue() {
        String v = get(RequestContext.currentLang());
        return v != null || isEmpty() ? v : values().iterator().next();
    }

    @Override
    public void setItem(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
