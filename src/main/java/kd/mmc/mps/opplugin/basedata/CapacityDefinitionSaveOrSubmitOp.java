/*
 * Operation plugin that, for capacity definition bills, loads the number and each entry row's
 * sequence and date fields, then registers CapacityDefinitionValidator to check them.
 */
package kd.mmc.mps.opplugin.basedata;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 能力定义设置保存插件
 */
public class CapacityDefinitionSaveOrSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Entry keys use the entryentity prefix so the platform loads the row fields along with
        // the header number.
        e.getFieldKeys().add("number");
        e.getFieldKeys().add("entryentity.seq");
        e.getFieldKeys().add("entryentity.date");
        e.getFieldKeys().add("entryentity.startdate");
        e.getFieldKeys().add("entryentity.enddate");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CapacityDefinitionValidator());
    }
}
