/*
 * Lists the fields a save needs loaded, namely each entry row's before and after groups and seq
 * plus the creating org, control strategy and work center, and attaches a save validator.
 */
package kd.mmc.mps.opplugin.schedule;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 变更规则保存操作：加载校验所需字段，并注册保存校验器。
 */

public class MpsProchangeRulesSaveOp extends  AbstractOperationServicePlugIn{
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keys added here extend the set of fields loaded for the operation's entities.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("entryentity.beforegroup");//替换前
        fieldKeys.add("entryentity.aftergroup");//替换后
        fieldKeys.add("entryentity.seq");
        fieldKeys.add("createorg");
        fieldKeys.add("ctrlstrategy");
        fieldKeys.add("workcenter");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MpsProchangeRulesSaveValidator());
    }
}
