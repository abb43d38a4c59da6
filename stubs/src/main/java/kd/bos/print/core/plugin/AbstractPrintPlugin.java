/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.AfterLoadDataEvent;

/** A print plug-in named in a template's "plugins". */
public abstract class AbstractPrintPlugin {
    public void afterLoadData(AfterLoadDataEvent evt) {
    }
}
