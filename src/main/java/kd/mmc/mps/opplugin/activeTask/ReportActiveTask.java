/*
 * Scheduled task that builds capacity-report data for one production planning scheme and one
 * organization over a date range, all taken from the task's params. execute parses and validates
 * those params, loads the organization and scheme, and picks a path from the scheme's capacity
 * calculation mode. Both paths follow the same order: read released ("assigned") and planned
 * demand, reduce plan quantities by matched released amounts, spread load and capacity into nested
 * maps keyed by work center or resource and period, then save capacity and load records. The
 * working-hours path also records a text trace, which creatTip writes to Redis before starting a
 * remote calculation log service.
 */
package kd.mmc.mps.opplugin.activeTask;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.redis.JedisClient;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.mmc.mps.calcnode.MPSBranchingCalculate;
import kd.mmc.mps.calcnode.MPSGetBrachingData;
import kd.mmc.mps.calcnode.MPSInitReduOrder;
import kd.mmc.mps.calcnode.MpsMatchDimension;
import kd.mmc.mps.common.model.ReduOrderModel;
import kd.mmc.mps.common.util.MPSScheduleUtils;
import kd.mmc.mps.common.util.ReportQueryUtils;
import kd.mmc.mps.mservice.api.DowmTimePlanService;

/**
 * 加载报表相关数据的定时任务
 * @see AbstractTask
 */
public class ReportActiveTask extends AbstractTask{
    /**
     * Params arrive as untyped objects. The scheme and org are JSON object strings; the dates and
     * the comma-separated id lists are plain strings. A missing required value or a missing id
     * throws KDBizException before anything is loaded.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        //获取用户选择的参数
        Object proplanschdef = params.get("queryplan");
        // Org, like queryplan, is expected as a JSON object string whose "id" key identifies the
        // record.
        Object org = params.get("org");
        Object begindates = params.get("begindate");
        Object enddates = params.get("enddate");
        //对查询参数校验
        if(proplanschdef != null && org != null && begindates != null && enddates != null){
            //处理前端穿过来的Json格式参数
            Map<String,Object> proplanschdef_mess = (Map<String, Object>) JSON.parse(proplanschdef.toString());
            // The cast assumes the JSON text is an object; a JSON array or scalar would fail the
            // cast rather than reach the id check below.
            Map<String,Object> org_mess = (Map<String, Object>) JSON.parse(org.toString());
            //判断组织、生产规划方案是否有id，日期是否为空
            if(!proplanschdef_mess.containsKey("id") || !org_mess.containsKey("id") || begindates.toString().isEmpty() || enddates.toString().isEmpty()){
                // Reached when either JSON object lacks "id" or either date string is empty, so a
                // null id value still passes this check.
                throw new KDBizException(ResManager.loadKDString("查询参数错误,请检查", "ReportActiveTask_1", "mmc-mps-opplugin"));
            }
            //将传过来的日期格式化
            SimpleDateFormat sim =new SimpleDateFormat("yyyy-MM-dd");
            // Start as null so the parsed values can be assigned inside the try block and used
            // after it.
            Date begindate = null;
            Date enddate = null;
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day or month rolls
                // over into the next period instead of failing.
                begindate = sim.parse(begindates.toString());
                enddate = sim.parse(enddates.toString());
            }catch (Exception e){
                // Only the parser's message is kept, so a bad date surfaces as a business error
                // with that text.
                throw new KDBizException(e.getMessage());
            }
            //获取组织与生产规划方案数据
            DynamicObject orgs = BusinessDataServiceHelper.loadSingle(org_mess.get("id"),"bos_org");
            DynamicObject queryplan = BusinessDataServiceHelper.loadSingle("mps_proplanschdef",
                    new QFilter[]{new QFilter("id","=",proplanschdef_mess.get("id"))});
            //获取用户选择的工作中心
            Object workcenter = params.get("workcenter");
            List<Long> workcenterList = new ArrayList<>(16);
            // Each optional selection becomes a list of ids; an absent or empty parameter leaves
            // its list empty.
            getQueryList(workcenter,workcenterList);
            //获取用户选择的数据源
            Object datasource = params.get("datasource");
            List<Long> datasourcesList = new ArrayList<>(16);
            getQueryList(datasource,datasourcesList);
            //获取用户所选的资源
            Object actresource = params.get("actresource");
            List<Long> actresourceList = new ArrayList<>(16);
            getQueryList(actresource,actresourceList);
            //日期周期
            String cycle = "day";
            // The scheme's capacity calculation mode decides which of the two report paths runs.
            String capacalcway = queryplan.getString("capacalcway");
            // An empty mode falls back to "A", the day-capacity path.
            if(capacalcway.isEmpty()) {
                capacalcway = "A";
            }
            // Only the working-hours path fills this trace; the day-capacity path creates no log.
            StringBuilder tipMessage = new StringBuilder();
            Map<Integer, Object[]> weekToDate = new HashMap<>(16);
            //判断产能计算方式
            if ( "A".equals(capacalcway) ) {
                //方案的产能计算方式为天产能
                dayCapaQuery(orgs, cycle, queryplan, workcenterList, datasourcesList, begindate, enddate, capacalcway, actresourceList, weekToDate);
            } else {
                //方案的产能计算方式为工时
                try {
                    // Called inside try so that creatTip runs whether the calculation succeeds or
                    // fails.
                    workingHoursQuery(orgs, cycle, queryplan, workcenterList, datasourcesList, begindate, enddate, capacalcway, actresourceList, tipMessage, weekToDate);
                    //生成成功后的记录日志
                    creatTip(queryplan, orgs, tipMessage);
                } catch ( Exception e ) {
                    // The exception text is added to the trace and logged, and the exception is
                    // not rethrown, so the task finishes normally after a working-hours failure.
                    tipMessage.append( e.getMessage() );
                    //生成失败后的记录日志
                    creatTip(queryplan, orgs, tipMessage);
                }

            }
        }else{
            // Raised when any of queryplan, org, begindate or enddate is absent from params.
            throw new KDBizException(ResManager.loadKDString("查询参数错误,请检查", "ReportActiveTask_1", "mmc-mps-opplugin"));
        }

    }

    /**
     * 获取前段传过来的ID
     * @param value
     * @param idList
     */
    private void getQueryList(Object value, List<Long> idList){
        // Splits a comma-separated id string into longs and appends them to idList. For example,
        // "12,34" adds 12 and 34, and "56" adds 56. An empty piece such as in "1,,2", or any
        // non-numeric piece, throws NumberFormatException. Trailing empty pieces are dropped by
        // String.split and cause no error.
        if(value != null){
            String values = value.toString();
            if(!values.isEmpty()){
               if(values.contains(",")){
                   String[] value_split = values.split(",");
                   for(String value_id:value_split){
                       idList.add(Long.parseLong(value_id));
                   }
               }else{
                   idList.add(Long.parseLong(values));
               }
            }
        }

    }

