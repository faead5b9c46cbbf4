/*
 * Tests the mutex rule save operation. Helpers build rule JSON whose entry rows carry multi-valued
 * group and work center references, seed the store, and save one rule whose messages are compared
 * in order. The expected messages call type A rows cross-group mutex and type B rows in-group
 * mutex. The cases cover conflicts with stored rules, the two-group minimum for type A, the org
 * and strategy 5 scope, conflicts between rows of one document, and comparison by row type.
 */
package kd.mmc.mps.opplugin;

import static kd.mmc.mps.opplugin.Operations.assertMessages;
import static kd.mmc.mps.opplugin.Operations.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.mmc.mps.opplugin.schedule.MpsMutexRulesSaveOp;

class MpsMutexRulesSaveOpTest {
    /**
     * Rules being saved get id 0 while seeded rules use 1 or 2, so the stored copies never share
     * the saved rule's id.
     */
    static String rule(int id, String number, int org, String ctrlstrategy, String... rows) {
        return "{id:" + id + ",number:'" + number + "',createorg:{id:" + org + "},ctrlstrategy:'" + ctrlstrategy
                + "',entryentity:[" + String.join(",", rows) + "]}";
    }

    /** groups and workcenters: comma-separated ids; group 11 has number G11, work center 101 name W101 */
    static String row(int seq, String type, String groups, String workcenters) {
        return "{seq:" + seq + ",type:'" + type + "',group:" + refs(groups, "G") + ",range:" + refs(workcenters, "W") + "}";
    }

    private static String refs(String ids, String prefix) {
        // Each id becomes a multi-valued base data entry whose number and name are both the prefix
        // plus the id. For example, "12,11" with G gives G12 and G11, which is how the messages
        // show G11 and W101.
        return Arrays.stream(ids.split(",")).map(id -> "{fbasedataid:{id:" + id + ",number:'" + prefix + id + "',name:'" + prefix + id + "'}}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    static void store(String... rules) {
        DataStore.load("{mps_mutexrules:[" + String.join(",", rules) + "]}");
    }

    static List<String> save(String rule) {
        return run("save", new MpsMutexRulesSaveOp(), "mps_mutexrules", "[" + rule + "]");
    }

    @Test
    void savesARuleThatConflictsWithNothingAndReportsAStoredConflict() {
        store(rule(1, "MR1", 1, "1", row(1, "B", "11", "101")));
        // NEW shares group 11 on work center 101 with MR1, so it is rejected. OK only uses group
        // 12 there, so it saves, and MR1 plus OK make two stored rules.
        assertMessages(save(rule(0, "NEW", 1, "1", row(1, "B", "12,11", "102,101"))), "在第1行数据，组内互斥中分组。G11+工作中心：W101和单据编码：MR1有重复");
        assertMessages(save(rule(0, "OK", 1, "1", row(1, "B", "12", "101"))));
        assertEquals(2, DataStore.table("mps_mutexrules").size());
    }

    @Test
    void crossGroupRowsNeedTwoGroupsAndConflictOnTwoSharedGroups() {
        String stored = rule(1, "MR1", 1, "1", row(1, "A", "11,12,13", "101"));
        store(stored);
        // Row 1 has one group and fails the two-group minimum for type A; row 2 with two groups
        // passes.
        assertMessages(save(rule(0, "FEW", 1, "1", row(1, "A", "11", "101"), row(2, "A", "11,12", "101"))), "第1行数据类型为跨组互斥，分组集的个数不能少于2个");
        assertMessages(save(rule(0, "ONE", 1, "1", row(1, "A", "13,14", "101"))));
        // The store is reset because ONE saved successfully and would otherwise take part in the
        // next check.
        store(stored);
        // Sharing a single group (13) with MR1 was allowed, but sharing two (12 and 13) on W101 is
        // reported.
        assertMessages(save(rule(0, "TWO", 1, "1", row(1, "A", "12,13", "102,101"))), "在第1行数据，跨组互斥中分组集[G12,G13]+工作中心：W101和单据编码：MR1有重复");
    }

    @Test
    void rulesOfAnotherOrgConflictOnlyUnderStrategy5() {
        String stored = rule(1, "MR1", 1, "1", row(1, "B", "11", "101"));
        store(stored);
        // An org 2 rule meets an org 1 rule only when either side has strategy 5: no message here,
        // then one for each strategy 5 case below.
        assertMessages(save(rule(0, "ORG2", 2, "1", row(1, "B", "11", "101"))));
        store(stored);
        assertMessages(save(rule(0, "ORG2", 2, "5", row(1, "B", "11", "101"))), "单据编码：MR1");
        store(rule(1, "MR5", 1, "5", row(1, "B", "11", "101")));
        assertMessages(save(rule(0, "ORG2", 2, "1", row(1, "B", "11", "101"))), "单据编码：MR5");
    }

    @Test
    void rowsOfOneDocumentConflictWithEachOther() {
        store();
        // Rows 1 and 2 of the same document both hold G11 on W101, so one message names both rows
        // and no rule number.
        assertMessages(save(rule(0, "SELF", 1, "1", row(1, "B", "11", "101"), row(2, "B", "11,12", "101,102"))), "在第1和2行数据，组内互斥中分组。G11+工作中心：W101有重复");
    }

    @Test
    void everyStoredRuleKeepsItsOwnRowsByType() {
        store(rule(1, "R1", 1, "1", row(1, "A", "11,12", "101")), rule(2, "R2", 1, "1", row(1, "A", "13,14", "102")));
        // Only R1 matches; R2's groups 13 and 14 on W102 share nothing with the new row.
        assertMessages(save(rule(0, "R3", 1, "1", row(1, "A", "11,12", "101"))), "[G11,G12]+工作中心：W101和单据编码：R1有重复");
        store(rule(1, "R1", 1, "1", row(1, "A", "11,12", "101"), row(2, "B", "15", "101")));
        // Group 11 sits in R1's type A row, and R1's type B row holds only 15, so a type B row of
        // 11 is not reported.
        assertMessages(save(rule(0, "R3", 1, "1", row(1, "B", "11", "101"))));
    }
}
