// The platform's part, for trying the plug-ins by hand (see README): it loads a db.json into the
// stand-in store, then runs one operation or the report task as the platform would.
//   save|submit <entity> <db.json> <bills.json>
//   task <db.json> <params.json>

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.exception.KDException;
import kd.bos.redis.JedisClient;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.OperationServiceHelper;
import kd.mmc.mps.opplugin.activeTask.ReportActiveTask;
import kd.mmc.mps.opplugin.basedata.CapacityDefinitionSaveOrSubmitOp;
import kd.mmc.mps.opplugin.basedata.mainproductplan.ProductIonRulesSaveOp;
import kd.mmc.mps.opplugin.schedule.MpsMutexRulesSaveOp;
import kd.mmc.mps.opplugin.schedule.MpsProchangeRulesSaveOp;

public class Example {
    /** entity -> the operation plug-in that the entity's save and submit run */
    private static final Map<String, Class<? extends AbstractOperationServicePlugIn>> OPERATIONS = new HashMap<>();

    static {
        OPERATIONS.put("mps_productionrules", ProductIonRulesSaveOp.class);
        OPERATIONS.put("mps_mutexrules", MpsMutexRulesSaveOp.class);
        OPERATIONS.put("mps_capacitydefinition", CapacityDefinitionSaveOrSubmitOp.class);
        OPERATIONS.put("mps_prochangerules", MpsProchangeRulesSaveOp.class);
    }

    public static void main(String[] args) throws Exception {
        // Needs exactly three arguments with "task" first. Anything else falls through to the
        // operation check and then to the usage line.
        if (args.length == 3 && "task".equals(args[0])) {
            DataStore.load(read(args[1]));
            try {
                // A KDException from the task is printed instead of thrown, so the tables below
                // are still printed.
                new ReportActiveTask().execute(new RequestContext(), JSON.parseObject(read(args[2])));
            } catch (KDException e) {
                System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
            }
            for (String entity : new String[]{"mps_capacitydata", "mps_capacityload", "mps_calclog"}) {
                DataStore.table(entity).forEach(row -> System.out.println(entity + " " + row));
            }
            for (DynamicObject log : DataStore.table("mps_calclog")) {
                // Each calculation log id gives its own key. For example, log id 7 reads key
                // mpscalc-7report through a new JedisClient.
                String key = "mpscalc-" + log.getLong("id") + "report";
                System.out.println("redis " + key + ":\n" + new JedisClient().get(key));
            }
        } else if (args.length == 4 && OPERATIONS.containsKey(args[1])) {
            DataStore.load(read(args[2]));
            // The store is loaded before the bills are built, and the bills come from the JSON
            // array in args[3], typed as the entity in args[1].
            DynamicObject[] bills = DataStore.toObjects(args[1], JSON.parseArray(read(args[3]))).toArray(new DynamicObject[0]);
            // newInstance makes a fresh plug-in for each run, which needs a public no-argument
            // constructor.
            List<String> messages = OperationServiceHelper.executeOperate(args[0], OPERATIONS.get(args[1]).newInstance(), bills);
            messages.forEach(System.out::println);
            // An empty message list is taken as success. Only then is each bill's number and id
            // printed, read after the operation ran.
            if (messages.isEmpty()) {
                for (DynamicObject bill : bills) {
                    System.out.println("saved " + args[1] + " " + bill.getString("number") + " id " + bill.getLong("id"));
                }
            }
        } else {
            // OPERATIONS is a HashMap, so the order in which entities are listed is not fixed.
            System.out.println("usage: save|submit <entity> <db.json> <bills.json> | task <db.json> <params.json>; entities: " + OPERATIONS.keySet());
        }
    }

    private static String read(String path) throws Exception {
        // Reads the whole file as UTF-8. A missing file throws out of main.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
