/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A field of an entity. type is one of text, long, integer, decimal, date, boolean, mltext,
 * ref (refEntity names the referenced entity) or entry (entryType holds the row type).
 */
public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String type;
    private final int ordinal;
    private final String refEntity;
    private final DynamicObjectType entryType;

    public DynamicProperty(String name, String type, int ordinal, String refEntity, DynamicObjectType entryType) {
        this.name = name;
        this.type = type;
        this.ordinal = ordinal;
        this.refEntity = refEntity;
        this.entryType = entryType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }
}
