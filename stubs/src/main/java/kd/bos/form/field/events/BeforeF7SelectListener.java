/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
