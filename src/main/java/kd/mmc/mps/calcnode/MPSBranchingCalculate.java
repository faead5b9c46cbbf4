/*
 * Turns each schedule-order row of a data set into a field map and tags it with the work center of
 * its group. As it goes, it records order id to group in the caller's orderToGroup map.
 */
package kd.mmc.mps.calcnode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.mmc.mps.common.util.MPSScheduleUtils;

/**
 * 分支计算：按集约分组给每行数据补充工作中心
 */
public class MPSBranchingCalculate {
    /**
     * @param orderToGroup 记录 订单id -> 集约分组
     * @param sign 为true时，去掉集约分组没有工作中心的行
     */
    public List<Map<String, Object>> getDataMessageByReport(Map<Long, Long> groupToWorkcenter, DataSet data, Map<Long, Long> orderToGroup, Boolean sign) {
        // Reads a copy of the data set, so the caller can still iterate the original. Rows keep
        // the order in which getScheduleOrder returns them.
        List<Map<String, Object>> dataMessage = new ArrayList<>(16);
        for (Map<String, Object> row : MPSScheduleUtils.getScheduleOrder(data.copy())) {
            Long group = (Long) row.get("group");
            // Recorded before the sign check, so orders dropped below can still be looked up by id
            // later.
            orderToGroup.put((Long) row.get("id"), group);
            Long workcenter = groupToWorkcenter.get(group);
            // With sign false, a row whose group has no work center is kept with a null
            // workcenter. A null sign throws on unboxing, but only for such a row.
            if (workcenter == null && sign) {
                continue;
            }
            row.put("workcenter", workcenter);
            dataMessage.add(row);
        }
        return dataMessage;
    }
}
