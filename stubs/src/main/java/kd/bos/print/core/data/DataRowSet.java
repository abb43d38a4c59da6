/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.core.data;

import java.util.Map;

/** One row of a print data source: its field values by name. */
public class DataRowSet {
    private final Map<String, Object> values;

    public DataRowSet(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /** The field of this name; a field the row does not hold has a null value. */
    public Field getField(String name) {
        return new Field(values.get(name));
    }

    public static class Field {
        private final Object value;

        public Field(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
