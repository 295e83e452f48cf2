/*
 * Grows pipelines upstream, starting from points that no flow leaves. Each step looks at the pipes
 * whose flow enters the current pipeline's start point and adds one parent pipeline per pipe,
 * running from the upstream point to the current point. Parent and child are linked both ways, so
 * children point downstream. Growth along a branch stops at a pipe flagged as visited more than
 * once, which is stored for loop detection; points referenced by pipes but missing from the index
 * are recorded as non-existent.
 */
package org.valdanix.tool.waterpipe;

import com.vortex.tool.waterpipe.IWaterNode;
import com.vortex.tool.waterpipe.IWaterPipe;
import com.vortex.tool.waterpipe.IWaterPoint;
import com.vortex.tool.waterpipe.MarkedWaterPipe;
import com.vortex.tool.waterpipe.MarkedWaterPoint;
import com.vortex.tool.waterpipe.PipeDirection;
import com.vortex.tool.waterpipe.TopologyType;
import com.vortex.tool.waterpipe.WaterPipeline;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 逆向拓补关系，用法见AbstractWaterPipelineTopology
 *
 */
public class BackwardWaterPipelineTopology extends AbstractWaterPipelineTopology {
    private static final Logger log = LoggerFactory.getLogger(BackwardWaterPipelineTopology.class);

    public BackwardWaterPipelineTopology(List<IWaterPoint> points, List<IWaterPipe> pipes) {
        super(points, pipes);
    }

    public BackwardWaterPipelineTopology(List<IWaterNode> nodes) {
        super(nodes);
    }

    @Override
    protected WaterPipeline createFirstPipeline(MarkedWaterPoint searchPoint) {
        // 创建首根拓补管线，按拓补逆向生长
        WaterPipeline pipeline = new WaterPipeline();
        pipeline.setStartPoint(searchPoint);
        return pipeline;
    }

    @Override
    protected void buildStartSearchPoints() {
        // find start search points
        pointLoop:
        for (Map.Entry<String, MarkedWaterPoint> entry : pointsMap.entrySet()) {
            String no = entry.getKey();
            List<MarkedWaterPipe> pipes = startNoPipesMap.get(no);
            if (pipes != null) {
                for (MarkedWaterPipe pipe : pipes) {
                    if (pipe.getDirection() == PipeDirection.FORWARD) {// 正向管线则failed this
                        continue pointLoop;
                    }
                }
            }
            pipes = endNoPipesMap.get(no);
            if (pipes != null) {
                for (MarkedWaterPipe pipe : pipes) {
                    if (pipe.getDirection() == PipeDirection.BACK) {// 逆向管线则failed this
                        continue pointLoop;
                    }
                }
            }
            startSearchPoints.add(entry.getValue());
        }
    }

    @Override
    protected void buildPipeline(WaterPipeline pipeline) {
        // Marking a pipe as visited more than once is what ends growth around a loop: the pipeline
        // is parked in circleMaybeSet instead of being grown again.
        if (pipeline.getPipe() != null && pipeline.getPipe().isMarkedMulti()) {
            // pipe visited more than once, may produce circle
            circleMaybeSet.add(pipeline);
        } else {
            buildParents(pipeline);
        }
    }

    /**
     * build parents of pipeline
     *
     * @param pipeline
     */
    private void buildParents(WaterPipeline pipeline) {
        // BACK pipes starting here carry flow in from their end point, and FORWARD pipes ending
        // here carry flow in from their start point; both kinds feed this point.
        MarkedWaterPoint startPoint = pipeline.getStartPoint();
        if (startPoint == null) {
            return;
        }
        // start from this point
        List<MarkedWaterPipe> startPipes = startNoPipesMap.get(startPoint.getNo());
        if (startPipes != null) {
            buildParentsFromPipe(pipeline, startPoint, startPipes, PipeDirection.BACK);
        }
        // forward from this point
        List<MarkedWaterPipe> endPipes = endNoPipesMap.get(startPoint.getNo());
        if (endPipes != null) {
            buildParentsFromPipe(pipeline, startPoint, endPipes, PipeDirection.FORWARD);
        }
    }

    private void buildParentsFromPipe(WaterPipeline pipeline, IWaterPoint startPoint, List<MarkedWaterPipe> pipes, PipeDirection direction) {
        for (MarkedWaterPipe pipe : pipes) {
            if (pipe.getDirection() == direction) {// 逆向管线
                WaterPipeline parent = null;
                // An already visited pipe reuses the pipeline indexed under this point's number
                // whose end point is this same object and whose pipe is this pipe, instead of
                // creating a new one.
                if (pipe.isMarked()) {// 已访问过的管线
                    List<WaterPipeline> pipelines = endNoMap.get(startPoint.getNo());
                    // The loop keeps the last matching pipeline.
                    for (WaterPipeline pl : pipelines) {
                        if (pl.getEndPoint() == pipeline.getStartPoint() && pl.getPipe() == pipe) {
                            parent = pl;
                        }
                    }
                    // add pipe
                    parent.setPipe(pipe);
                    // add end point
                    parent.setEndPoint(pipeline.getStartPoint());
                } else {// new create
                    // create new parent
                    parent = new WaterPipeline();
                    String pNo = null;
                    // The upstream point is the far end of the pipe: the end for a BACK pipe
                    // starting here, the start for a FORWARD pipe ending here.
                    if (direction == PipeDirection.BACK) {
                        pNo = pipe.getEndNo();
                    } else if (direction == PipeDirection.FORWARD) {
                        pNo = pipe.getStartNo();
                    }
                    if (pNo == null) {
                        continue;
                    }
                    MarkedWaterPoint pt = pointsMap.get(pNo);
                    // The pipe is skipped, so no pipeline is built through it.
                    if (pt == null) {// 引用了不存在的节点
                        nonExistPointNos.add(pNo);// add to not exist nodes
                        continue;
                    }
                    parent.setStartPoint(pt);
                    // add pipe
                    parent.setPipe(pipe);
                    // add end point
                    parent.setEndPoint(pipeline.getStartPoint());

                    // add to map
                    addPipelineToMap(parent);
                }
                // Links run both ways before growth continues from the parent's start point.
                if (parent == null) {
                    continue;
                }
                // add parent of pipeline
                pipeline.addParent(parent);

                // add children of parent
                parent.addChild(pipeline);

                // build pipeline
                buildPipeline(parent);
            }
        }
    }

    @Override
    public TopologyType getType() {
        // Identifies this topology as the backward kind.
        return TopologyType.BACK;
    }

}
