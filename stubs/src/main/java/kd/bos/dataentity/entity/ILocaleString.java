/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    String getLocaleValue();

    void setItem(String lang, String value);
}
