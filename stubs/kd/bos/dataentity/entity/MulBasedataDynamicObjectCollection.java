// Stand-in for the platform's multi-select base data collection: rows hold "fbasedataid" (see README, "Stand-ins").
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
