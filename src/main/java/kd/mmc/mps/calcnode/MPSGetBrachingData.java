package kd.mmc.mps.calcnode;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;

public class MPSGetBrachingData {
    public Map<Long, Long> mpsGetBrachingData(DynamicObject plan, DataSet data) {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }
}
