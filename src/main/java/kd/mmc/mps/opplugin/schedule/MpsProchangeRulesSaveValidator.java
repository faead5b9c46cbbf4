package kd.mmc.mps.opplugin.schedule;

import kd.bos.entity.validate.AbstractValidator;

public class MpsProchangeRulesSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        throw new UnsupportedOperationException("issue: Missing validators");
    }
}
