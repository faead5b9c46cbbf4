package kd.mmc.mps.common.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;

public class ReportQueryUtils {
    public static Map<Long, Object[]> getPlanWorkCenter(DynamicObject queryplan, Map<Long, BigDecimal> workshiftTime, StringBuilder tipMessage) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static DataSet getAssignedData_nofilterTime(DynamicObject org, DynamicObject queryplan, List<Long> datasourcesList) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static DataSet getAssignedData(DataSet assignedData, Date begindate, Date enddate) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static DataSet getPlanData(DynamicObject org, DynamicObject queryplan, Date begindate, Date enddate, List<Long> datasourcesList) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static void reduceNum(List<Map<String, Object>> rows, Map<String, BigDecimal> dimension, Set<String> fields) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static Map<String, Long> getScheduDataWorkcenter(List<Map<String, Object>> rows) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static void putDownloadNumToMap(List<Map<String, Object>> rows, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, String cycle, Map<Integer, Map<Integer, Map<String, Object>>> signToData_noworkcenter, Map<Integer, Map<Integer, String>> dayToDate, Map<Long, Object[]> planWorkCenter, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static void putPlanloadNumToMap(List<Map<String, Object>> rows, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, String cycle, Map<Integer, Map<Integer, Map<String, Object>>> signToData_noworkcenter, Map<Integer, Map<Integer, String>> dayToDate, List<Long> workcenterList, Map<String, Long> scheduDataWorkcenter, Map<Long, Object[]> planWorkCenter, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static Map<Long, Map<Date, BigDecimal>> getCapacityMessage(DynamicObject queryplan, Map<Long, Map<Long, Map<Date, BigDecimal>>> workcenterGroupcapacityMessage, Date begindate, Date enddate) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static void putCapatityToMap(Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, Map<Long, Map<Date, BigDecimal>> capacityMessage, Map<Integer, Map<Integer, String>> dayToDate, String cycle, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> putaAllQueryDateToSignData(Map<Long, Map<Date, BigDecimal>> capacityMessage, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, Map<Integer, Map<Integer, String>> dayToDate, String cycle, Date begindate, Date enddate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static void putCapaDataToSignData(Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData_new, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static void saveCapaDataToBack(Map<Long, Map<Date, BigDecimal>> capacityMessage, DynamicObject org, Map<Long, Long> groupToWorkcenter, DynamicObject queryplan, Map<Long, Map<Integer, Map<Integer, Map<String, Object>>>> signToData, Date begindate, Date enddate, Map<Long, Map<Long, Map<Date, BigDecimal>>> workcenterGroupcapacityMessage) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static void saveCapacityloadDataToBack(List<Map<String, Object>> rows, DynamicObject queryplan, Map<Long, Object[]> planWorkCenter) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public static DataSet getRouteData(DynamicObject queryplan, List<Long> actresourceList) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static DataSet getResoureData(DynamicObject queryplan) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static List<Map<String, Object>> getRouteOrder(DataSet data, Map<Long, List<Map<String, Object>>> routeId, String type, Map<Long, Object[]> routeIdToDateRange) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void getResourceDetail(List<Map<String, Object>> resoureDataMessage, Map<Long, Map<Long, List<String>>> resourceDetail) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static Map<Long, String> getMeasureunits() {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static Map<Long, Date> getRouteCreatTime(Set<Long> routeIds) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static Map<String, List<Map<String, Object>>> getMatcthItemRoute(Map<String, String> matchItem, List<Map<String, Object>> routeDataMessage, Map<Long, Date> routeIdToCreatTime) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void getRouteByMatchItem(List<Map<String, Object>> rows, Map<String, List<Map<String, Object>>> matcthItemRoute, Map<Long, List<Map<String, Object>>> routeId, Map<String, String> matchItem, StringBuilder tipMessage) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static List<Map<String, Object>> getRoute(List<Map<String, Object>> rows, DynamicObject org, Map<Long, List<Map<String, Object>>> routeId, StringBuilder tipMessage, Map<Long, Object[]> routeIdToDateRange) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static List<Map<String, Object>> resourceDataFill(List<Map<String, Object>> rows, Map<Long, Object[]> planWorkCenter, Map<Long, String> measureunits, String type, List<Map<String, Object>> saveList) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static Map<Long, Map<Long, Map<Long, BigDecimal>>> getResoureQty(List<Map<String, Object>> resoureDataMessage, Map<Long, Object[]> planWorkCenter, Date begindate, Date enddate, Map<Long, BigDecimal> workshiftTime, Map<Long, Map<Long, String>> workDays, Map<Long, Map<Long, BigDecimal>> workcenterToresourceToQty) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void putDownloadQtyToMap(List<Map<String, Object>> rows, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, String cycle, Map<Integer, Map<Integer, String>> dayToDate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void putPlanloadQtyToMap(List<Map<String, Object>> rows, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, String cycle, Map<Integer, Map<Integer, String>> dayToDate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void subtractionDownTimePlan_new(Map<String, Map<Long, Map<String, Map<String, Object>>>> downTimePlan, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, DynamicObject org, String cycle, Map<Integer, Map<Integer, String>> dayToDate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void putExitResourceToMap(Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty, Map<Integer, Map<Integer, String>> dayToDate, Map<Long, BigDecimal> workshiftTime, Map<Long, Object[]> planWorkCenter, Map<Long, Map<Long, String>> workDays, String cycle, Date begindate, Date enddate, Map<Long, Map<Long, BigDecimal>> workcenterToresourceToQty, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void putResourceToMap(Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty, Map<Integer, Map<Integer, String>> dayToDate, Map<Long, BigDecimal> workshiftTime, Map<Long, Object[]> planWorkCenter, Map<Long, Map<Long, String>> workDays, String cycle, Date begindate, Date enddate, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> putaAllResourceDateToSignData(Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData, String cycle, Map<Integer, Map<Integer, String>> dayToDate, Date begindate, Date enddate, Map<Long, Map<Long, String>> workDays, Map<Long, Object[]> planWorkCenter, Map<Long, BigDecimal> workshiftTime, Map<Integer, Map<Integer, String>> yearToWeekTorange) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void putResourceCapaDataToSignData(Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData_new, Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void saveCapaDataToBackByResources(Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty, DynamicObject queryplan, Map<Long, Object[]> planWorkCenter, Map<Long, String> measureunits, DynamicObject org, Map<Long, Map<Long, BigDecimal>> workcenterToresourceToQty, Map<Long, Map<Long, List<String>>> resourceDetail, Map<String, Map<Long, Map<String, Map<String, Object>>>> downTimePlan) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public static void saveCapacityloadDataToBackByResources(List<Map<String, Object>> saveList, DynamicObject queryplan) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }
}
