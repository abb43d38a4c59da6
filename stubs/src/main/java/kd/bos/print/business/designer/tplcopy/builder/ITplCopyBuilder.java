/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.designer.tplcopy.builder;

import java.util.Map;

/** Gives the data of a template to copy. */
public interface ITplCopyBuilder {
    Map<String, Object> build();
}
