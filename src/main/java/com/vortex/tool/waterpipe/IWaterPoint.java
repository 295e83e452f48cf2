package com.vortex.tool.waterpipe;

import com.vortex.tool.waterpipe.geo.IGpsPoint;

/**
 * 管点
 */
public interface IWaterPoint extends IWaterNode, IGpsPoint {
    /**
     * 管点编号
     */
    String getNo();
}
