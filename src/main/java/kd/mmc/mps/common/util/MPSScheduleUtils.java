/*
 * Shared helpers for the report. They turn data set rows into ordered field maps, list every day
 * in a date range, give every plan work center the same list of days, and create a calculation
 * log. getRowMessage is the basis for order, route and resource rows in ReportQueryUtils. The day
 * keys from getDayByRange become the capacity dates used there.
 */
package kd.mmc.mps.common.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.redis.JedisClient;

public class MPSScheduleUtils {
    /** 排产订单（计划订单与已下达订单）的查询字段 */
    public static final String ORDER_FIELDS = "id,billno,org,datasource,material,group,unit,qty,date";

    public static List<Map<String, Object>> getScheduleOrder(DataSet data) {
        return getRowMessage(data, ORDER_FIELDS);
    }

    /**
     * 把数据集的每行转为Map
     * @param selectFields 查询字段 "path [alias], ..."，Map的key取别名
     */
    public static List<Map<String, Object>> getRowMessage(DataSet data, String selectFields) {
        // Iterating consumes the data set, so callers pass a copy when they still need it.
        List<Map<String, Object>> rows = new ArrayList<>(16);
        for (Row row : data) {
            Map<String, Object> map = new LinkedHashMap<>(16);
            for (String field : selectFields.split(",")) {
                // The key is the text after the last space. So "entryentity.workcenter workcenter"
                // reads the column workcenter, and a field without an alias, such as "id", uses
                // the whole text.
                String name = field.substring(field.lastIndexOf(' ') + 1);
                map.put(name, row.get(name));
            }
            rows.add(map);
        }
        return rows;
    }

    /**
     * 日期范围内的每一天
     * @return 当天0点的毫秒数 -> yyyy-MM-dd，按日期排序
     */
    public static Map<Long, String> getDayByRange(Date begindate, Date enddate) {
        // A TreeMap keeps the days in ascending order whatever order they are added in.
        Map<Long, String> days = new TreeMap<>();
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(begindate);
        // Both ends are inclusive, and a begindate after enddate gives an empty map. Keys carry
        // begindate's time of day plus whole days, so they are midnight only when begindate is.
        while (!calendar.getTime().after(enddate)) {
            days.put(calendar.getTimeInMillis(), sim.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * @return 工作中心 -> 日期范围内的生产日（当天0点的毫秒数 -> yyyy-MM-dd）
     */
    public static Map<Long, Map<Long, String>> getWorkDayByRange(Date begindate, Date enddate, Map<Long, Object[]> planWorkCenter) {
        Map<Long, Map<Long, String>> workDays = new HashMap<>(16);
        // Each work center gets its own freshly built map of every calendar day in the range. No
        // shift calendar is consulted here.
        planWorkCenter.keySet().forEach(workcenter -> workDays.put(workcenter, getDayByRange(begindate, enddate)));
        return workDays;
    }

    /**
     * 新建并保存方案的计算日志
     */
    public static DynamicObject createNewLog(DynamicObject plan, Long orgId, String type, String formId) {
        Map<String, Object> log = new LinkedHashMap<>(8);
        log.put("org", orgId);
        log.put("type", type);
        log.put("formid", formId);
        log.put("createtime", new Date());
        // saveToBack deletes the plan's existing mps_calclog rows first, so after this call the
        // plan has just this one log, which is element [0].
        return ReportQueryUtils.saveToBack("mps_calclog", plan, Collections.singletonList(log))[0];
    }

    public static JedisClient getJedis() {
        // A new client is created on every call and handed to the caller.
        return new JedisClient();
    }
}
