/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.Map;

import kd.bos.print.business.designer.tplcopy.builder.ITplCopyBuilder;

/** Copies a template of the same entity: its data as it is. */
public class TplCopyBuilder implements ITplCopyBuilder {
    private final Map<String, Object> data;

    public TplCopyBuilder(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public Map<String, Object> build() {
        return data;
    }
}
