package kd.mmc.mps.calcnode;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;

public class MPSBranchingCalculate {
    public List<Map<String, Object>> getDataMessageByReport(Map<Long, Long> groupToWorkcenter, DataSet data, Map<Long, Long> orderToGroup, Boolean sign) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }
}
