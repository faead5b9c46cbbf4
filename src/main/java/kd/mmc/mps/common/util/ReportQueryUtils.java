/*
 * Query, aggregation and save helpers behind the capacity report. Orders come from
 * mps_scheduleorder, reduceNum applies the released-order offsets, and loads are added into nested
 * maps keyed work center, year, day of year and cell, with an extra resource level between year
 * and day in the resource variants. getCell creates the cells on demand and records each date
 * string in dayToDate. Capacity comes either from production rules and capacity definitions, or
 * from resource quantity times shift hours less downtime. Every save goes through saveToBack,
 * which replaces the plan's earlier rows for that entity.
 */
package kd.mmc.mps.common.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DeleteServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.mmc.mps.calcnode.MpsMatchDimension;

public class ReportQueryUtils {
    /** 工艺路线的工序查询字段 */
    private static final String ROUTE_FIELDS = "id,number,material,createorg,createtime,effectdate,expdate,"
            + "entryentity.workcenter workcenter,entryentity.resource resource,entryentity.stdhours stdhours";
    /** 资源查询字段 */
    private static final String RESOURCE_FIELDS = "id,number,name,workcenter,qty,unit";

    /**
     * Walks the plan's entry rows in order. Each work center id maps to {number, name, shift
     * hours}, and the hours are also put into workshiftTime. Every entry needs a work center.
     */
    public static Map<Long, Object[]> getPlanWorkCenter(DynamicObject queryplan, Map<Long, BigDecimal> workshiftTime, StringBuilder tipMessage) {
        Map<Long, Object[]> planWorkCenter = new LinkedHashMap<>(16);
        for (DynamicObject entry : queryplan.getDynamicObjectCollection("entryentity")) {
            DynamicObject workcenter = entry.getDynamicObject("workcenter");
            // A row with no shift counts as zero hours. A work center listed twice keeps its first
            // position but the last row's values.
            BigDecimal hours = entry.getDynamicObject("workshift") == null ? BigDecimal.ZERO : entry.getDynamicObject("workshift").getBigDecimal("hours");
            planWorkCenter.put(workcenter.getLong("id"), new Object[]{workcenter.getString("number"), workcenter.getString("name"), hours});
            workshiftTime.put(workcenter.getLong("id"), hours);
        }
        return planWorkCenter;
    }

    public static DataSet getAssignedData_nofilterTime(DynamicObject org, DynamicObject queryplan, List<Long> datasourcesList) {
        // Released orders with no date limit. The "id is not null" filter is only a base to which
        // getScheduleOrder ands the org, the assigned flag and the data sources.
        return getScheduleOrder(org, true, datasourcesList, new QFilter("id", "is not null", ""));
    }