    /**
     * 记录日志
     * @param queryplan
     * @param org
     * @param tipMessage
     */
    private void creatTip(DynamicObject queryplan,DynamicObject org,StringBuilder tipMessage){
        // Creates a "report" calculation log for the scheme and org, stores the trace text in
        // Redis keyed by the new log id, then starts the remote calculation log service. The log
        // must be created first because both the Redis key and the service call use its id.
        Long orgid = org.getLong("id");
        String orgName = org.getString("name");
        DynamicObject calculateLog = MPSScheduleUtils.createNewLog(queryplan, orgid, "report", "mps_genworktime");
        JedisClient jedis = MPSScheduleUtils.getJedis();
        // The key is "mpscalc-" followed by the log id and the suffix "report", so readers must
        // build the same key from the log id.
        jedis.set("mpscalc-" + calculateLog.getLong("id") +"report", tipMessage.toString());
        // The service is reached by name through DispatchServiceHelper. It receives the log id, a
        // null second argument, the org id and name, and the log entity names.
        DispatchServiceHelper.invokeBizService("mpscmm","msplan","IMRPCalcRuntimeService","startCalc",
                new Object[]{ calculateLog.getLong("id"), null, orgid, orgName, "mps_reportcalclog", "report", "mrp_caculate_log"});
    }

