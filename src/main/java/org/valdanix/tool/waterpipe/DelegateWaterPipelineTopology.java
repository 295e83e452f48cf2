/*
 * Forwards every interface call unchanged to the wrapped topology, so all results are the wrapped
 * one's, including null lists before build() and the order of returned collections.
 */
package org.valdanix.tool.waterpipe;

import com.vortex.tool.waterpipe.IWaterNode;
import com.vortex.tool.waterpipe.IWaterPipe;
import com.vortex.tool.waterpipe.IWaterPipelineAction;
import com.vortex.tool.waterpipe.IWaterPipelineTopology;
import com.vortex.tool.waterpipe.IWaterPoint;
import com.vortex.tool.waterpipe.TopologyType;
import com.vortex.tool.waterpipe.WaterPipeline;

import java.util.List;

/**
 * delegate topology
 */
public class DelegateWaterPipelineTopology implements IWaterPipelineTopology {

    /**
     * Set only by the constructor and never checked for null, so with null every call throws
     * NullPointerException.
     */
    private IWaterPipelineTopology topology;

    public DelegateWaterPipelineTopology(IWaterPipelineTopology topology) {
        this.topology = topology;
    }

    @Override
    public void build() {
        // All state built here lives in the wrapped topology; this class keeps none of its own.
        topology.build();
    }

    @Override
    public List<WaterPipeline> getPipelines() {
        return topology.getPipelines();
    }

    @Override
    public List<List<String>> getCircles() {
        return topology.getCircles();
    }

    @Override
    public List<IWaterNode> getIsolateNodes() {
        return topology.getIsolateNodes();
    }

    @Override
    public List<IWaterPoint> getIsolatePoints() {
        return topology.getIsolatePoints();
    }

    @Override
    public List<IWaterPipe> getIsolatePipes() {
        return topology.getIsolatePipes();
    }

    @Override
    public List<WaterPipeline> getByPipeStartNo(String startNo) {
        return topology.getByPipeStartNo(startNo);
    }

    @Override
    public List<WaterPipeline> getByPipeEndNo(String endNo) {
        return topology.getByPipeEndNo(endNo);
    }

    @Override
    public List<IWaterPipe> getPipes() {
        return topology.getPipes();
    }

    @Override
    public List<IWaterPoint> getPoints() {
        return topology.getPoints();
    }

    @Override
    public IWaterPoint getPointByNo(String no) {
        return topology.getPointByNo(no);
    }

    @Override
    public List<String> getNonExistPoints() {
        return topology.getNonExistPoints();
    }

    @Override
    public void travelingForward(WaterPipeline pipeline, IWaterPipelineAction action) {
        topology.travelingForward(pipeline, action);
    }

    @Override
    public void travelingBackward(WaterPipeline pipeline, IWaterPipelineAction action) {
        topology.travelingBackward(pipeline, action);
    }

    @Override
    public double getMinLon() {
        return topology.getMinLon();
    }

    @Override
    public double getMinLat() {
        return topology.getMinLat();
    }

    @Override
    public double getMaxLon() {
        return topology.getMaxLon();
    }

    /**
     * Delegates like the other bounds getters.
     */
    public double getMaxLat() {
        return topology.getMaxLat();
    }

    @Override
    public TopologyType getType() {
        return topology.getType();
    }
}