    public static DataSet getAssignedData(DataSet assignedData, Date begindate, Date enddate) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("begindate", begindate);
        params.put("enddate", enddate);
        // Filters a copy, so the same released-order set can be cut to other ranges later. Both
        // bounds are inclusive.
        return assignedData.copy().filter("date >= begindate and date <= enddate", params);
    }

    public static DataSet getPlanData(DynamicObject org, DynamicObject queryplan, Date begindate, Date enddate, List<Long> datasourcesList) {
        // Planned orders only (assigned false), dated inside the inclusive range.
        return getScheduleOrder(org, false, datasourcesList, new QFilter("date", ">=", begindate).and("date", "<=", enddate));
    }

    public static void reduceNum(List<Map<String, Object>> rows, Map<String, BigDecimal> dimension, Set<String> fields) {
        // Each row takes what is left of its dimension's offset, in row order.
        for (Map<String, Object> row : rows) {
            String key = MpsMatchDimension.getDimensionKey(row, fields);
            BigDecimal offset = dimension.get(key);
            if (offset != null) {
                BigDecimal qty = (BigDecimal) row.get("qty");
                // Example: an offset of 10 with rows of qty 6 and then 7 leaves the rows at 0 and
                // 3, and the offset at 0. The max with zero means a negative offset or quantity
                // takes nothing from a row.
                BigDecimal used = offset.min(qty).max(BigDecimal.ZERO);
                row.put("qty", qty.subtract(used));
                // The offset map is used up in place, so a second call with the same map only
                // applies what is left. fields must be the set used to build the map's keys, or no
                // key will match.
                dimension.put(key, offset.subtract(used));
            }
        }
    }

    public static Map<String, Long> getScheduDataWorkcenter(List<Map<String, Object>> rows) {
        Map<String, Long> scheduDataWorkcenter = new HashMap<>(16);
        // Keyed by order id as text. A repeated id keeps the last row's work center, which may be
        // null.
        rows.forEach(row -> scheduDataWorkcenter.put(String.valueOf(row.get("id")), (Long) row.get("workcenter")));
        return scheduDataWorkcenter;
    }

    /**
     * Adds each released row's qty to the assignedload of its work center's day cell. Rows whose
     * work center is not a plan work center, null included, are pooled by day in
     * signToData_noworkcenter.
     */
    public static void putDownloadNumToMap(List<Map<String, Object>> rows, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, String cycle, Map<Integer, Map<Integer, Map<String, Object>>> signToData_noworkcenter, Map<Integer, Map<Integer, String>> dayToDate, Map<Long, Object[]> planWorkCenter, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        for (Map<String, Object> row : rows) {
            putNumToCell(signToData, signToData_noworkcenter, dayToDate, planWorkCenter, (Long) row.get("workcenter"), row, "assignedload");
        }
    }

    public static void putPlanloadNumToMap(List<Map<String, Object>> rows, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, String cycle, Map<Integer, Map<Integer, Map<String, Object>>> signToData_noworkcenter, Map<Integer, Map<Integer, String>> dayToDate, List<Long> workcenterList, Map<String, Long> scheduDataWorkcenter, Map<Long, Object[]> planWorkCenter, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        for (Map<String, Object> row : rows) {
            // The work center is looked up by order id text, so scheduDataWorkcenter must be built
            // first with getScheduDataWorkcenter from rows that carry workcenter.
            Long workcenter = scheduDataWorkcenter.get(String.valueOf(row.get("id")));
            // An empty list means no filter. Otherwise a row is counted only if its looked-up work
            // center, which may be null, is in the list.
            if (workcenterList.isEmpty() || workcenterList.contains(workcenter)) {
                putNumToCell(signToData, signToData_noworkcenter, dayToDate, planWorkCenter, workcenter, row, "planload");
            }
        }
    }

    /**
     * Every plan work center starts with an empty date map, so centers without rules still appear.
     * The rule query filters on the same work centers, so the get below always finds a map.
     */
    public static Map<Long, Map<Date, BigDecimal>> getCapacityMessage(DynamicObject queryplan, Map<Long, Map<Long, Map<Date, BigDecimal>>> workcenterGroupcapacityMessage, Date begindate, Date enddate) {
        Map<Long, Map<Date, BigDecimal>> capacityMessage = new HashMap<>(16);
        getPlanWorkCenter(queryplan, new HashMap<>(16), new StringBuilder()).keySet().forEach(workcenter -> capacityMessage.put(workcenter, new TreeMap<>()));
        Set<Long> days = MPSScheduleUtils.getDayByRange(begindate, enddate).keySet();
        for (DynamicObject rule : getProductionRules(queryplan)) {
            Long workcenter = rule.getLong("workcenter_id");
            Map<Date, BigDecimal> dateToCapacity = capacityMessage.get(workcenter);
            // A rule whose capacity definition does not load adds no dates. Its groups then only
            // get the dates already in the center's map.
            DynamicObject definition = BusinessDataServiceHelper.loadSingle(rule.getLong("capacitydefinition_id"), "mps_capacitydefinition");
            // A definition row is one day (date) or a range (startdate..enddate); its capacity is per day.
            for (DynamicObject entry : definition == null ? Collections.<DynamicObject>emptyList() : definition.getDynamicObjectCollection("entryentity")) {
                Date date = entry.getDate("date");
                Date startdate = date != null ? date : entry.getDate("startdate");
                Date enddate_entry = date != null ? date : entry.getDate("enddate");
                for (Long day : days) {
                    // Days are compared in milliseconds and the ends are inclusive. Later
                    // definition rows, and later rules on the same work center, overwrite earlier
                    // values for a day.
                    if (startdate != null && enddate_entry != null && day >= startdate.getTime() && day <= enddate_entry.getTime()) {
                        dateToCapacity.put(new Date(day), entry.getBigDecimal("capacity"));
                    }
                }
            }
            //集约分组的产能 = 工作中心产能 x 分配占比 / 100
            for (DynamicObject entry : rule.getDynamicObjectCollection("e_entryentity")) {
                Map<Date, BigDecimal> groupCapacity = workcenterGroupcapacityMessage.computeIfAbsent(workcenter, k -> new HashMap<>(16))
                        .computeIfAbsent(entry.getLong("e_group_id"), k -> new TreeMap<>());
                // Example: capacity 80 with a ratio of 25 gives 80 × 25 / 100 = 20. Dividing by
                // 100 always ends, so divide without a scale cannot throw here. A center's map may
                // still hold dates set by an earlier rule, and those are shared out too.
                dateToCapacity.forEach((date, capacity) -> groupCapacity.put(date, capacity.multiply(entry.getBigDecimal("e_ratio")).divide(BigDecimal.valueOf(100))));
            }
        }
        return capacityMessage;
    }

    public static void putCapatityToMap(Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, Map<Long, Map<Date, BigDecimal>> capacityMessage, Map<Integer, Map<Integer, String>> dayToDate, String cycle, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        // Sets capacity rather than adding to it. Days that have capacity but no load get a new
        // cell.
        capacityMessage.forEach((workcenter, dateToCapacity) -> dateToCapacity.forEach((date, capacity) ->
                getDayCell(signToData, workcenter, date, dayToDate).put("capacity", capacity)));
    }

    /**
     * For each capacity work center and each day in the range, adds a blank cell to a new map only
     * where signToData has none. putCapaDataToSignData then merges these cells in without
     * replacing existing ones.
     */
    public static Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> putaAllQueryDateToSignData(Map<Long, Map<Date, BigDecimal>> capacityMessage, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, Map<Integer, Map<Integer, String>> dayToDate, String cycle, Date begindate, Date enddate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData_new = new HashMap<>(16);
        Set<Long> days = MPSScheduleUtils.getDayByRange(begindate, enddate).keySet();
        for (Long workcenter : capacityMessage.keySet()) {
            for (Long day : days) {
                int[] yearDay = getYearDay(new Date(day));
                // getOrDefault with throwaway empty maps only reads, so signToData is not changed
                // here.
                if (!signToData.getOrDefault(workcenter, new HashMap<>(0)).getOrDefault(yearDay[0], new HashMap<>(0)).containsKey(yearDay[1])) {
                    getDayCell(signToData_new, workcenter, new Date(day), dayToDate);
                }
            }
        }
        return signToData_new;
    }

    public static void putCapaDataToSignData(Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData_new, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData) {
        // putAll copies into signToData's day maps. Cells built by putaAllQueryDateToSignData from
        // the same signToData cover only missing days, so nothing already there is replaced.
        signToData_new.forEach((workcenter, years) -> years.forEach((year, days) ->
                signToData.computeIfAbsent(workcenter, k -> new HashMap<>(16)).computeIfAbsent(year, k -> new TreeMap<>()).putAll(days)));
    }

    public static void saveCapaDataToBack(Map<Long, Map<Date, BigDecimal>> capacityMessage, DynamicObject org, Map<Long, Long> groupToWorkcenter, DynamicObject queryplan, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, Date begindate, Date enddate, Map<Long, Map<Long, Map<Date, BigDecimal>>> workcenterGroupcapacityMessage) {
        List<Map<String, Object>> rows = new ArrayList<>(16);
        // One row per cell, with the cell's date string and loads, plus org and work center.
        signToData.forEach((workcenter, years) -> years.values().forEach(days -> days.values().forEach(cell -> {
            Map<String, Object> row = new LinkedHashMap<>(cell);
            row.put("org", org.getLong("id"));
            row.put("workcenter", workcenter);
            rows.add(row);
        })));
        //集约分组的产能
        Map<Long, String> days = MPSScheduleUtils.getDayByRange(begindate, enddate);
        // Then one row for each group and work-center pair on each day, holding the group's share
        // of capacity, or zero when there is none.
        groupToWorkcenter.forEach((group, workcenter) -> days.forEach((day, date) -> {
            Map<String, Object> row = new LinkedHashMap<>(8);
            row.put("date", date);
            // new Date(day) matches the keys stored by getCapacityMessage only when both calls use
            // the same begindate and enddate.
            row.put("capacity", workcenterGroupcapacityMessage.getOrDefault(workcenter, new HashMap<>(0)).getOrDefault(group, new HashMap<>(0)).getOrDefault(new Date(day), BigDecimal.ZERO));
            row.put("org", org.getLong("id"));
            row.put("workcenter", workcenter);
            row.put("group", group);
            rows.add(row);
        }));
        // Cell rows and group rows are saved together, replacing the plan's earlier
        // mps_capacitydata rows.
        saveToBack("mps_capacitydata", queryplan, rows);
    }

    public static void saveCapacityloadDataToBack(List<Map<String, Object>> rows, DynamicObject queryplan, Map<Long, Object[]> planWorkCenter) {
        List<Map<String, Object>> saveList = new ArrayList<>(16);
        for (Map<String, Object> row : rows) {
            // Only rows on a plan work center become plan loads. The unit is stored as the raw
            // value here, whereas resourceDataFill stores the unit name.
            if (planWorkCenter.containsKey(row.get("workcenter"))) {
                saveList.add(getLoad("plan", row, row.get("workcenter"), row.get("unit")));
            }
        }
        // Replaces the plan's earlier mps_capacityload rows.
        saveCapacityloadDataToBackByResources(saveList, queryplan);
    }

    public static DataSet getRouteData(DynamicObject queryplan, List<Long> actresourceList) {
        QFilter filter = new QFilter("entryentity.workcenter", "in", getPlanWorkCenter(queryplan, new HashMap<>(16), new StringBuilder()).keySet());
        // An empty resource list means no resource filter.
        if (!actresourceList.isEmpty()) {
            filter.and("entryentity.resource", "in", actresourceList);
        }
        // Routes that have an operation on a plan work center. Each result row carries one
        // operation's work center, resource and standard hours.
        return QueryServiceHelper.queryDataSet("ReportQueryUtils", "mpdm_route", ROUTE_FIELDS, new QFilter[]{filter}, null);
    }

    public static DataSet getResoureData(DynamicObject queryplan) {
        QFilter filter = new QFilter("workcenter", "in", getPlanWorkCenter(queryplan, new HashMap<>(16), new StringBuilder()).keySet());
        // Resources whose work center is one of the plan's.
        return QueryServiceHelper.queryDataSet("ReportQueryUtils", "mpdm_resource", RESOURCE_FIELDS, new QFilter[]{filter}, null);
    }

    public static List<Map<String, Object>> getRouteOrder(DataSet data, Map<Long, List<Map<String, Object>>> routeId, String type, Map<Long, Object[]> routeIdToDateRange) {
        // The field list must match how the data set was queried: ROUTE_FIELDS for "route" and
        // RESOURCE_FIELDS otherwise.
        List<Map<String, Object>> rows = MPSScheduleUtils.getRowMessage(data, "route".equals(type) ? ROUTE_FIELDS : RESOURCE_FIELDS);
        if ("route".equals(type)) {
            for (Map<String, Object> row : rows) {
                // Rows with the same route id are collected as that route's operations, in row
                // order.
                routeId.computeIfAbsent((Long) row.get("id"), k -> new ArrayList<>(8)).add(row);
                // Each route's effective and expiry dates, taken from its last row.
                routeIdToDateRange.put((Long) row.get("id"), new Object[]{row.get("effectdate"), row.get("expdate")});
            }
        }
        return rows;
    }

    public static void getResourceDetail(List<Map<String, Object>> resoureDataMessage, Map<Long, Map<Long, List<String>>> resourceDetail) {
        // Produces work center, then resource id, then [number, name]. A repeated resource id
        // under the same center keeps the last row.
        resoureDataMessage.forEach(row -> resourceDetail.computeIfAbsent((Long) row.get("workcenter"), k -> new HashMap<>(8))
                .put((Long) row.get("id"), Arrays.asList((String) row.get("number"), (String) row.get("name"))));
    }

    public static Map<Long, String> getMeasureunits() {
        Map<Long, String> measureunits = new HashMap<>(16);
        // Loads every measure unit without a filter, giving id to name.
        for (DynamicObject unit : BusinessDataServiceHelper.load("bd_measureunits", "id,name", null)) {
            measureunits.put(unit.getLong("id"), unit.getString("name"));
        }
        return measureunits;
    }

    public static Map<Long, Date> getRouteCreatTime(Set<Long> routeIds) {
        Map<Long, Date> routeIdToCreatTime = new HashMap<>(16);
        // Gives the create time of each route id asked for.
        for (DynamicObject route : BusinessDataServiceHelper.load("mpdm_route", "id,createtime", new QFilter[]{new QFilter("id", "in", routeIds)})) {
            routeIdToCreatTime.put(route.getLong("id"), route.getDate("createtime"));
        }
        return routeIdToCreatTime;
    }

    public static Map<String, List<Map<String, Object>>> getMatcthItemRoute(Map<String, String> matchItem, List<Map<String, Object>> routeDataMessage, Map<Long, Date> routeIdToCreatTime) {
        //匹配值 -> 最新创建的路线
        Map<String, Long> keyToRoute = new HashMap<>(16);
        // Route rows are keyed on the match item's route-side fields, which are its values.
        for (Map<String, Object> row : routeDataMessage) {
            String key = MpsMatchDimension.getDimensionKey(row, matchItem.values());
            Long route = (Long) row.get("id");
            Long newest = keyToRoute.get(key);
            // The most recently created route wins for each key, and ties keep the first one seen.
            // Example: routes 3 and 8 with the same key, where 8 is newer, give 8. Every route id
            // must be present in routeIdToCreatTime.
            if (newest == null || routeIdToCreatTime.get(route).after(routeIdToCreatTime.get(newest))) {
                keyToRoute.put(key, route);
            }
        }
        Map<String, List<Map<String, Object>>> matcthItemRoute = new HashMap<>(16);
        // Each key maps to all operation rows of its winning route.
        keyToRoute.forEach((key, route) -> matcthItemRoute.put(key, routeDataMessage.stream().filter(row -> route.equals(row.get("id"))).collect(Collectors.toList())));
        return matcthItemRoute;
    }

    public static void getRouteByMatchItem(List<Map<String, Object>> rows, Map<String, List<Map<String, Object>>> matcthItemRoute, Map<Long, List<Map<String, Object>>> routeId, Map<String, String> matchItem, StringBuilder tipMessage) {
        for (Map<String, Object> row : rows) {
            // Orders are keyed on the order-side fields, the match item's keys, in the same order
            // as the route-side values. So both sides build comparable keys. Rows are changed in
            // place, and orders without a match get a tip line.
            putRoute(row, matcthItemRoute.get(MpsMatchDimension.getDimensionKey(row, matchItem.keySet())), tipMessage);
        }
    }

    public static List<Map<String, Object>> getRoute(List<Map<String, Object>> rows, DynamicObject org, Map<Long, List<Map<String, Object>>> routeId, StringBuilder tipMessage, Map<Long, Object[]> routeIdToDateRange) {
        //默认规则：组织下该物料在订单日期有效的路线，取id最小的
        List<Map<String, Object>> routeRows = new ArrayList<>(16);
        // Only orders that get a route are returned here, while getRouteByMatchItem keeps every
        // row.
        for (Map<String, Object> row : rows) {
            Date date = (Date) row.get("date");
            // A route is checked through its first operation's material and creating org, and its
            // effective and expiry dates inclusive. Every route needs both dates and every order
            // needs a date.
            Optional<Long> route = routeId.keySet().stream().filter(id -> {
                Map<String, Object> operation = routeId.get(id).get(0);
                Object[] range = routeIdToDateRange.get(id);
                return operation.get("material").equals(row.get("material")) && operation.get("createorg").equals(org.getLong("id"))
                        && !date.before((Date) range[0]) && !date.after((Date) range[1]);
            }).min(Long::compare);
            // The smallest matching id wins. Example: routes 12 and 4 both valid gives route 4.
            if (putRoute(row, route.map(routeId::get).orElse(null), tipMessage)) {
                routeRows.add(row);
            }
        }
        return routeRows;
    }

    public static List<Map<String, Object>> resourceDataFill(List<Map<String, Object>> rows, Map<Long, Object[]> planWorkCenter, Map<Long, String> measureunits, String type, List<Map<String, Object>> saveList) {
        //每个订单在方案工作中心上的每道工序一行：工时 = 数量 x 标准工时
        List<Map<String, Object>> loads = new ArrayList<>(16);
        for (Map<String, Object> row : rows) {
            // Rows without a route add no loads.
            for (Map<String, Object> operation : (List<Map<String, Object>>) row.getOrDefault("route", new ArrayList<>(0))) {
                if (planWorkCenter.containsKey(operation.get("workcenter"))) {
                    // The unit is the measure unit's name, or null when its id is not in
                    // measureunits.
                    Map<String, Object> load = getLoad(type, row, operation.get("workcenter"), measureunits.get(row.get("unit")));
                    load.put("resource", operation.get("resource"));
                    // Example: qty 5 with standard hours 1.5 gives 7.5 hours.
                    load.put("hours", ((BigDecimal) row.get("qty")).multiply((BigDecimal) operation.get("stdhours")));
                    loads.add(load);
                }
            }
        }
        // The loads are both appended to saveList for saving and returned for the cell maps.
        saveList.addAll(loads);
        return loads;
    }

    public static Map<Long, Map<Long, Map<Long, BigDecimal>>> getResoureQty(List<Map<String, Object>> resoureDataMessage, Map<Long, Object[]> planWorkCenter, Date begindate, Date enddate, Map<Long, BigDecimal> workshiftTime, Map<Long, Map<Long, String>> workDays, Map<Long, Map<Long, BigDecimal>> workcenterToresourceToQty) {
        //资源产能 = 资源数量 x 班次时长
        Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty = new HashMap<>(16);
        // Also fills workcenterToresourceToQty, which saveCapaDataToBackByResources reads later.
        for (Map<String, Object> row : resoureDataMessage) {
            Long workcenter = (Long) row.get("workcenter");
            BigDecimal qty = (BigDecimal) row.get("qty");
            workcenterToresourceToQty.computeIfAbsent(workcenter, k -> new HashMap<>(8)).put((Long) row.get("id"), qty);
            Map<Long, BigDecimal> days = resoureQty.computeIfAbsent(workcenter, k -> new HashMap<>(8)).computeIfAbsent((Long) row.get("id"), k -> new TreeMap<>());
            // Example: a resource qty of 3 with an 8-hour shift gives 24 on each work day of its
            // center. A center without a shift gets 0, and one missing from workDays gets no days.
            workDays.getOrDefault(workcenter, new HashMap<>(0)).keySet().forEach(day -> days.put(day, qty.multiply(workshiftTime.getOrDefault(workcenter, BigDecimal.ZERO))));
        }
        return resoureQty;
    }

    public static void putDownloadQtyToMap(List<Map<String, Object>> rows, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, String cycle, Map<Integer, Map<Integer, String>> dayToDate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        // Adds each load row's hours into assignedload of its work center and resource day cell.
        // Each row needs workcenter, resource, a Date in date, and non-null hours.
        putHoursToCell(rows, signToData, dayToDate, "assignedload");
    }

    public static void putPlanloadQtyToMap(List<Map<String, Object>> rows, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, String cycle, Map<Integer, Map<Integer, String>> dayToDate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        // The same as putDownloadQtyToMap, but adds into planload.
        putHoursToCell(rows, signToData, dayToDate, "planload");
    }

    public static void subtractionDownTimePlan_new(Map<String, Map<Long, Map<String, Map<String, Object>>>> downTimePlan, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, DynamicObject org, String cycle, Map<Integer, Map<Integer, String>> dayToDate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        if (downTimePlan != null) {
            // Downtime is keyed by org id as text, then work center, then date string. Its hours
            // go onto every resource cell of that center whose date string matches. Capacity is
            // not changed here, so this must run before putExitResourceToMap.
            downTimePlan.getOrDefault(String.valueOf(org.getLong("id")), new HashMap<>(0)).forEach((workcenter, dates) -> dates.forEach((date, downtime) ->
                    signToData.getOrDefault(workcenter, new HashMap<>(0)).values().forEach(resources -> resources.values().forEach(days -> days.values().stream()
                            .filter(cell -> date.equals(cell.get("date"))).forEach(cell -> cell.put("downtime", downtime.get("hours")))))));
        }
    }

    public static void putExitResourceToMap(Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty, Map<Integer, Map<Integer, String>> dayToDate, Map<Long, BigDecimal> workshiftTime, Map<Long, Object[]> planWorkCenter, Map<Long, Map<Long, String>> workDays, String cycle, Date begindate, Date enddate, Map<Long, Map<Long, BigDecimal>> workcenterToresourceToQty, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        resoureQty.forEach((workcenter, resources) -> resources.forEach((resource, days) -> days.forEach((day, capacity) -> {
            Map<String, Object> cell = findResourceCell(signToData, workcenter, resource, new Date(day));
            // Only existing cells get capacity, reduced by any downtime set before. Days with
            // capacity but no cell are skipped.
            if (cell != null) {
                cell.put("capacity", subtractDownTime(capacity, cell.get("downtime")));
            }
        })));
    }

    public static void putResourceToMap(Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty, Map<Integer, Map<Integer, String>> dayToDate, Map<Long, BigDecimal> workshiftTime, Map<Long, Object[]> planWorkCenter, Map<Long, Map<Long, String>> workDays, String cycle, Date begindate, Date enddate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        resoureQty.forEach((workcenter, resources) -> resources.forEach((resource, days) -> days.forEach((day, capacity) -> {
            // Creates the missing resource days and sets their raw capacity, with no downtime
            // subtracted.
            if (findResourceCell(signToData, workcenter, resource, new Date(day)) == null) {
                getResourceCell(signToData, workcenter, resource, new Date(day), dayToDate).put("capacity", capacity);
            }
        })));
    }

    public static Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> putaAllResourceDateToSignData(Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, String cycle, Map<Integer, Map<Integer, String>> dayToDate, Date begindate, Date enddate, Map<Long, Map<Long, String>> workDays, Map<Long, Object[]> planWorkCenter, Map<Long, BigDecimal> workshiftTime, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData_new = new HashMap<>(16);
        resoureQty.forEach((workcenter, resources) -> resources.keySet().forEach(resource -> workDays.getOrDefault(workcenter, new HashMap<>(0)).keySet().forEach(day -> {
            // Adds blank cells to a new map only where signToData lacks the resource's work day.
            // No capacity is set, and signToData is only read.
            if (findResourceCell(signToData, workcenter, resource, new Date(day)) == null) {
                getResourceCell(signToData_new, workcenter, resource, new Date(day), dayToDate);
            }
        })));
        return signToData_new;
    }

    public static void putResourceCapaDataToSignData(Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData_new, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData) {
        // Merges by putAll at the day level, so only days present in signToData_new are written.
        signToData_new.forEach((workcenter, years) -> years.forEach((year, resources) -> resources.forEach((resource, days) -> signToData
                .computeIfAbsent(workcenter, k -> new HashMap<>(16)).computeIfAbsent(year, k -> new HashMap<>(8)).computeIfAbsent(resource, k -> new TreeMap<>()).putAll(days))));
    }

    public static void saveCapaDataToBackByResources(Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty, DynamicObject queryplan, Map<Long, Object[]> planWorkCenter, Map<Long, String> measureunits, DynamicObject org, Map<Long, Map<Long, BigDecimal>> workcenterToresourceToQty, Map<Long, Map<Long, List<String>>> resourceDetail, Map<String, Map<Long, Map<String, Map<String, Object>>>> downTimePlan) {
        // A null downtime plan, or an org without downtime, subtracts nothing.
        Map<Long, Map<String, Map<String, Object>>> downTime = downTimePlan == null ? new HashMap<>(0) : downTimePlan.getOrDefault(String.valueOf(org.getLong("id")), new HashMap<>(0));
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        List<Map<String, Object>> rows = new ArrayList<>(16);
        resoureQty.forEach((workcenter, resources) -> resources.forEach((resource, days) -> days.forEach((day, capacity) -> {
            String date = sim.format(new Date(day));
            Map<String, Object> row = new LinkedHashMap<>(8);
            row.put("org", org.getLong("id"));
            row.put("workcenter", workcenter);
            row.put("resource", resource);
            row.put("date", date);
            // Downtime is matched on the yyyy-MM-dd text of the day. Example: capacity 24 with 6
            // downtime hours saves 18.
            row.put("capacity", subtractDownTime(capacity, downTime.getOrDefault(workcenter, new HashMap<>(0)).getOrDefault(date, new HashMap<>(0)).get("hours")));
            // Every work center and resource in resoureQty must be present here, which holds when
            // both come from getResoureQty.
            row.put("qty", workcenterToresourceToQty.get(workcenter).get(resource));
            rows.add(row);
        })));
        // This also writes mps_capacitydata, so if saveCapaDataToBack runs for the same plan, only
        // the later call's rows remain.
        saveToBack("mps_capacitydata", queryplan, rows);
    }

    public static void saveCapacityloadDataToBackByResources(List<Map<String, Object>> saveList, DynamicObject queryplan) {
        // Replaces the plan's earlier mps_capacityload rows with saveList.
        saveToBack("mps_capacityload", queryplan, saveList);
    }

    /**
     * 方案工作中心上启用的生产规则
     */
    public static DynamicObject[] getProductionRules(DynamicObject queryplan) {
        Set<Long> workcenters = getPlanWorkCenter(queryplan, new HashMap<>(16), new StringBuilder()).keySet();
        // Only enabled rules on the plan's work centers. The loaded references are read elsewhere
        // as workcenter_id, capacitydefinition_id and e_group_id.
        return BusinessDataServiceHelper.load("mps_productionrules", "workcenter,capacitydefinition,e_entryentity.e_group,e_entryentity.e_ratio",
                new QFilter[]{new QFilter("workcenter", "in", workcenters).and("enable", "=", "1")});
    }

    /**
     * 查询组织的排产订单
     * @param assigned true 已下达订单，false 计划订单
     */
    private static DataSet getScheduleOrder(DynamicObject org, boolean assigned, List<Long> datasourcesList, QFilter filter) {
        // The passed filter is and-ed in place, so each caller builds a fresh QFilter.
        filter.and("org", "=", org.getLong("id")).and("assigned", "=", assigned);
        // An empty list of data sources means every data source.
        if (!datasourcesList.isEmpty()) {
            filter.and("datasource", "in", datasourcesList);
        }
        return QueryServiceHelper.queryDataSet("ReportQueryUtils", "mps_scheduleorder", MPSScheduleUtils.ORDER_FIELDS, new QFilter[]{filter}, null);
    }

    /**
     * 把数据的数量加到工作中心当天的单元格，不在方案工作中心上的数据放入 signToData_noworkcenter
     */
    private static void putNumToCell(Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, Map<Integer, Map<Integer, Map<String, Object>>> signToData_noworkcenter,
                                     Map<Integer, Map<Integer, String>> dayToDate, Map<Long, Object[]> planWorkCenter, Long workcenter, Map<String, Object> row, String load) {
        Date date = (Date) row.get("date");
        // Plan work centers get their own day cells. Any other center, null included, is pooled by
        // date alone.
        Map<String, Object> cell = planWorkCenter.containsKey(workcenter) ? getDayCell(signToData, workcenter, date, dayToDate)
                : getCell(year -> signToData_noworkcenter.computeIfAbsent(year, k -> new TreeMap<>()), date, dayToDate);
        // Cells start at zero, so merge always adds. A null qty makes Map.merge throw.
        cell.merge(load, row.get("qty"), (a, b) -> ((BigDecimal) a).add((BigDecimal) b));
    }

    /**
     * 把占用行的工时加到工作中心、资源当天的单元格
     */
    private static void putHoursToCell(List<Map<String, Object>> rows, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData,
                                       Map<Integer, Map<Integer, String>> dayToDate, String load) {
        // New cells start at zero, so hours add up. A null hours value makes Map.merge throw.
        rows.forEach(row -> getResourceCell(signToData, (Long) row.get("workcenter"), (Long) row.get("resource"), (Date) row.get("date"), dayToDate)
                .merge(load, row.get("hours"), (a, b) -> ((BigDecimal) a).add((BigDecimal) b)));
    }

    /**
     * 取工作中心当天的单元格，没有时新建
     */
    private static Map<String, Object> getDayCell(Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, Long workcenter, Date date,
                                                  Map<Integer, Map<Integer, String>> dayToDate) {
        // The work center level is a HashMap and each year's days a TreeMap, so days come out in
        // order.
        return getCell(year -> signToData.computeIfAbsent(workcenter, k -> new HashMap<>(16)).computeIfAbsent(year, k -> new TreeMap<>()), date, dayToDate);
    }

    /**
     * @return {年, 年中第几天}
     */
    private static int[] getYearDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Uses the default time zone, and the day of year runs from 1 to 366. Example: 1 February
        // gives day 32.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR)};
    }

    /**
     * 取日期的单元格 {date, capacity, planload, assignedload}，没有时新建，并记入 dayToDate
     * @param days 年 -> 该年的 年中第几天 -> 单元格
     */
    private static Map<String, Object> getCell(Function<Integer, Map<Integer, Map<String, Object>>> days, Date date, Map<Integer, Map<Integer, String>> dayToDate) {
        int[] yearDay = getYearDay(date);
        String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // dayToDate is updated on every call, even when the cell already exists.
        dayToDate.computeIfAbsent(yearDay[0], k -> new TreeMap<>()).put(yearDay[1], dateString);
        // A new cell holds the date string with capacity, planload and assignedload at zero.
        // Resource cells share the same shape.
        return days.apply(yearDay[0]).computeIfAbsent(yearDay[1], k -> {
            Map<String, Object> cell = new LinkedHashMap<>(8);
            cell.put("date", dateString);
            cell.put("capacity", BigDecimal.ZERO);
            cell.put("planload", BigDecimal.ZERO);
            cell.put("assignedload", BigDecimal.ZERO);
            return cell;
        });
    }

    /**
     * 先删除方案原有的数据，再保存
     */
    public static DynamicObject[] saveToBack(String entity, DynamicObject queryplan, List<Map<String, Object>> rows) {
        // Deletes first, so each call replaces every row of this entity that belongs to the plan.
        DeleteServiceHelper.delete(entity, new QFilter[]{new QFilter("queryplan", "=", queryplan.getLong("id"))});
        DynamicObject[] objects = new DynamicObject[rows.size()];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = BusinessDataServiceHelper.newDynamicObject(entity);
            objects[i].set("queryplan", queryplan.getLong("id"));
            // Each map entry is set as a property after queryplan, so every key must be a field of
            // the entity.
            rows.get(i).forEach(objects[i]::set);
        }
        return SaveServiceHelper.save(objects);
    }

    /**
     * 给订单挂上路线的工序，没有路线时记入提示信息
     * @return 是否有路线
     */
    private static boolean putRoute(Map<String, Object> row, List<Map<String, Object>> route, StringBuilder tipMessage) {
        if (route == null) {
            // One localized tip line per order, naming its billno.
            tipMessage.append(String.format(ResManager.loadKDString("单据%1$s未找到工艺路线。", "ReportQueryUtils_0", "mmc-mps-report"), row.get("billno"))).append("\n");
            // False tells getRoute to drop the order.
            return false;
        }
        row.put("route", route);
        return true;
    }

    /**
     * 订单的占用行 {type, order, material, workcenter, date, qty, unit}
     */
    private static Map<String, Object> getLoad(String type, Map<String, Object> row, Object workcenter, Object unit) {
        Map<String, Object> load = new LinkedHashMap<>(16);
        load.put("type", type);
        load.put("order", row.get("id"));
        load.put("material", row.get("material"));
        load.put("workcenter", workcenter);
        // The date stays a Date here. putHoursToCell needs that when it reads these rows.
        load.put("date", row.get("date"));
        load.put("qty", row.get("qty"));
        load.put("unit", unit);
        return load;
    }

    /**
     * 取工作中心、资源当天的单元格，没有时新建
     */
    private static Map<String, Object> getResourceCell(Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, Long workcenter, Long resource,
                                                       Date date, Map<Integer, Map<Integer, String>> dayToDate) {
        // The resource level is a HashMap and its days a TreeMap.
        return getCell(year -> signToData.computeIfAbsent(workcenter, k -> new HashMap<>(16)).computeIfAbsent(year, k -> new HashMap<>(8))
                .computeIfAbsent(resource, k -> new TreeMap<>()), date, dayToDate);
    }

    /**
     * @return 工作中心、资源当天已有的单元格，没有时为null
     */
    private static Map<String, Object> findResourceCell(Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, Long workcenter, Long resource, Date date) {
        int[] yearDay = getYearDay(date);
        // Only reads, creating no cell, unlike getResourceCell. It returns null when any level is
        // missing.
        return signToData.getOrDefault(workcenter, new HashMap<>(0)).getOrDefault(yearDay[0], new HashMap<>(0)).getOrDefault(resource, new HashMap<>(0)).get(yearDay[1]);
    }

    /**
     * 产能减去停机时长，不小于0
     */
    private static BigDecimal subtractDownTime(BigDecimal capacity, Object hours) {
        // Example: capacity 24 with 30 downtime hours gives 0, because the result never drops
        // below zero. Hours must be a BigDecimal.
        return hours == null ? capacity : capacity.subtract((BigDecimal) hours).max(BigDecimal.ZERO);
    }
}
