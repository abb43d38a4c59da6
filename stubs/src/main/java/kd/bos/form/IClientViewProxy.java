/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);

    void invokeControlMethod(String key, String method, Object... args);
}
