/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.db;

public class SqlParameter {
    private final String name;
    private final int type;
    private final Object value;

    public SqlParameter(String name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
