// Stand-in for the platform's data service (see README, "Stand-ins"), on the in-memory DataStore.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * Ignores select and returns the stored objects themselves, so edits reach the store unsaved.
     */
    public static DynamicObject[] load(String entity, String select, QFilter[] filters) {
        return DataStore.table(entity).stream().filter(object -> QFilter.test(filters, object, null)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        DynamicObject[] objects = load(entity, null, filters);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }
}
