// Stand-in for the platform's delete service (see README, "Stand-ins").
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    /**
     * Removes matching objects from the in-memory table, not from a database.
     */
    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> table = DataStore.table(entity);
        int size = table.size();
        table.removeIf(object -> QFilter.test(filters, object, null));
        return size - table.size();
    }
}
