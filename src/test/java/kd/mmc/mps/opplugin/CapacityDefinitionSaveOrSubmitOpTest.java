/*
 * Runs the capacity definition save and submit operation on JSON documents against an empty store
 * and checks the messages, in order, and how many definitions end up stored.
 */
package kd.mmc.mps.opplugin;

import static kd.mmc.mps.opplugin.Operations.assertMessages;
import static kd.mmc.mps.opplugin.Operations.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.mmc.mps.opplugin.basedata.CapacityDefinitionSaveOrSubmitOp;

class CapacityDefinitionSaveOrSubmitOpTest {
    @Test
    void savesACorrectDefinition() {
        DataStore.load("{}");
        assertMessages(run("save", new CapacityDefinitionSaveOrSubmitOp(), "mps_capacitydefinition", "[{number:'CD1',entryentity:["
                + "{seq:1,date:'2026-01-05',capacity:8},{seq:2,startdate:'2026-01-06',enddate:'2026-01-09',capacity:6}]}]"));
        assertEquals(1, DataStore.table("mps_capacitydefinition").size());
    }

    @Test
    void reportsMissingReversedAndOverlappingDatesOnSubmit() {
        DataStore.load("{}");
        // Rows 1 (1..5) and 2 (day 5) share day 5. Row 3 has no end date, and row 4 starts after
        // it ends. Row 5 (6..7) reports nothing, because rows 3 and 4 never joined the ranges it
        // is compared with.
        assertMessages(run("submit", new CapacityDefinitionSaveOrSubmitOp(), "mps_capacitydefinition", "[{number:'CD2',entryentity:["
                        + "{seq:1,startdate:'2026-01-01',enddate:'2026-01-05'},{seq:2,date:'2026-01-05'},{seq:3,startdate:'2026-01-06'},"
                        + "{seq:4,startdate:'2026-01-10',enddate:'2026-01-08'},{seq:5,startdate:'2026-01-06',enddate:'2026-01-07'}]}]"),
                "单据编号CD2第1行与第2行的日期有重叠", "单据编号CD2第3行：请填写日期", "单据编号CD2第4行：开始日期不能晚于结束日期");
        // A single error keeps the whole document from being stored.
        assertEquals(0, DataStore.table("mps_capacitydefinition").size());
    }
}
