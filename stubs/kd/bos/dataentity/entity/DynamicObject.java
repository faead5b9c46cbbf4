// Stand-in for the platform's data object (see README, "Stand-ins"): a map of field values.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

/**
 * Fields sit in a free map keyed by name, so any key can be set and an unset key reads null, where
 * the platform's data object is built on its entity's metadata.
 */
public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** An absent key "x_id" reads the id of reference "x". */
    public Object get(String key) {
        if (!values.containsKey(key) && key.endsWith("_id")) {
            Object ref = values.get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get("id") : null;
        }
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = idOf(get(key));
        return value == null ? "" : value.toString();
    }

    public long getLong(String key) {
        Object value = idOf(get(key));
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String key) {
        String value = String.valueOf(get(key));
        return "true".equals(value) || "1".equals(value);
    }

    public Date getDate(String key) {
        return toDate(get(key));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, k -> new DynamicObjectCollection());
    }

    /** A reference stands for its id. */
    public static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    /** A Date, or a "yyyy-MM-dd" string. */
    public static Date toDate(Object value) {
        if (value == null || value instanceof Date || "".equals(value)) {
            return value instanceof Date ? (Date) value : null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof DynamicObject ? ((DynamicObject) value).toMap()
                : value instanceof DynamicObjectCollection ? ((DynamicObjectCollection) value).stream().map(DynamicObject::toMap).collect(Collectors.toList())
                : value));
        return map;
    }

    @Override
    public String toString() {
        return JSON.toJSONStringWithDateFormat(toMap(), "yyyy-MM-dd");
    }
}
