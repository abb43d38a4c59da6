/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
