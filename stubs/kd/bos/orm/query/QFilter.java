// Stand-in for the platform's query filter (see README, "Stand-ins"): conditions joined by "and",
// tested on stored objects. Dotted paths go through references and entry rows.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

/**
 * Conditions are tested in memory on stored objects, and only the compare operators listed in
 * matches are known, where the platform's filter becomes part of a database query and has more
 * operators, such as like.
 */
public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp.trim().toLowerCase(), value});
        return this;
    }

    public QFilter and(QFilter filter) {
        conditions.addAll(filter.conditions);
        return this;
    }

    /** entry: the entry row that a path "entryentity.x" tests, or null to test any row. */
    public static boolean test(QFilter[] filters, DynamicObject object, DynamicObject entry) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            for (Object[] condition : filter == null ? new ArrayList<Object[]>() : filter.conditions) {
                List<Object> values = DataStore.values(object, entry, (String) condition[0]);
                if (values.isEmpty()) {
                    values.add(null);
                }
                if (values.stream().noneMatch(value -> matches(DynamicObject.idOf(value), (String) condition[1], condition[2]))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean matches(Object value, String cp, Object expected) {
        boolean empty = value == null || "".equals(value);
        switch (cp) {
            case "is null":
                return empty;
            case "is not null":
                return !empty;
            case "in":
            case "not in":
                Collection<?> list = expected instanceof Collection ? (Collection<?>) expected : Arrays.asList((Object[]) expected);
                return list.stream().anyMatch(item -> value != null && compare(value, item) == 0) == "in".equals(cp);
            default:
                if (value == null) {
                    return false;
                }
                int r = compare(value, DynamicObject.idOf(expected));
                switch (cp) {
                    case "=": return r == 0;
                    case "!=": return r != 0;
                    case ">": return r > 0;
                    case ">=": return r >= 0;
                    case "<": return r < 0;
                    case "<=": return r <= 0;
                    default: throw new IllegalArgumentException("QFilter: unknown compare " + cp);
                }
        }
    }

    /** Dates compare as dates, numbers as numbers, the rest as text. */
    private static int compare(Object a, Object b) {
        if (a instanceof Date || b instanceof Date) {
            return DynamicObject.toDate(a).compareTo(DynamicObject.toDate(b));
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
