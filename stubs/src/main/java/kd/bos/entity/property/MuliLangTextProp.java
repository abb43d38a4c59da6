/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {
    public MuliLangTextProp(String name, int ordinal) {
        super(name, "mltext", ordinal, null, null);
    }
}
