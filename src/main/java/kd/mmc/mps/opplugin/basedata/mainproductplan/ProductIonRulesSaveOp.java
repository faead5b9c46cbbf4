/*
 * Operation plugin for production rules that loads the header fields, the allocation rows
 * (e_entryentity) and the subrows nested in each row (subentryentity) before the operation runs.
 * It then registers ProductIonRulesSaveValidator, which reads these loaded values.
 */
package kd.mmc.mps.opplugin.basedata.mainproductplan;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class ProductIonRulesSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("number");
        e.getFieldKeys().add("name");
        e.getFieldKeys().add("workcenter.number");
        e.getFieldKeys().add("productiontype");
        e.getFieldKeys().add("capacitydefinition.number");
        e.getFieldKeys().add("enable");
        e.getFieldKeys().add("status");
        e.getFieldKeys().add("ctrlstrategy");
        e.getFieldKeys().add("createtime");
        e.getFieldKeys().add("modifytime");
        // The entry collections are listed alongside their fields so the validator can iterate the
        // rows and each row's nested subrows.
        e.getFieldKeys().add("e_entryentity");
        e.getFieldKeys().add("e_entryentity.e_type");
        e.getFieldKeys().add("e_entryentity.e_max");
        e.getFieldKeys().add("e_entryentity.e_group");
        e.getFieldKeys().add("e_entryentity.e_ratio");
        e.getFieldKeys().add("subentryentity");
        e.getFieldKeys().add("subentryentity.s_group");
        e.getFieldKeys().add("subentryentity.s_type");
        e.getFieldKeys().add("subentryentity.s_max");
    }

    /**
     * The validator reads productiontype, e_type, e_max, e_group, e_ratio, s_type, s_max and
     * s_group, so those keys must stay in the list above.
     */
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new ProductIonRulesSaveValidator());
    }
}
