/*
 * Wraps a caller's point and forwards its number and coordinates. It holds a one-way visited flag
 * that is set when the point becomes a pipeline's start or end, and unlike the pipe wrapper it
 * does not count repeats.
 */
package com.vortex.tool.waterpipe;

/**
 * 带访问标记的管点，编号和经纬度取自被包装的管点
 */
public class MarkedWaterPoint implements IWaterPoint {
    private final IWaterPoint point;
    private boolean marked;

    public MarkedWaterPoint(IWaterPoint point) {
        this.point = point;
    }

    /**
     * 被包装的管点
     */
    public IWaterPoint get() {
        return point;
    }

    public boolean isMarked() {
        return marked;
    }

    void mark() {
        marked = true;
    }

    @Override
    public String getNo() {
        return point.getNo();
    }

    @Override
    public Double getLon() {
        return point.getLon();
    }

    @Override
    public Double getLat() {
        return point.getLat();
    }
}