    /**
     * 方案的产能计算方式为工时
     * @param org
     * @param cycle
     * @param queryplan
     * @param workcenterList
     * @param datasourcesList
     * @param filterbeginDate
     * @param filterEndDate
     * @param capacalcway
     * @param actresourceList
     * @param tipMessage
     * @param weekToDate
     */
    private void workingHoursQuery(DynamicObject org, String cycle, DynamicObject queryplan, List<Long> workcenterList, List<Long> datasourcesList,
                                   Date filterbeginDate, Date filterEndDate, String capacalcway, List<Long> actresourceList, StringBuilder tipMessage,
                                   Map<Integer, Object[]> weekToDate ){
        // Filled by getPlanWorkCenter with per-shift working time, which the resource capacity
        // calls below read.
        Map<Long,BigDecimal> workshiftTime = new HashMap<>(16);
        //获取方案中工作中心与其对应的班次
        Map<Long, Object[]> planWorkCenter = ReportQueryUtils.getPlanWorkCenter(queryplan, workshiftTime,tipMessage);
        //获取工作中心与其对应的在指定日期范围内的生产日
        Map<Long,Map<Long,String>> workcenterToworkDayByRange = MPSScheduleUtils.getWorkDayByRange(filterbeginDate,filterEndDate,planWorkCenter);
        //年与周范围信息
        Map<Integer,Map<Integer,String>> yearToWeekTorange = new HashMap<>(16);

        //获取已下达数据，并按日期范围过滤
        DataSet assignedData_nofilterTime = ReportQueryUtils.getAssignedData_nofilterTime(org,queryplan,datasourcesList);
        // The unfiltered released data is kept because the offset below uses all released orders,
        // while only the in-range rows are shown as load.
        DataSet assignedData = ReportQueryUtils.getAssignedData(assignedData_nofilterTime,filterbeginDate,filterEndDate);
        //获取数据源的相关数据
        DataSet planData = ReportQueryUtils.getPlanData(org,queryplan,filterbeginDate,filterEndDate,datasourcesList);
        //获取对应的工艺路线
        DataSet routeData = ReportQueryUtils.getRouteData(queryplan,actresourceList);
        //获取工艺路线对应的资源
        DataSet resoureData = ReportQueryUtils.getResoureData(queryplan);
        //封装最总的数据集合
        List<Map<String,Object>> planDataMessage = MPSScheduleUtils.getScheduleOrder(planData);
        // Each step appends a label and a row count, so the Redis trace shows how much data every
        // stage produced.
        tipMessage.append(ResManager.loadKDString("获取计划数据：","CapacityScheduReportQuery_10",
                "mmc-mps-report")).append(planDataMessage.size()).append("\n");
        List<Map<String,Object>> assignedDataMessage = MPSScheduleUtils.getScheduleOrder(assignedData);
        tipMessage.append(ResManager.loadKDString("获取已下达数据：","CapacityScheduReportQuery_11",
                "mmc-mps-report")).append(assignedDataMessage.size()).append("\n");
        //调用冲销的通用方法，获取数据源对应维度信息，并获取对应的冲销量
        MPSInitReduOrder mpsInitReduOrder = new MPSInitReduOrder();
        // Empty group and order maps are passed because this path matches by route and resource,
        // not by branch group.
        List<ReduOrderModel> initReduOrder = mpsInitReduOrder.getInitReduOrderByReport(assignedData_nofilterTime,new HashMap<>(16),new HashMap<>(16));
        MpsMatchDimension mpsMatchDimension = new MpsMatchDimension();
        Set<String> allField = mpsMatchDimension.getAllField(initReduOrder, queryplan);
        // Offset amounts are matched against the planned rows by the scheme's dimensions and keyed
        // by a dimension string.
        Map<String,BigDecimal> dimensionByReport = mpsMatchDimension.getDimensionByReport(initReduOrder, queryplan, planDataMessage);
        tipMessage.append(ResManager.loadKDString("获取匹配数据：","CapacityScheduReportQuery_12",
                "mmc-mps-report")).append(dimensionByReport.size()).append("\n");
        // Reduces planned quantities in place by the matched offsets, comparing rows across every
        // field in allField.
        ReportQueryUtils.reduceNum(planDataMessage, dimensionByReport, allField);
        // Filled by both getRouteOrder calls with each route's date range; the default route rule
        // reads it later.
        Map<Long, Object[]> routeIdToDateRange = new HashMap<>(16);
        //路线id与其数据
        Map<Long, List<Map<String, Object>>> routeId = new HashMap<>(16);
        //资源明细
        Map<Long, Map<Long, List<String>>> resourceDetail = new HashMap<>(16);
        //获取路线对应的数据
        List<Map<String, Object>> routeDataMessage = ReportQueryUtils.getRouteOrder(routeData, routeId,"route",routeIdToDateRange);
        // routeId is shared by the route and resource calls, so routes and their resources collect
        // in one map.
        tipMessage.append(ResManager.loadKDString("获取工艺路线数据：","CapacityScheduReportQuery_13",
                "mmc-mps-report")).append(routeDataMessage.size()).append("\n");
        //获取资源的信息
        List<Map<String, Object>> resoureDataMessage = ReportQueryUtils.getRouteOrder(resoureData, routeId, "resource",routeIdToDateRange);
        tipMessage.append(ResManager.loadKDString("获取资源数据：","CapacityScheduReportQuery_14",
                "mmc-mps-report")).append(resoureDataMessage.size()).append("\n");
        //获取沿路线的资源信息
        ReportQueryUtils.getResourceDetail(resoureDataMessage,resourceDetail);
        //获取工作中心下资源与计划数量
        Map<Long, Map<Long, BigDecimal>> workcenterToresourceToQty = new HashMap<>(16);
        //获取所有的计量单位
        Map<Long, String> measureunits = ReportQueryUtils.getMeasureunits();
        //将计划数据的工作中心补充后的路线数据
        List<Map<String, Object>> planDataMessage_qty = new ArrayList<>(16);
        // Each *_qty list gets its value from resourceDataFill, and each matching *_save list is
        // filled as a side effect of that call.
        List<Map<String, Object>> assignedDataMessage_qty = new ArrayList<>(16);
        List<Map<String, Object>> planDataMessage_save = new ArrayList<>(16);
        List<Map<String, Object>> assignedDataMessage_save = new ArrayList<>(16);
        //根据方案上路线选择规则，查询工艺路线
        if("B".equals(queryplan.getString("routerule"))){
            // Route rule "B" matches routes by configured items. Routes are grouped once by
            // arrangedmatchitem, and that grouping is then used for both planned and released
            // rows.
            DynamicObject arrangedmatchitem = queryplan.getDynamicObject("arrangedmatchitem");
            Map<String,String> matchItem = mpsMatchDimension.getMatchItem(arrangedmatchitem);
            //获取路线的创建日期
            Map<Long,Date> routeIdToCreatTime = ReportQueryUtils.getRouteCreatTime(routeId.keySet());
            //按匹配项获取路线
            Map<String, List<Map<String, Object>>> matcthItemRoute = ReportQueryUtils.getMatcthItemRoute(matchItem, routeDataMessage, routeIdToCreatTime);
            //匹配路线
            ReportQueryUtils.getRouteByMatchItem(planDataMessage, matcthItemRoute, routeId, matchItem, tipMessage);
            // Released rows are matched with the scheme's routematchitem dimensions but against
            // the same route groups built above.
            DynamicObject routematchitem = queryplan.getDynamicObject("routematchitem");
            Map<String, String> matchItem_dim = mpsMatchDimension.getMatchItem(routematchitem);
            //匹配路线
            ReportQueryUtils.getRouteByMatchItem(assignedDataMessage, matcthItemRoute, routeId, matchItem_dim, tipMessage);
            //根据工作中心和资源补充数据
            planDataMessage_qty = ReportQueryUtils.resourceDataFill(planDataMessage, planWorkCenter, measureunits, "plan",planDataMessage_save);
            // The "plan" and "assigned" tags passed to resourceDataFill mark which kind of row
            // each filled entry came from.
            assignedDataMessage_qty = ReportQueryUtils.resourceDataFill(assignedDataMessage, planWorkCenter, measureunits, "assigned",assignedDataMessage_save);
        }else{
            //默认路线规则，获取计划数据的路线
            List<Map<String, Object>> planDataMessage_route = ReportQueryUtils.getRoute(planDataMessage,org , routeId, tipMessage,routeIdToDateRange);
            //默认路线规则，获取已下达数据的路线
            List<Map<String, Object>> assignedDataMessage_route = ReportQueryUtils.getRoute(assignedDataMessage,org , routeId, tipMessage,routeIdToDateRange);
            //根据工作中心和资源补充数据
            planDataMessage_qty = ReportQueryUtils.resourceDataFill(planDataMessage_route, planWorkCenter, measureunits, "plan",planDataMessage_save);
            // Under the default rule, routes are looked up per row using the org and the route
            // date ranges gathered earlier.
            assignedDataMessage_qty = ReportQueryUtils.resourceDataFill(assignedDataMessage_route, planWorkCenter, measureunits, "assigned",assignedDataMessage_save);
        }
        //获取资源额对应的产能
        Map<Long, Map<Long, Map<Long, BigDecimal>>> resoureQty = ReportQueryUtils.getResoureQty(resoureDataMessage,planWorkCenter,filterbeginDate,filterEndDate,workshiftTime,workcenterToworkDayByRange,workcenterToresourceToQty);
        //存储日期的工作时长
        Map<Long,Map<Integer,Map<Long,Map<Integer,Map<String,Object>>>>> signToData = new HashMap<>(16);
        // Maps year and period numbers to date text for the chosen cycle, which here is always
        // "day".
        Map<Integer,Map<Integer,String>> dayToDate = new HashMap<>(8);
        //把计划数据放入signToData和dayToDate
        ReportQueryUtils.putDownloadQtyToMap(assignedDataMessage_qty, signToData, cycle, dayToDate,yearToWeekTorange);
        // Released load goes into signToData before planned load; both calls share the same
        // signToData, dayToDate and yearToWeekTorange maps.
        ReportQueryUtils.putPlanloadQtyToMap(planDataMessage_qty, signToData, cycle, dayToDate,yearToWeekTorange);
        //公共停机计划的占用时间
        Map<String, Map<Long, Map<String, Map<String, Object>>>> downTimePlan = getDownTimePlan(queryplan);
        // Scheduled downtime is subtracted from the collected data; downTimePlan is null when the
        // scheme names no downtime class.
        ReportQueryUtils.subtractionDownTimePlan_new(downTimePlan,signToData,org,cycle,dayToDate,yearToWeekTorange);
        // Resources with existing load get their capacity first; the next calls add the remaining
        // resources and then fill every date in the range.
        ReportQueryUtils.putExitResourceToMap(signToData, resoureQty, dayToDate, workshiftTime, planWorkCenter, workcenterToworkDayByRange, cycle, filterbeginDate, filterEndDate,workcenterToresourceToQty,yearToWeekTorange);
        ReportQueryUtils.putResourceToMap(signToData, resoureQty, dayToDate, workshiftTime, planWorkCenter, workcenterToworkDayByRange, cycle, filterbeginDate, filterEndDate,yearToWeekTorange);
        Map<Long, Map<Integer, Map<Long, Map<Integer, Map<String, Object>>>>> signToData_new = ReportQueryUtils.putaAllResourceDateToSignData(resoureQty, signToData, cycle, dayToDate, filterbeginDate, filterEndDate,workcenterToworkDayByRange,planWorkCenter,workshiftTime,yearToWeekTorange);
        // Merges the per-date entries from signToData_new back into signToData.
        ReportQueryUtils.putResourceCapaDataToSignData(signToData_new, signToData);
        // Saves resource capacity, taking the same downtime plan into account, before planned load
        // is saved below.
        ReportQueryUtils.saveCapaDataToBackByResources(resoureQty, queryplan,planWorkCenter, measureunits, org,workcenterToresourceToQty,resourceDetail,downTimePlan);
        //保存计划占用数据
        ReportQueryUtils.saveCapacityloadDataToBackByResources(planDataMessage_save, queryplan);
    }

