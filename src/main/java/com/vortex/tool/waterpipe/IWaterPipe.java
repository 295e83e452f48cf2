/*
 * Describes a pipe by the numbers of its two end points, its flow direction, its end elevations
 * and an optional diameter.
 */
package com.vortex.tool.waterpipe;

/**
 * 管线，连接起点编号和终点编号的两个管点
 */
public interface IWaterPipe extends IWaterNode {
    String getStartNo();

    String getEndNo();

    /**
     * 水流走向：FORWARD 由起点流向终点，BACK 由终点流向起点
     */
    PipeDirection getDirection();

    Double getStartElev();

    Double getEndElev();

    /**
     * 管径，可以为空
     */
    Double getDiameter();
}
