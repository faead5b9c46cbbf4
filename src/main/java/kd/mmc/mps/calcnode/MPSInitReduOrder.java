/*
 * Builds one ReduOrderModel for each released-order row, carrying its id, quantity, date and a
 * dimension map copied from the row. The work center comes from looking up orderToGroup and then
 * groupToWorkcenter, so both maps must be filled before this runs.
 */
package kd.mmc.mps.calcnode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.mmc.mps.common.model.ReduOrderModel;
import kd.mmc.mps.common.util.MPSScheduleUtils;

/**
 * 冲销订单初始化：每个已下达订单一个冲销模型
 */
public class MPSInitReduOrder {
    public List<ReduOrderModel> getInitReduOrderByReport(DataSet assigned, Map<Long, Long> groupToWorkcenter, Map<Long, Long> orderToGroup) {
        List<ReduOrderModel> reduOrders = new ArrayList<>(16);
        for (Map<String, Object> row : MPSScheduleUtils.getScheduleOrder(assigned.copy())) {
            // A new map, so adding workcenter below leaves the row map from getScheduleOrder
            // unchanged.
            Map<String, Object> dimension = new HashMap<>(row);
            Long workcenter = groupToWorkcenter.get(orderToGroup.get(row.get("id")));
            // An order with no recorded group, or a group with no work center, gets no workcenter
            // key. MpsMatchDimension then adds workcenter to the key fields only if some other
            // model has one.
            if (workcenter != null) {
                dimension.put("workcenter", workcenter);
            }
            reduOrders.add(new ReduOrderModel((Long) row.get("id"), (BigDecimal) row.get("qty"), (Date) row.get("date"), dimension));
        }
        return reduOrders;
    }
}
