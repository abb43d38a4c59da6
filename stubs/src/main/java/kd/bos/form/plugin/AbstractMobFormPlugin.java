/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.plugin;

/** A plug-in of a mobile form. */
public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
