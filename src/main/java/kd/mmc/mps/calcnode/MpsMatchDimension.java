/*
 * Builds text keys from chosen fields of a row and totals released-order quantities under each
 * key. The fields come from the plan's arranged match item, fall back to material, and gain
 * workcenter when any model carries one. Totals are kept only for keys that also occur among the
 * given rows. ReportQueryUtils.reduceNum then subtracts those totals from the rows.
 */
package kd.mmc.mps.calcnode;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mmc.mps.common.model.ReduOrderModel;

/**
 * 匹配维度：按匹配项的字段汇总冲销量
 */
public class MpsMatchDimension {
    /**
     * @return 匹配项的 字段 -> 路线字段，按行顺序；匹配项为空时返回空Map
     */
    public Map<String, String> getMatchItem(DynamicObject matchItem) {
        // Insertion order is kept, so the i-th key and the i-th value stay paired.
        // getMatcthItemRoute and getRouteByMatchItem rely on that pairing. A repeated field keeps
        // its first position but takes the last routefield.
        Map<String, String> fieldToRoutefield = new LinkedHashMap<>(8);
        if (matchItem != null) {
            for (DynamicObject entry : matchItem.getDynamicObjectCollection("entryentity")) {
                fieldToRoutefield.put(entry.getString("field"), entry.getString("routefield"));
            }
        }
        return fieldToRoutefield;
    }

    /**
     * 维度字段：排产匹配项的字段（没有时取物料），有冲销订单带工作中心时加上工作中心
     */
    public Set<String> getAllField(List<ReduOrderModel> models, DynamicObject plan) {
        // The fields are chosen once for all models, so each model and each row is keyed on the
        // same fields.
        Set<String> fields = new LinkedHashSet<>(getMatchItem(plan.getDynamicObject("arrangedmatchitem")).keySet());
        if (fields.isEmpty()) {
            fields.add("material");
        }
        // Once workcenter is a field, models and rows that lack it get the text "null" in that
        // slot.
        if (models.stream().anyMatch(model -> model.getDimension().get("workcenter") != null)) {
            fields.add("workcenter");
        }
        return fields;
    }

    /**
     * @return 维度 -> 冲销订单数量合计，只取在 rows 中出现的维度
     */
    public Map<String, BigDecimal> getDimensionByReport(List<ReduOrderModel> models, DynamicObject plan, List<Map<String, Object>> rows) {
        Set<String> fields = getAllField(models, plan);
        Set<String> keys = rows.stream().map(row -> getDimensionKey(row, fields)).collect(Collectors.toSet());
        Map<String, BigDecimal> dimension = new HashMap<>(16);
        for (ReduOrderModel model : models) {
            String key = getDimensionKey(model.getDimension(), fields);
            // For example, with fields material and workcenter, a model keyed "5|9" is summed only
            // if some row also gives "5|9". Models with keys no row has are dropped.
            if (keys.contains(key)) {
                dimension.merge(key, model.getQty(), BigDecimal::add);
            }
        }
        return dimension;
    }

    /**
     * 维度的值，按字段顺序拼接
     */
    public static String getDimensionKey(Map<String, Object> values, Collection<String> fields) {
        // Values are joined in field order with "|". For example, material 5 and workcenter 9 give
        // "5|9". A missing or null value becomes "null", so two maps that both lack a field still
        // match on it.
        return fields.stream().map(field -> String.valueOf(values.get(field))).collect(Collectors.joining("|"));
    }
}
