package kd.mmc.mps.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.OperationServiceHelper;

/** Runs an operation on documents written as JSON, as the platform would. */
class Operations {
    static List<String> run(String operateKey, AbstractOperationServicePlugIn plugIn, String entity, String bills) {
        return OperationServiceHelper.executeOperate(operateKey, plugIn,
                DataStore.toObjects(entity, JSON.parseArray(bills)).toArray(new DynamicObject[0]));
    }

    /** One message per fragment, in order, each holding its fragment. */
    static void assertMessages(List<String> messages, String... fragments) {
        assertEquals(fragments.length, messages.size(), messages.toString());
        for (int i = 0; i < fragments.length; i++) {
            assertTrue(messages.get(i).contains(fragments[i]), messages.get(i) + " lacks " + fragments[i]);
        }
    }
}
