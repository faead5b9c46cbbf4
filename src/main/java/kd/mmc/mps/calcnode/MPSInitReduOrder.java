package kd.mmc.mps.calcnode;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.mmc.mps.common.model.ReduOrderModel;

public class MPSInitReduOrder {
    public List<ReduOrderModel> getInitReduOrderByReport(DataSet assigned, Map<Long, Long> groupToWorkcenter, Map<Long, Long> orderToGroup) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }
}
