// Stand-in for the platform's query result (see README, "Stand-ins"): read once, so a second
// reader takes a copy() first.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class DataSet implements Iterable<Row> {
    private final List<Row> rows;
    private boolean read;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        if (read) {
            throw new IllegalStateException("DataSet is read already: read a copy()");
        }
        read = true;
        return rows.iterator();
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows));
    }

    /** expression: "field op param [and field op param ...]", each param taken from params. */
    public DataSet filter(String expression, Map<String, Object> params) {
        QFilter filter = null;
        for (String clause : expression.split(" and ")) {
            String[] part = clause.trim().split("\\s+");
            QFilter one = new QFilter(part[0], part[1], params.get(part[2]));
            filter = filter == null ? one : filter.and(one);
        }
        QFilter[] filters = {filter};
        List<Row> kept = new ArrayList<>();
        iterator().forEachRemaining(row -> {
            if (QFilter.test(filters, row, null)) {
                kept.add(row);
            }
        });
        return new DataSet(kept);
    }
}
