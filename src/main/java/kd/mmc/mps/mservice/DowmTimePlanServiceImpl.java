/*
 * Loads every mps_downtimeplan row with its org, work center, date and hours, and nests the rows
 * as org id (as a String) to work center id to a yyyy-MM-dd day to a map holding one "hours"
 * entry. computeIfAbsent creates each level the first time it is needed. merge adds the BigDecimal
 * hours of rows that share org, work center and day, so two 3-hour rows on one day give 6.
 */
package kd.mmc.mps.mservice;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.mps.mservice.api.DowmTimePlanService;

/**
 * 公共停机计划：读取停机计划，同一天的停机时长相加
 */
public class DowmTimePlanServiceImpl implements DowmTimePlanService {
    @Override
    public Map<String, Map<Long, Map<String, Map<String, Object>>>> getWorkCenterDateTimes() {
        Map<String, Map<Long, Map<String, Map<String, Object>>>> downTimePlan = new HashMap<>(16);
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        for (DynamicObject plan : BusinessDataServiceHelper.load("mps_downtimeplan", "org,workcenter,date,hours", null)) {
            // The org key is a String while the work center key is a Long, so callers must look up
            // org ids with String.valueOf.
            downTimePlan.computeIfAbsent(String.valueOf(plan.getLong("org_id")), k -> new HashMap<>(16))
                    .computeIfAbsent(plan.getLong("workcenter_id"), k -> new HashMap<>(16))
                    .computeIfAbsent(sim.format(plan.getDate("date")), k -> new HashMap<>(2))
                    .merge("hours", plan.getBigDecimal("hours"), (a, b) -> ((BigDecimal) a).add((BigDecimal) b));
        }
        return downTimePlan;
    }
}
