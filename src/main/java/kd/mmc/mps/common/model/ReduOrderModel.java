package kd.mmc.mps.common.model;

/**
 * 冲销订单
 */
public class ReduOrderModel {
    public ReduOrderModel() {
        throw new UnsupportedOperationException("issue: Report task, day-capacity plans");
    }
}
