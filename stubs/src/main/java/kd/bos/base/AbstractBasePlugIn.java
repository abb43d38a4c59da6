/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

/** A plug-in of a base data form. */
public abstract class AbstractBasePlugIn extends AbstractFormPlugin {
}
