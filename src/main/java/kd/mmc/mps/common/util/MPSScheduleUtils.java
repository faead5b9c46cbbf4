package kd.mmc.mps.common.util;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.redis.JedisClient;

public class MPSScheduleUtils {
    public static List<Map<String, Object>> getScheduleOrder(DataSet data) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static Map<Long, Map<Long, String>> getWorkDayByRange(Date begindate, Date enddate, Map<Long, Object[]> planWorkCenter) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static DynamicObject createNewLog(DynamicObject plan, Long orgId, String type, String formId) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static JedisClient getJedis() {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }
}
