// Stand-in for the platform's Redis client (see README, "Stand-ins"): one in-memory map for the process.
package kd.bos.redis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JedisClient {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    public void set(String key, String value) {
        VALUES.put(key, value);
    }

    public String get(String key) {
        return VALUES.get(key);
    }
}