    /**
     * 方案的产能计算方式为天产能
     * @param org
     * @param cycle
     * @param queryplan
     * @param workcenterList
     * @param datasourcesList
     * @param filterbeginDate
     * @param filterEndDate
     * @param capacalcway
     * @param actresourceList
     * @param weekToDate
     */
    private void dayCapaQuery(DynamicObject org,String cycle,DynamicObject queryplan,List<Long> workcenterList,List<Long> datasourcesList,
                                  Date filterbeginDate,Date filterEndDate,String capacalcway,List<Long> actresourceList,Map<Integer, Object[]> weekToDate ){
        //获取方案中的工作中心信息
        Map<Long, Object[]> planWorkCenter = ReportQueryUtils.getPlanWorkCenter(queryplan,new HashMap<>(16),new StringBuilder());
        //获取已下达数据，并按日期范围过滤
        DataSet assignedData_nofilterTime = ReportQueryUtils.getAssignedData_nofilterTime(org,queryplan,datasourcesList);
        // As in the working-hours path, the unfiltered released set is reserved for the offset and
        // the filtered set for displayed load.
        DataSet assignedData = ReportQueryUtils.getAssignedData(assignedData_nofilterTime,filterbeginDate,filterEndDate);
        //获取数据源的相关数据
        DataSet planData = ReportQueryUtils.getPlanData(org,queryplan,filterbeginDate,filterEndDate,datasourcesList);
        //取自己的维度信息
        Map<Long,Long> groupToWorkcenter = new HashMap<>(16);
        // Separate maps for the unfiltered released data keep its branch lookup out of the
        // report-side maps.
        Map<Long,Long> orderToGroupMap = new HashMap<>(16);
        Map<Long,Long> groupToWorkcenter_assgined = new HashMap<>(16);
        Map<Long,Long> orderToGroupMap_assgined= new HashMap<>(16);
        //年与周范围信息
        Map<Integer,Map<Integer,String>> yearToWeekTorange = new HashMap<>(16);
        // Plan data and the date-filtered assigned data both write into the same
        // groupToWorkcenter and orderToGroupMap. The unfiltered assigned data gets its own maps,
        // which feed the offset below.
        List<Map<String, Object>> dataMessageByReport = getGroupToWorkcenter(planData,queryplan,groupToWorkcenter,orderToGroupMap,true);
        // sign is false only for this unfiltered call, which feeds the offset rather than the
        // report.
        List<Map<String, Object>> dataMessageByReport_nofilterTime = getGroupToWorkcenter(assignedData_nofilterTime,queryplan,groupToWorkcenter_assgined,orderToGroupMap_assgined,false);
        // Shares groupToWorkcenter and orderToGroupMap with the plan call, so entries from both
        // data sets accumulate there.
        List<Map<String, Object>> dataMessageByReport_assgined = getGroupToWorkcenter(assignedData,queryplan,groupToWorkcenter,orderToGroupMap,true);
        //调用冲销的通用方法，获取数据源对应维度信息，并获取对应的冲销量
        MPSInitReduOrder mpsInitReduOrder = new MPSInitReduOrder();
        // The offset orders are built with the released-side group and order maps filled above.
        List<ReduOrderModel> initReduOrder = mpsInitReduOrder.getInitReduOrderByReport(assignedData_nofilterTime,groupToWorkcenter_assgined,orderToGroupMap_assgined);
        MpsMatchDimension mpsMatchDimension = new MpsMatchDimension();
        Set<String> allField = mpsMatchDimension.getAllField(initReduOrder, queryplan);
        // Offset amounts are matched against the plan rows that the next line reduces.
        Map<String,BigDecimal> dimensionByReport = mpsMatchDimension.getDimensionByReport(initReduOrder, queryplan, dataMessageByReport);
        // Planned rows are reduced in place, so later steps see the quantities left after the
        // offset.
        ReportQueryUtils.reduceNum(dataMessageByReport, dimensionByReport, allField);
        // Shared period map filled by the load and capacity calls that follow.
        Map<Integer,Map<Integer,String>> dayToDate = new HashMap<>(8);
        Map<Long,Map<Integer,Map<Integer,Map<String,Object>>>> signToData = new HashMap<>(16);
        // Holds load that has no work center, kept apart from the per-work-center signToData.
        Map<Integer,Map<Integer,Map<String,Object>>> signToData_noworkcenter = new HashMap<>(8);
        //获取供需计算中计划占用对应的工作中心
        Map<String,Long> scheduDataWorkcenter = ReportQueryUtils.getScheduDataWorkcenter(dataMessageByReport);
        //把计划数据放入signToData和dayToDate
        ReportQueryUtils.putDownloadNumToMap(dataMessageByReport_assgined, signToData, cycle,signToData_noworkcenter,dayToDate,planWorkCenter,yearToWeekTorange);
        // Planned load is filtered by the selected work centers and resolved through
        // scheduDataWorkcenter; released load above is not filtered by workcenterList.
        ReportQueryUtils.putPlanloadNumToMap(dataMessageByReport, signToData, cycle,signToData_noworkcenter,dayToDate,workcenterList,scheduDataWorkcenter,planWorkCenter,yearToWeekTorange);
        // Filled by getCapacityMessage with capacity per work center group and date, and later
        // passed to the capacity save.
        Map<Long,Map<Long,Map<Date,BigDecimal>>> workcenterGroupcapacityMessage = new HashMap<>(16);
        //根据生产规划方案获取日产能信息
        Map<Long,Map<Date,BigDecimal>> capacityMessage = ReportQueryUtils.getCapacityMessage(queryplan,workcenterGroupcapacityMessage,filterbeginDate,filterEndDate);
        //把产能数据放入signToData和dayToDate
        ReportQueryUtils.putCapatityToMap(signToData, capacityMessage, dayToDate,cycle,yearToWeekTorange);
        // Builds entries for every date in the range from the capacity data, so days with no load
        // still appear.
        Map<Long,Map<Integer,Map<Integer,Map<String,Object>>>> signToData_new = ReportQueryUtils.putaAllQueryDateToSignData(capacityMessage,signToData,dayToDate,cycle,filterbeginDate,filterEndDate,yearToWeekTorange);
        // Copies the full-range entries back into signToData so the save below sees every date.
        ReportQueryUtils.putCapaDataToSignData(signToData_new, signToData);
        //保存数据
        ReportQueryUtils.saveCapaDataToBack(capacityMessage,org,groupToWorkcenter,queryplan,signToData,filterbeginDate,filterEndDate, workcenterGroupcapacityMessage);
        // Saves planned load from the offset-reduced rows together with the scheme's work center
        // data.
        ReportQueryUtils.saveCapacityloadDataToBack(dataMessageByReport,queryplan,planWorkCenter);
    }

