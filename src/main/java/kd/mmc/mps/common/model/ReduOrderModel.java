/*
 * Holds one released order's id, quantity, date and dimension values in final fields. It is built
 * by MPSInitReduOrder and read by MpsMatchDimension, which uses only the quantity and dimension
 * getters.
 */
package kd.mmc.mps.common.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * 冲销订单：已下达订单的数量与维度信息
 */
public class ReduOrderModel {
    private final Long orderId;
    private final BigDecimal qty;
    private final Date date;
    //维度字段 -> 值
    private final Map<String, Object> dimension;

    public ReduOrderModel(Long orderId, BigDecimal qty, Date date, Map<String, Object> dimension) {
        this.orderId = orderId;
        this.qty = qty;
        this.date = date;
        // The map is kept by reference, so later changes to it by the caller show up through
        // getDimension.
        this.dimension = dimension;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public Map<String, Object> getDimension() {
        return dimension;
    }
}
