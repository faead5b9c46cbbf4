// Stand-in for the platform's entry row collection (see README, "Stand-ins").
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
