/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * A condition on a property path, with further conditions chained by and/or and evaluated left to
 * right in memory.
 */
public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[] {"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[] {"or", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(DynamicObject row, Collection<QFilter> filters) {
        for (QFilter f : filters) {
            if (f != null && !f.test(row)) {
                return false;
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        Object left = plain(row.get(property));
        // This stub evaluates only equality, inequality, in, not in and the two null tests. Any
        // other operator, such as > or like, throws IllegalArgumentException here, whereas the
        // platform's QFilter accepts those comparisons.
        switch (cp) {
            case "=":
                return same(left, value);
            case "!=":
            case "<>":
                return !same(left, value);
            case "in":
                return values().stream().anyMatch(v -> same(left, v));
            case "not in":
                return values().stream().noneMatch(v -> same(left, v));
            case "is null":
                return left == null;
            case "is not null":
                return left != null;
            default:
                throw new IllegalArgumentException("unknown compare " + cp);
        }
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? new ArrayList<>() : new ArrayList<>(List.of(value));
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    private static boolean same(Object left, Object right) {
        right = plain(right);
        if (left == null || right == null) {
            return left == right;
        }
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return String.valueOf(left).equals(String.valueOf(right))
                || (Boolean.TRUE.equals(left) && "1".equals(String.valueOf(right)))
                || (Boolean.FALSE.equals(left) && "0".equals(String.valueOf(right)));
        }
        return String.valueOf(left).equals(String.valueOf(right));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + (cp.contains("null") ? "" : " " + value));
        for (Object[] nest : nests) {
            sb.insert(0, "(").append(" ").append(nest[0]).append(" ").append(nest[1]).append(")");
        }
        return sb.toString();
    }
}
