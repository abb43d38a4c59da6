/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.mvc;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.DataStore;

/** The form's data: a change of a value raises propertyChanged, except between beginInit and endInit. */
public class DataModel implements IDataModel {
    private final FormView view;
    private final DynamicObjectType type;
    private DynamicObject data;
    private boolean init;
    private boolean changed;

    public DataModel(FormView view, DynamicObjectType type) {
        this.view = view;
        this.type = type;
        this.data = new DynamicObject(type);
    }

    public DynamicObjectType getType() {
        return type;
    }

    @Override
    public void createNewData() {
        // This stub gives a fresh, empty entity with no field defaults set and raises no event
        // itself (FormView.loadData calls afterCreateNewData), whereas the platform fills each
        // field's default value from the metadata when it creates new data.
        data = new DynamicObject(type);
        changed = false;
    }

    public boolean load(Object pk) {
        DynamicObject loaded = DataStore.load(type.getName(), pk);
        if (loaded != null) {
            data = loaded;
            changed = false;
        }
        return loaded != null;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        set(data, key, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        set(rowOf(key, row), key, value);
    }

    private DynamicObject rowOf(String key, int row) {
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicObjectType rowType = ((DynamicProperty) p).getEntryType();
            if (rowType != null && rowType.getProperty(key) != null) {
                return data.getDynamicObjectCollection(p.getName()).get(row);
            }
        }
        return data;
    }

    private void set(DynamicObject target, String key, Object value) {
        DynamicProperty p = target.getDynamicObjectType().getProperty(key);
        if (p == null) {
            throw new IllegalArgumentException("field " + key + " is not in " + type.getName());
        }
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        if (!same(old, now)) {
            changed = true;
            target.getDataEntityState().setBizChanged(p.getOrdinal(), true);
            if (!init) {
                view.propertyChanged(new PropertyChangedArgs(p, new ChangeData[] {new ChangeData(old, now)}));
            }
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(String.valueOf(((DynamicObject) a).getPkValue()),
                String.valueOf(((DynamicObject) b).getPkValue()));
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // The includeEntry argument is ignored in this stub, which always returns the whole entity
        // with its entry rows, whereas on the platform the flag decides whether the entry data is
        // included.
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String key) {
        return data.getDynamicObjectCollection(key);
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean value) {
        changed = value;
        if (!value) {
            data.getDataEntityState().clear();
        }
    }
}