    /**
     * 获取维度信息的通用方法
     * @param planData
     * @param plan
     * @param groupToWorkcenter
     * @param orderToGroupMap
     * @param sign
     * @return
     */
    private List<Map<String, Object>> getGroupToWorkcenter(DataSet planData, DynamicObject plan, Map<Long,Long> groupToWorkcenter, Map<Long,Long> orderToGroupMap, Boolean sign){
        //获取对应的分支
        MPSGetBrachingData mpsGetBrachingData = new MPSGetBrachingData();
        // Branch data maps groups to work centers; putAll merges it into the caller's map, so
        // repeated calls with the same map accumulate entries.
        Map<Long, Long> groupWorkcenter = mpsGetBrachingData.mpsGetBrachingData(plan, planData);
        groupToWorkcenter.putAll(groupWorkcenter);

        //获取分支对应的维度信息
        MPSBranchingCalculate mpsBranchingCalculate = new MPSBranchingCalculate();
        // Reads the caller's whole map, including entries from earlier calls, and fills
        // orderToGroupMap; sign is passed through unchanged.
        return mpsBranchingCalculate.getDataMessageByReport(groupToWorkcenter, planData, orderToGroupMap, sign);
    }
    /**
     * 获取公共停机计划的停机时间
     * @param queryplan
     * @return
     */
    public Map<String, Map<Long, Map<String, Map<String, Object>>>> getDownTimePlan(DynamicObject queryplan){
        // The scheme stores a fully qualified class name for its downtime source, which is loaded
        // by reflection.
        String haltschedule = queryplan.getString("haltschedule");
        if(haltschedule == null || haltschedule.isEmpty()){
            // No downtime class configured means no downtime; callers receive null, not an empty
            // map.
            return null;
        }
        try {

            Class<?> downTimePlanClass = Class.forName(haltschedule);
            // Class.newInstance needs an accessible no-argument constructor.
            Object inst = downTimePlanClass.newInstance();
            // The loaded class must implement DowmTimePlanService for its result to be used.
            if (!(inst instanceof DowmTimePlanService)) {
                throw new KDBizException("wrong impl");
            }
            // The result is keyed by a string, then work center id, then inner string keys, as
            // declared by the service interface.
            return ((DowmTimePlanService) inst).getWorkCenterDateTimes();
        }catch (Throwable e){
            // Every failure here, including the "wrong impl" exception thrown above, is replaced
            // by a generic "error" business exception.
            throw new KDBizException("error");
        }
    }
}
