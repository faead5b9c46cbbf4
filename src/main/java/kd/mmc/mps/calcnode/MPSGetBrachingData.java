/*
 * Maps each group that occurs in the data to the work center of an enabled production rule whose
 * allocation entries name that group. It reads the data through a copy and the rules through
 * ReportQueryUtils.getProductionRules, which limits them to the plan's work centers.
 */
package kd.mmc.mps.calcnode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.mmc.mps.common.util.ReportQueryUtils;

/**
 * 取分支：数据中的集约分组 -> 生产规则的工作中心
 */
public class MPSGetBrachingData {
    public Map<Long, Long> mpsGetBrachingData(DynamicObject plan, DataSet data) {
        Set<Long> groups = new HashSet<>(16);
        // Iterates a copy, so the data set passed in can still be read by the caller afterwards.
        for (Row row : data.copy()) {
            groups.add(row.getLong("group"));
        }
        Map<Long, Long> groupToWorkcenter = new HashMap<>(16);
        //方案工作中心上启用的生产规则，其分配比例的集约分组对应该规则的工作中心
        for (DynamicObject rule : ReportQueryUtils.getProductionRules(plan)) {
            for (DynamicObject entry : rule.getDynamicObjectCollection("e_entryentity")) {
                // Groups that appear in rules but not in the data are left out. If several rules
                // name the same group, the rule loaded last decides its work center.
                if (groups.contains(entry.getLong("e_group_id"))) {
                    groupToWorkcenter.put(entry.getLong("e_group_id"), rule.getLong("workcenter_id"));
                }
            }
        }
        return groupToWorkcenter;
    }
}
