/*
 * Contract for a flow graph built from points and pipes. build() constructs the links, which the
 * queries then report: root pipelines, loops as lists of point numbers, isolated and unknown
 * items, lookups by pipe end, walks along the links, coordinate bounds and the direction type.
 */
package com.vortex.tool.waterpipe;

import java.util.List;

/**
 * 水管线拓扑图
 */
public interface IWaterPipelineTopology {
    /**
     * 构建拓扑关系
     */
    void build();

    /**
     * 根拓扑管线
     */
    List<WaterPipeline> getPipelines();

    /**
     * 环路，每条环路为管点编号列表
     */
    List<List<String>> getCircles();

    List<IWaterNode> getIsolateNodes();

    List<IWaterPoint> getIsolatePoints();

    List<IWaterPipe> getIsolatePipes();

    List<WaterPipeline> getByPipeStartNo(String startNo);

    List<WaterPipeline> getByPipeEndNo(String endNo);

    List<IWaterPipe> getPipes();

    List<IWaterPoint> getPoints();

    IWaterPoint getPointByNo(String no);

    /**
     * 管线引用了但不存在的管点编号
     */
    List<String> getNonExistPoints();

    /**
     * When the action returns false, the walk does not go past that pipeline.
     */
    void travelingForward(WaterPipeline pipeline, IWaterPipelineAction action);

    void travelingBackward(WaterPipeline pipeline, IWaterPipelineAction action);

    double getMinLon();

    double getMinLat();

    double getMaxLon();

    double getMaxLat();

    TopologyType getType();
}
