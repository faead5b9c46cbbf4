package kd.mmc.mps.mservice.api;

import java.util.Map;

/**
 * 公共停机计划服务：方案的 haltschedule 指定其实现类
 */
public interface DowmTimePlanService {
    /**
     * @return 组织id -> 工作中心id -> 日期(yyyy-MM-dd) -> {"hours": 停机时长}
     */
    Map<String, Map<Long, Map<String, Map<String, Object>>>> getWorkCenterDateTimes();
}
