package kd.mmc.mps.opplugin.basedata;

import kd.bos.entity.validate.AbstractValidator;

public class CapacityDefinitionValidator extends AbstractValidator {
    @Override
    public void validate() {
        throw new UnsupportedOperationException("issue: Missing validators");
    }
}
