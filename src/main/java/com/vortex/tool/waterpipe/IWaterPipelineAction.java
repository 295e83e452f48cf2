package com.vortex.tool.waterpipe;

/**
 * 遍历拓扑管线时执行的操作
 */
public interface IWaterPipelineAction {
    /**
     * @param pipeline 当前管线
     * @return false 时不再继续遍历该管线之后的管线
     */
    boolean doAction(WaterPipeline pipeline);
}
