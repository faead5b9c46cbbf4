/*
 * Runs the production rule save operation on JSON documents against an empty store. It expects a
 * valid rule to save. It expects one submit of four broken documents to produce eight messages in
 * a fixed order and store nothing. An audit of a document that submit rejects gives no messages.
 */
package kd.mmc.mps.opplugin;

import static kd.mmc.mps.opplugin.Operations.assertMessages;
import static kd.mmc.mps.opplugin.Operations.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.mmc.mps.opplugin.basedata.mainproductplan.ProductIonRulesSaveOp;

class ProductIonRulesSaveOpTest {
    @Test
    void savesACorrectRule() {
        DataStore.load("{}");
        // Ratios sum to 60+40=100, and the type A limit of 5 and the type B limits of 100 are
        // accepted.
        assertMessages(run("save", new ProductIonRulesSaveOp(), "mps_productionrules", "[{number:'PR1',productiontype:'A',e_entryentity:["
                + "{e_group:{id:1},e_ratio:60,e_type:'A',e_max:5,subentryentity:[{s_group:{id:3},s_type:'B',s_max:100}]},"
                + "{e_group:{id:2},e_ratio:40,e_type:'B',e_max:100}]}]"));
        assertEquals(1, DataStore.table("mps_productionrules").size());
    }

    @Test
    void reportsEachBrokenRuleOnSubmitAndSavesNothing() {
        DataStore.load("{}");
        // EMPTY has no entries, so a required field message is expected. In MAX, an e_max or s_max
        // of 0 with type A trips the fixed-value message, and 101 with type B trips the percentage
        // message, once for the entry and once for the sub-entry. REPEAT reuses group 1 in both
        // entries and in a sub-entry, giving two repeat messages. SUM adds 40+35+30=105, giving
        // the percentage-total message.
        assertMessages(run("submit", new ProductIonRulesSaveOp(), "mps_productionrules", "["
                        + "{number:'EMPTY',productiontype:'A'},"
                        + "{number:'MAX',e_entryentity:[{e_group:{id:1},e_ratio:10,e_type:'A',e_max:0},{e_group:{id:2},e_ratio:10,e_type:'B',e_max:101,"
                        + "subentryentity:[{s_group:{id:3},s_type:'A',s_max:0},{s_group:{id:4},s_type:'B',s_max:101}]}]},"
                        + "{number:'REPEAT',e_entryentity:[{e_group:{id:1},e_ratio:10,subentryentity:[{s_group:{id:1}}]},{e_group:{id:1},e_ratio:10}]},"
                        + "{number:'SUM',e_entryentity:[{e_group:{id:1},e_ratio:40},{e_group:{id:2},e_ratio:35},{e_group:{id:3},e_ratio:30}]}]"),
                "字段必填", "分配比例”中，当“排产上限类型”=“固定值", "分配比例”中，当“排产上限类型”=“百分比",
                "特殊分组”中，当“排产上限类型”=“固定值", "特殊分组”中，当“排产上限类型”=“百分比",
                "单据体“特殊分组”与", "单据体“分配比例”与", "百分比总和");
        assertEquals(0, DataStore.table("mps_productionrules").size());
        // The same EMPTY document that submit rejects raises no message under audit.
        assertMessages(run("audit", new ProductIonRulesSaveOp(), "mps_productionrules", "[{number:'EMPTY',productiontype:'A'}]"));
    }
}
