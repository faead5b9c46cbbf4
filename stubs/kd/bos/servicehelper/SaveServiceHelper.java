// Stand-in for the platform's save service (see README, "Stand-ins"): a new object gets the next id of its entity.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            List<DynamicObject> table = DataStore.table(object.getEntityName());
            if (object.getLong("id") == 0) {
                object.set("id", table.stream().mapToLong(stored -> stored.getLong("id")).max().orElse(0L) + 1);
            }
            table.removeIf(stored -> stored.getLong("id") == object.getLong("id"));
            table.add(object);
        }
        return objects;
    }
}
