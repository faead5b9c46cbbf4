// Stand-in for the platform's query result row (see README, "Stand-ins"): read like a data object.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row extends DynamicObject {
    public Row() {
        super(null);
    }
}
