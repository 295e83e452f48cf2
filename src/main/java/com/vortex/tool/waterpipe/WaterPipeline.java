/*
 * Node of the flow graph: one marked pipe with its marked start and end points, linked both ways
 * to upstream parents and downstream children. Each setter marks its argument before storing it,
 * so a null argument throws before the field changes. Setting the same pipe on two pipelines
 * leaves it marked twice.
 */
package com.vortex.tool.waterpipe;

import java.util.ArrayList;
import java.util.List;

/**
 * 拓扑管线：一根管线及其起点、终点，与上下游拓扑管线双向关联。
 * 设置管点或管线时即标记其已被访问，同一管线再次设置时标记为多次访问。
 */
public class WaterPipeline {
    private MarkedWaterPoint startPoint;
    private MarkedWaterPoint endPoint;
    private MarkedWaterPipe pipe;
    private final List<WaterPipeline> children = new ArrayList<>();
    private final List<WaterPipeline> parents = new ArrayList<>();

    public MarkedWaterPoint getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(MarkedWaterPoint startPoint) {
        startPoint.mark();
        this.startPoint = startPoint;
    }

    public MarkedWaterPoint getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(MarkedWaterPoint endPoint) {
        endPoint.mark();
        this.endPoint = endPoint;
    }

    public MarkedWaterPipe getPipe() {
        return pipe;
    }

    public void setPipe(MarkedWaterPipe pipe) {
        pipe.mark();
        this.pipe = pipe;
    }

    /**
     * 下游拓扑管线
     */
    public List<WaterPipeline> getChildren() {
        return children;
    }

    /**
     * 上游拓扑管线
     */
    public List<WaterPipeline> getParents() {
        return parents;
    }

    /**
     * Appends without checking for duplicates and links one side only; the caller must add the
     * matching parent.
     */
    public void addChild(WaterPipeline child) {
        children.add(child);
    }

    public void addParent(WaterPipeline parent) {
        parents.add(parent);
    }
}
