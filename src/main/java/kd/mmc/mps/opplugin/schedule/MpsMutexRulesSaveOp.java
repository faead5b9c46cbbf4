/*
 * Operation plugin for MpsMutexRules bills that loads each entry row's type, group, range and
 * sequence plus the create org and control strategy, then registers MpsMutexRulesSaveValidator to
 * check them.
 */
package kd.mmc.mps.opplugin.schedule;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class MpsMutexRulesSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Keys are added to the list the event returns, so the platform loads these fields for the
        // validator.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("entryentity.type");
        fieldKeys.add("entryentity.group");
        fieldKeys.add("entryentity.range");
        fieldKeys.add("entryentity.seq");
        fieldKeys.add("createorg");
        fieldKeys.add("ctrlstrategy");
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MpsMutexRulesSaveValidator());
    }

}
