/*
 * Tests change rule save validation against a store reset to the one rule CR1 before each save.
 * The expected messages show that a row using group 11 only as its after group saves. Same before
 * and after groups, a repeated before group and a before group CR1 already replaces are reported,
 * and the last only when CR1 is in scope on the same work center.
 */
package kd.mmc.mps.opplugin;

import static kd.mmc.mps.opplugin.Operations.assertMessages;
import static kd.mmc.mps.opplugin.Operations.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.mmc.mps.opplugin.schedule.MpsProchangeRulesSaveOp;

class MpsProchangeRulesSaveOpTest {
    /** A stored rule CR1 of org 1, strategy "1", on work center 101, whose row replaces group 11 by 12. */
    static final String DB = "{mps_prochangerules:[{id:1,number:'CR1',createorg:{id:1},ctrlstrategy:'1',workcenter:{id:101},"
            + "entryentity:[{seq:1,beforegroup:{id:11},aftergroup:{id:12}}]}]}";

    static List<String> save(int org, String ctrlstrategy, int workcenter, String rows) {
        DataStore.load(DB);
        return run("save", new MpsProchangeRulesSaveOp(), "mps_prochangerules", "[{number:'NEW',createorg:{id:" + org
                + "},ctrlstrategy:'" + ctrlstrategy + "',workcenter:{id:" + workcenter + "},entryentity:[" + rows + "]}]");
    }

    @Test
    void savesARuleThatConflictsWithNothing() {
        // Group 11 is only the after group here, and stored rules are matched on before groups, so
        // the save succeeds.
        assertMessages(save(1, "1", 101, "{seq:1,beforegroup:{id:13},aftergroup:{id:11}}"));
        assertEquals(2, DataStore.table("mps_prochangerules").size());
    }

    @Test
    void reportsSameGroupsRepeatedGroupsAndStoredReplacementsInScope() {
        // Rows 1 and 2 repeat group 13 as the before group, row 1 also uses it as its after group,
        // and row 3 reuses CR1's before group 11.
        assertMessages(save(1, "1", 101, "{seq:1,beforegroup:{id:13},aftergroup:{id:13}},{seq:2,beforegroup:{id:13},aftergroup:{id:14}},"
                        + "{seq:3,beforegroup:{id:11},aftergroup:{id:14}}"),
                "单据编号NEW第1行：替换前分组与替换后分组不能相同", "单据编号NEW第1行与第2行的替换前分组重复", "单据编号NEW第3行：替换前分组已在变更规则CR1中替换");
        String row = "{seq:1,beforegroup:{id:11},aftergroup:{id:14}}";
        // Org 2 with strategy 1 is out of scope, work center 102 differs, and strategy 5 brings
        // CR1 back into scope despite the other org.
        assertMessages(save(2, "1", 101, row));
        assertMessages(save(1, "1", 102, row));
        assertMessages(save(2, "5", 101, row), "变更规则CR1");
    }
}
