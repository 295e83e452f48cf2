/*
 * Wraps a caller's pipe and forwards every pipe property to it. It also counts how many times the
 * pipe was set on a topology pipeline, so a count of two or more flags a pipe reached by more than
 * one path.
 */
package com.vortex.tool.waterpipe;

/**
 * 带访问标记的管线，管线属性取自被包装的管线
 */
public class MarkedWaterPipe implements IWaterPipe {
    private final IWaterPipe pipe;
    /**
     * 被设置到拓扑管线上的次数
     */
    private int markCount;

    public MarkedWaterPipe(IWaterPipe pipe) {
        this.pipe = pipe;
    }

    /**
     * 被包装的管线
     */
    public IWaterPipe get() {
        return pipe;
    }

    public boolean isMarked() {
        return markCount > 0;
    }

    /**
     * 被访问过多次，可能构成环路或多分管线
     */
    public boolean isMarkedMulti() {
        return markCount > 1;
    }

    /**
     * Package-private, so only code in this package, such as WaterPipeline.setPipe, can raise the
     * count.
     */
    void mark() {
        markCount++;
    }

    @Override
    public String getStartNo() {
        return pipe.getStartNo();
    }

    @Override
    public String getEndNo() {
        return pipe.getEndNo();
    }

    @Override
    public PipeDirection getDirection() {
        return pipe.getDirection();
    }

    @Override
    public Double getStartElev() {
        return pipe.getStartElev();
    }

    @Override
    public Double getEndElev() {
        return pipe.getEndElev();
    }

    @Override
    public Double getDiameter() {
        return pipe.getDiameter();
    }
}
