// Stand-in for the platform's query service (see README, "Stand-ins"): selectFields is
// "path [alias], ..."; a path into entryentity gives one row per entry row.
package kd.bos.servicehelper;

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
                    row.set(part[part.length - 1], values.isEmpty() ? null : DynamicObject.idOf(values.get(0)));
                }
                rows.add(row);
            }
        }
        return new DataSet(rows);
    }
}
