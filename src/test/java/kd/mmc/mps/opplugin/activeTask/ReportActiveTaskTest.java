/*
 * Runs ReportActiveTask on the example database file with JSON parameters, as a scheduled run
 * would, and checks the rows saved to mps_capacitydata and mps_capacityload and the log text kept
 * in Redis. Each execute reloads the file, so every run starts from the one capacity row of 999
 * that the file holds. Query plans 1 to 4 cover day capacity by work center and group, working
 * hours by resource less downtime, route rule B, and a haltschedule that does not exist.
 */
package kd.mmc.mps.opplugin.activeTask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.bos.redis.JedisClient;
import kd.bos.servicehelper.DataStore;

/** Runs the task on the example's db (example/db.json), as the scheduler would. */
class ReportActiveTaskTest {
    /**
     * Both ranges leave out queryplan, which each test puts first; RANGE covers five days of org 1
     * and HOURS three days of org 2.
     */
    static final String RANGE = "org:{id:1},begindate:'2026-03-01',enddate:'2026-03-05'";
    static final String HOURS = "org:{id:2},begindate:'2026-03-01',enddate:'2026-03-03'";

    static void execute(String params) throws Exception {
        DataStore.load(new String(Files.readAllBytes(Paths.get("example/db.json")), "UTF-8"));
        new ReportActiveTask().execute(null, JSON.parseObject("{" + params + "}"));
    }

    /** The saved rows of entity, each as its fields' values joined by spaces. */
    static List<String> rows(String entity, String... fields) {
        // Fields are read with getString and joined by single spaces, so the expected strings keep
        // the spacing of any empty field.
        return DataStore.table(entity).stream().map(row -> Arrays.stream(fields).map(row::getString).collect(Collectors.joining(" ")))
                .collect(Collectors.toList());
    }

    /** The Redis text of the one saved calculation log. */
    static String log() {
        // Only the first mps_calclog row is read, and its Redis key is "mpscalc-", then the log
        // id, then "report".
        return new JedisClient().get("mpscalc-" + DataStore.table("mps_calclog").get(0).getLong("id") + "report");
    }

    @Test
    void dayCapacityPlanSavesCapacityLoadAndGroupRowsPerDayReplacingEarlierRows() throws Exception {
        execute("queryplan:{id:1}," + RANGE);
        // This second run does not reload the store, and the expected rows still appear once, so
        // rows from the earlier run are replaced, not added to.
        new ReportActiveTask().execute(null, JSON.parseObject("{queryplan:{id:1}," + RANGE + "}"));
        // Each row lists work center, group, date, capacity, plan load and assigned load; the work
        // center rows have no group and the group rows no loads.
        assertEquals(Arrays.asList(
                "101  2026-03-01 100 0 0", "101  2026-03-02 100 0 25", "101  2026-03-03 100 15 0", "101  2026-03-04 80 0 0", "101  2026-03-05 0 0 0",
                "102  2026-03-01 50 0 0", "102  2026-03-02 50 0 0", "102  2026-03-03 50 0 0", "102  2026-03-04 50 40 0", "102  2026-03-05 50 0 0",
                "101 11 2026-03-01 60  ", "101 11 2026-03-02 60  ", "101 11 2026-03-03 60  ", "101 11 2026-03-04 48  ", "101 11 2026-03-05 0  ",
                "102 13 2026-03-01 50  ", "102 13 2026-03-02 50  ", "102 13 2026-03-03 50  ", "102 13 2026-03-04 50  ", "102 13 2026-03-05 50  "),
                rows("mps_capacitydata", "workcenter", "group", "date", "capacity", "planload", "assignedload"));
        assertEquals(Arrays.asList("1 101 0", "2 101 15", "3 102 40"), rows("mps_capacityload", "order", "workcenter", "qty"));
    }

    @Test
    void workcenterParamKeepsPlanLoadAndDatasourceParamKeepsOrders() throws Exception {
        execute("queryplan:{id:1},workcenter:'101'," + RANGE);
        // Limiting the run to work center 101 leaves 102's plan load at 0 on the day where the
        // full run gives 40, yet all three load rows are still saved.
        assertEquals("0", rows("mps_capacitydata", "workcenter", "date", "planload").stream().filter(row -> row.startsWith("102 2026-03-04")).findFirst().get().split(" ")[2]);
        assertEquals(3, DataStore.table("mps_capacityload").size());
        execute("queryplan:{id:1},datasource:'2'," + RANGE);
        // Data source '2' keeps only order 3.
        assertEquals(Arrays.asList("3 102 40"), rows("mps_capacityload", "order", "workcenter", "qty"));
    }

    @Test
    void missingOrBadParamsEndInABusinessExceptionAndSaveNothing() {
        // A missing query plan, a plan given only by number, an empty end date and a
        // slash-separated date must each throw, with the store keeping just its original row.
        for (String params : new String[]{RANGE, "queryplan:{number:'PS-DAY'}," + RANGE, "queryplan:{id:1},org:{id:1},begindate:'2026-03-01',enddate:''",
                "queryplan:{id:1},org:{id:1},begindate:'2026/01/01',enddate:'2026-03-05'"}) {
            assertThrows(KDBizException.class, () -> execute(params), params);
            assertEquals(Arrays.asList("2026-02-01 999"), rows("mps_capacitydata", "date", "capacity"), params);
        }
    }

    @Test
    void workingHoursPlanSavesResourceCapacityLessDowntimeAndRoutedLoadsAndLogs() throws Exception {
        execute("queryplan:{id:2}," + HOURS);
        // The original row of query plan 1 stays, and plan 2 adds three daily capacity rows for
        // each of resources 201 and 202.
        assertEquals(Arrays.asList("1  2026-02-01 999", "2 201 2026-03-01 16", "2 201 2026-03-02 11", "2 201 2026-03-03 0",
                "2 202 2026-03-01 8", "2 202 2026-03-02 3", "2 202 2026-03-03 0"), rows("mps_capacitydata", "queryplan", "resource", "date", "capacity"));
        assertEquals(Arrays.asList("7 201 3.0 Piece", "7 202 1.50 Piece"), rows("mps_capacityload", "order", "resource", "hours", "unit"));
        // The log must start with the counts of planned and released records and end with the
        // message that PO-22 has no route.
        assertTrue(log().startsWith("获取计划数据：2\n获取已下达数据：1\n") && log().endsWith("\n单据PO-22未找到工艺路线。\n"), log());
    }

    @Test
    void routeRuleBTakesTheNewestMatchingRouteAndActresourceKeepsItsOperations() throws Exception {
        execute("queryplan:{id:3}," + HOURS);
        // Under plan 3, order 7 gets 6 hours on resource 201. Under plan 2 with actresource 201,
        // only the 201 load row of the earlier two is kept.
        assertEquals(Arrays.asList("7 201 6"), rows("mps_capacityload", "order", "resource", "hours"));
        execute("queryplan:{id:2},actresource:'201'," + HOURS);
        assertEquals(Arrays.asList("7 201 3.0"), rows("mps_capacityload", "order", "resource", "hours"));
    }

    @Test
    void aHaltscheduleThatDoesNotExistSavesNoReportRowsAndEndsTheLogWithTheError() throws Exception {
        // Plan 4's haltschedule does not exist, so only the original capacity row remains, no
        // loads are saved, and the log ends with "error".
        execute("queryplan:{id:4}," + HOURS);
        assertEquals(Arrays.asList("1"), rows("mps_capacitydata", "queryplan"));
        assertEquals(0, DataStore.table("mps_capacityload").size());
        assertTrue(log().endsWith("\nerror"), log());
    }
}
