// Stand-in for the platform's resource manager (see README, "Stand-ins"): the text is returned as it is.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String id, String project, Object... args) {
        return text;
    }
}
