// Stand-in for the platform's database (see README, "Stand-ins"): entity name -> stored objects,
// loaded from one JSON object (entity name -> array of objects). A nested object is a reference,
// an array of objects an entry collection.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;

/**
 * Tables are static and shared by the whole process; load() empties every table before filling it,
 * and table() makes an empty table for an entity it has not seen.
 */
public class DataStore {
    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    public static void load(String json) {
        TABLES.clear();
        JSON.parseObject(json).forEach((entity, rows) -> TABLES.put(entity, toObjects(entity, (List<?>) rows)));
    }

    public static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static List<DynamicObject> toObjects(String entity, List<?> rows) {
        List<DynamicObject> objects = new ArrayList<>();
        rows.forEach(row -> objects.add((DynamicObject) fromJson(entity, row)));
        return objects;
    }

    private static Object fromJson(String name, Object value) {
        if (value instanceof Map) {
            DynamicObject object = new DynamicObject(name);
            ((Map<?, ?>) value).forEach((key, field) -> object.set((String) key, fromJson((String) key, field)));
            return object;
        }
        List<?> list = value instanceof List ? (List<?>) value : null;
        if (list == null || !list.stream().allMatch(row -> row instanceof Map)) {
            return value;
        }
        DynamicObjectCollection rows = !list.isEmpty() && ((Map<?, ?>) list.get(0)).containsKey("fbasedataid")
                ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection();
        list.forEach(row -> rows.add((DynamicObject) fromJson(name, row)));
        return rows;
    }

    /** The values that a dotted path reaches; "entryentity.x" reads x of entry when it is given. */
    public static List<Object> values(DynamicObject object, DynamicObject entry, String path) {
        boolean onEntry = entry != null && path.startsWith("entryentity.");
        List<Object> current = new ArrayList<>();
        current.add(onEntry ? entry : object);
        for (String key : (onEntry ? path.substring("entryentity.".length()) : path).split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object value : current) {
                Object field = value instanceof DynamicObject ? ((DynamicObject) value).get(key) : null;
                if (field instanceof Collection) {
                    next.addAll((Collection<?>) field);
                } else {
                    next.add(field);
                }
            }
            current = next;
        }
        return current;
    }
}
