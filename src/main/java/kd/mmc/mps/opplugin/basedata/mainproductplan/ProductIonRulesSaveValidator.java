/*
 * Checks production rule bills on save or submit. A bill with production type A must have
 * allocation rows. Every allocation row and subrow of type A or B needs a valid upper limit, all
 * row and subrow groups within a bill must differ, and the row ratios must sum to at most 100.
 * Each check is a separate pass over all bills, and each failure adds a message against its bill.
 */
package kd.mmc.mps.opplugin.basedata.mainproductplan;

import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class ProductIonRulesSaveValidator extends AbstractValidator {

    public void validate() {
        // Any other operation key leaves the bills unchecked, so attaching this validator to other
        // operations has no effect.
        String opKey = this.getOperateKey();
        if (!"save".equals(opKey) && !"submit".equals(opKey)) {
            return;
        }

        ExtendedDataEntity[] dataEntitys = this.getDataEntities();

        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject dataObject = dataEntity.getDataEntity();
            DynamicObjectCollection eEntryentity = dataObject.getDynamicObjectCollection("e_entryentity");

            String productionType = dataObject.getString("productiontype");
            // A type A bill with no rows gets this message, and the row checks that follow still
            // run but add nothing for an empty collection.
            if ("A".equals(productionType) && eEntryentity.size() <= 0) {
                String errorMessage = ResManager.loadKDString("单据体“分配比例”：集约分组、分配占比（%）字段必填。", "ProductIonRulesValidator_6", "mmc-mps-opplugin", new Object[0]);
                this.addErrorMessage(dataEntity, errorMessage);
            }
            checkData(eEntryentity, dataEntity);
        }
        // Because the checks run in separate passes, all limit messages for every bill come before
        // any duplicate-group or ratio-sum message.
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject dataObject = dataEntity.getDataEntity();
            DynamicObjectCollection eEntryentity = dataObject.getDynamicObjectCollection("e_entryentity");
            repeatOrNot(eEntryentity, dataEntity);

        }
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject dataObject = dataEntity.getDataEntity();
            DynamicObjectCollection eEntryentity = dataObject.getDynamicObjectCollection("e_entryentity");
            checkSumE_ratio(eEntryentity, dataEntity);
        }
    }

    /**
     * Adds each row's ratio as an int and flags the bill once when the total passes 100, so 40, 50
     * and 20 give 110 and fail, while 40 and 60 give exactly 100 and pass.
     */
    private void checkSumE_ratio(DynamicObjectCollection eEntryentity, ExtendedDataEntity dataEntity) {
        int sumE_ratio = 0;
        for (DynamicObject object : eEntryentity) {
            int e_ratio = (int) object.get("e_ratio");
            sumE_ratio += e_ratio;
        }
        if (sumE_ratio > 100) {
            String errorMessage = ResManager.loadKDString("分配比例页签中百分比总和需小于等于100。", "ProductIonRulesValidator_5", "mmc-mps-opplugin", new Object[0]);
            this.addErrorMessage(dataEntity, errorMessage);
        }
    }

    /**
     * One set holds both row groups and subrow groups for the whole bill, and a repeat is found
     * when an add leaves the set size unchanged.
     */
    private void repeatOrNot(DynamicObjectCollection eEntryentity, ExtendedDataEntity dataEntity) {
        int size;
        HashSet<String> objects = new HashSet<>();
        for (DynamicObject object : eEntryentity) {
            size = objects.size();
            String eGroup = object.getString("e_group");
            objects.add(eGroup);
            // A repeated row group ends the whole check with one message, as with rows G1 and G1,
            // where the second add keeps the size at 1.
            if (objects.size() == size) {
                String errorMessage = ResManager.loadKDString("单据体“分配比例”与“特殊分组”中的“集约分组”不可重复。", "ProductIonRulesValidator_4", "mmc-mps-opplugin", new Object[0]);
                this.addErrorMessage(dataEntity, errorMessage);
                return;
            }
            DynamicObjectCollection subentryentity = object.getDynamicObjectCollection("subentryentity");
            for (DynamicObject obj : subentryentity) {
                int sonSize = objects.size();
                String sGroup = obj.getString("s_group");
                objects.add(sGroup);
                // A repeated subrow group stops only this row's subrows, so later rows are still
                // checked and can add their own messages, as with a subrow G1 under row G2 after a
                // row G1.
                if (objects.size() == sonSize) {
                    String errorMessage = ResManager.loadKDString("单据体“特殊分组”与“分配比例”中的“集约分组”不可重复。", "ProductIonRulesValidator_7", "mmc-mps-opplugin", new Object[0]);
                    this.addErrorMessage(dataEntity, errorMessage);
                    break;
                }
            }
        }
    }

    /**
     * Checks every allocation row first and then every subrow, and each bad row adds its own
     * message, so one bill can get the same text several times.
     */
    private void checkData(DynamicObjectCollection eEntryentity, ExtendedDataEntity dataEntity) {
        for (DynamicObject object : eEntryentity) {
            String eType = object.getString("e_type");
            Long eMax = object.getLong("e_max");
            // Type A needs a limit above 0 and type B needs 1 to 100, so 100 passes while 0 or 101
            // fails; other types are not checked.
            if ("A".equals(eType) && eMax <= 0) {
                String errorMessage = ResManager.loadKDString("单据体“分配比例”中，当“排产上限类型”=“固定值”时，“上限数值”必须大于0。", "ProductIonRulesValidator_0", "mmc-mps-opplugin", new Object[0]);
                this.addErrorMessage(dataEntity, errorMessage);
            }
            if ("B".equals(eType) && (eMax <= 0 || eMax > 100)) {
                String errorMessage = ResManager.loadKDString("单据体“分配比例”中，当“排产上限类型”=“百分比”时，“上限百分比”必须大于0小于等于100。", "ProductIonRulesValidator_1", "mmc-mps-opplugin", new Object[0]);
                this.addErrorMessage(dataEntity, errorMessage);
            }
        }
        for (DynamicObject obj : eEntryentity) {
            DynamicObjectCollection subentryentity = obj.getDynamicObjectCollection("subentryentity");
            for (DynamicObject object : subentryentity) {
                String sType = object.getString("s_type");
                Long sMax = object.getLong("s_max");
                if ("A".equals(sType) && sMax <= 0) {
                    String errorMessage = ResManager.loadKDString("单据体“特殊分组”中，当“排产上限类型”=“固定值”时，“上限数值”必须大于0。", "ProductIonRulesValidator_2", "mmc-mps-opplugin", new Object[0]);
                    this.addErrorMessage(dataEntity, errorMessage);
                }
                if ("B".equals(sType) && (sMax <= 0 || sMax > 100)) {
                    String errorMessage = ResManager.loadKDString("单据体“特殊分组”中，当“排产上限类型”=“百分比”时，“上限百分比”必须大于0小于等于100。", "ProductIonRulesValidator_3", "mmc-mps-opplugin", new Object[0]);
                    this.addErrorMessage(dataEntity, errorMessage);
                }
            }
        }
    }
}
