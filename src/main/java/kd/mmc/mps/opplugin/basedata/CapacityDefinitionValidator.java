/*
 * Checks the entry rows of each capacity definition in order. A row covers its single date, or its
 * start..end pair when date is empty. A row that lacks a bound, or whose start is after its end,
 * gets an error and is left out of the overlap check. Each other row is compared with every
 * earlier accepted row and then joins them.
 */
package kd.mmc.mps.opplugin.basedata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 能力定义保存、提交校验器：
 * a，每行须填写日期，或同时填写开始日期和结束日期；
 * b，开始日期不能晚于结束日期；
 * c，同一单据中两行覆盖的日期不能重叠。
 */
public class CapacityDefinitionValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String number = dataEntity.getString("number");
            //已通过校验的行：序号，开始日期，结束日期
            List<Object[]> seq_range = new ArrayList<>(8);
            for (DynamicObject entryentity : dataEntity.getDynamicObjectCollection("entryentity")) {
                int seq = entryentity.getInt("seq");
                // A row with a date covers that one day, otherwise its start..end range.
                Date date = entryentity.getDate("date");
                // A filled date overrides startdate and enddate, so a row with a date and an
                // unfinished range still passes.
                Date startdate = date != null ? date : entryentity.getDate("startdate");
                Date enddate = date != null ? date : entryentity.getDate("enddate");
                if (startdate == null || enddate == null) {
                    this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("单据编号%1$s第%2$s行：请填写日期，或同时填写开始日期和结束日期。",
                            "CapacityDefinitionValidator_0", "mmc-mps-opplugin"), number, seq));
                } else if (startdate.after(enddate)) {
                    this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("单据编号%1$s第%2$s行：开始日期不能晚于结束日期。",
                            "CapacityDefinitionValidator_1", "mmc-mps-opplugin"), number, seq));
                } else {
                    for (Object[] range : seq_range) {
                        // Closed ranges overlap unless one starts after the other ends, so a
                        // shared end day counts: 1..5 and a single day 5 overlap.
                        if (!startdate.after((Date) range[2]) && !enddate.before((Date) range[1])) {
                            // Every earlier row that overlaps gets its own message, so one row can
                            // report several conflicts.
                            this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("单据编号%1$s第%2$s行与第%3$s行的日期有重叠，请检查数据。",
                                    "CapacityDefinitionValidator_2", "mmc-mps-opplugin"), number, range[0], seq));
                        }
                    }
                    // The row is added only after the loop, so it is never compared with itself.
                    seq_range.add(new Object[]{seq, startdate, enddate});
                }
            }
        }
    }
}
