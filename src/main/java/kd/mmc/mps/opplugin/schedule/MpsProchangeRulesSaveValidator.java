/*
 * Validates change rules before save. It collects the ids of the documents being saved and loads
 * every other stored change rule once. Then, for each row of each document, it checks that the
 * before and after groups differ and that the before group is not repeated in the document. It
 * also checks whether a stored rule in scope on the same work center already replaces that group.
 * Errors are added per row and never stop the later checks, so one row can report several
 * problems.
 */
package kd.mmc.mps.opplugin.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 变更规则保存校验器：
 * a，替换前分组与替换后分组不能相同；
 * b，同一单据中替换前分组不能重复；
 * c，同一工作中心下，替换前分组不能已被其他变更规则替换（创建组织相同，或任一单据控制策略为5时校验）。
 */
public class MpsProchangeRulesSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] entities = this.getDataEntities();
        //当前保存单据的id集合
        List<Long> exit = new ArrayList<>(8);
        for (ExtendedDataEntity extendedDataEntity : entities) {
            exit.add(extendedDataEntity.getDataEntity().getLong("id"));
        }
        String select = "number,createorg,ctrlstrategy,workcenter,entryentity.beforegroup";
        // The filter leaves out the stored copies of the documents being saved, so an edited rule
        // is not reported against its own earlier version; documents in one batch are not compared
        // with each other here.
        DynamicObject[] query = BusinessDataServiceHelper.load("mps_prochangerules", select, new QFilter[]{new QFilter("id", "not in", exit)});//查询数据库其他变更规则
        for (ExtendedDataEntity extendedDataEntity : entities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String number = dataEntity.getString("number");
            String ctrlstrategy = dataEntity.getString("ctrlstrategy");
            //key 替换前分组，value 首次出现的行号
            Map<Long, Integer> group_seq = new HashMap<>(8);
            for (DynamicObject entryentity : dataEntity.getDynamicObjectCollection("entryentity")) {
                int seq = entryentity.getInt("seq");
                long beforegroup = entryentity.getLong("beforegroup_id");
                if (beforegroup == entryentity.getLong("aftergroup_id")) {
                    this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("单据编号%1$s第%2$s行：替换前分组与替换后分组不能相同。",
                            "MpsProchangeRulesSaveValidator_0", "mmc-mps-opplugin"), number, seq));
                }
                // putIfAbsent keeps the first row's seq, so rows 1, 2 and 3 with the same before
                // group report the pairs (1,2) and (1,3), not (2,3).
                Integer seq_exit = group_seq.putIfAbsent(beforegroup, seq);
                if (seq_exit != null) {
                    this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("单据编号%1$s第%2$s行与第%3$s行的替换前分组重复。",
                            "MpsProchangeRulesSaveValidator_1", "mmc-mps-opplugin"), number, seq_exit, seq));
                }
                // Every stored rule is tried for each row, so a row can name several conflicting
                // rules.
                for (DynamicObject rule : query) {
                    // Same scope rule as the mutex rules: same creation org, or strategy "5" on either rule.
                    boolean scope = "5".equals(ctrlstrategy) || "5".equals(rule.getString("ctrlstrategy"))
                            || rule.getLong("createorg_id") == dataEntity.getLong("createorg_id");
                    // A conflict needs scope, an equal work center id and a stored entry row with
                    // the same before group; after groups are never compared with stored rules.
                    if (scope && rule.getLong("workcenter_id") == dataEntity.getLong("workcenter_id") && rule.getDynamicObjectCollection("entryentity")
                            .stream().anyMatch(row -> row.getLong("beforegroup_id") == beforegroup)) {
                        this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("单据编号%1$s第%2$s行：替换前分组已在变更规则%3$s中替换，请检查数据。",
                                "MpsProchangeRulesSaveValidator_2", "mmc-mps-opplugin"), number, seq, rule.getString("number")));
                    }
                }
            }
        }
    }
}
