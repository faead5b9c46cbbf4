// Stand-in for the platform's query service (see README, "Stand-ins"): selectFields is
// "path [alias], ..."; a path into entryentity gives one row per entry row. Columns are typed as a
// database's would be: an id or a reference gives a Long, other numbers BigDecimal, "yyyy-MM-dd" a Date.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBys) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject object : DataStore.table(entity)) {
            List<DynamicObject> entries = selectFields.contains("entryentity.")
                    ? object.getDynamicObjectCollection("entryentity") : Collections.singletonList(null);
            for (DynamicObject entry : entries) {
                if (!QFilter.test(filters, object, entry)) {
                    continue;
                }
                Row row = new Row();
                for (String field : selectFields.split(",")) {
                    String[] part = field.trim().split("\\s+");
                    List<Object> values = DataStore.values(object, entry, part[0]);
                    Object value = values.isEmpty() ? null : values.get(0);
                    boolean id = value instanceof DynamicObject || part[0].matches("(.*\\.)?id");
                    value = DynamicObject.idOf(value);
                    if (value instanceof Number) {
                        value = id ? (Object) ((Number) value).longValue() : new BigDecimal(value.toString());
                    } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
                        value = DynamicObject.toDate(value);
                    }
                    row.set(part[part.length - 1], value);
                }
                rows.add(row);
            }
        }
        return new DataSet(rows);
    }
}
