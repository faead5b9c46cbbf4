// Stand-in for the platform running a save or submit operation (see README, "Stand-ins"): the
// plug-in's two events, each validator with the operation key, then the save when no message came.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;

public class OperationServiceHelper {
    public static List<String> executeOperate(String operateKey, AbstractOperationServicePlugIn plugIn, DynamicObject[] dataEntities) {
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validators);
        ExtendedDataEntity[] entities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<String> messages = new ArrayList<>();
        for (AbstractValidator validator : validators.getValidators()) {
            messages.addAll(validator.validate(operateKey, entities));
        }
        if (messages.isEmpty()) {
            SaveServiceHelper.save(dataEntities);
        }
        return messages;
    }
}
