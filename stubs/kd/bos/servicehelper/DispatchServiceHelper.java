// Stand-in for the platform's call into another application's service (see README, "Stand-ins"):
// that application is not here, so the call is printed and answers null.
package kd.bos.servicehelper;

import java.util.Arrays;

public class DispatchServiceHelper {
    public static Object invokeBizService(String appId, String cloudId, String serviceName, String methodName, Object... args) {
        System.out.println("invokeBizService " + appId + "/" + cloudId + " " + serviceName + "." + methodName + Arrays.toString(args));
        return null;
    }
}
