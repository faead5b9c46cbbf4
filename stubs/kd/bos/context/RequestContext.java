// Stand-in for the platform's request context (see README, "Stand-ins").
package kd.bos.context;

public class RequestContext {
}
