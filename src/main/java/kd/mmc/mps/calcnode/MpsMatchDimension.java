package kd.mmc.mps.calcnode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mmc.mps.common.model.ReduOrderModel;

public class MpsMatchDimension {
    public Map<String, String> getMatchItem(DynamicObject matchItem) {
        throw new UnsupportedOperationException("issue: Report task, working-hours plans");
    }

    public Set<String> getAllField(List<ReduOrderModel> models, DynamicObject plan) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }

    public Map<String, BigDecimal> getDimensionByReport(List<ReduOrderModel> models, DynamicObject plan, List<Map<String, Object>> rows) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }
}
