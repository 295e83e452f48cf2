/*
 * Builds a downstream pipe network as a tree of WaterPipeline nodes, starting from points that no
 * pipe flows into. buildStartSearchPoints picks those points, createFirstPipeline wraps each one
 * in a pipeline that has only an end point, and buildPipeline then grows children depth-first. It
 * does this through buildChildren and buildChildrenFromPipe, which call buildPipeline again for
 * each new child. A pipe marked as multi-branch stops the descent and is collected in
 * circleMaybeSet, and a marked pipe reuses a pipeline already in startNoMap, so one pipeline can
 * gain several parents.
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
 * 正向拓扑图<br/>
 *      <br/>
 *      A---------------C<br/>
 *      <br/>
 *      B---------------C<br/>
 *      <br/>
 *      C---------------D<br/>
 *      A,B为开始点，A-C-D为一条管线，B-C-D为一条管线<br/>
 *      C点为多分管段<br/>
 */
public class ForwardWaterPipelineTopology extends AbstractWaterPipelineTopology{
    /**
     * Not used yet; kept for logging within this topology.
     */
    private static final Logger log = LoggerFactory.getLogger(ForwardWaterPipelineTopology.class);

    public ForwardWaterPipelineTopology(List<IWaterPoint> points, List<IWaterPipe> pipes) {
        super(points, pipes);
    }

    public ForwardWaterPipelineTopology(List<IWaterNode> nodes) {
        super(nodes);
    }

    @Override
    protected WaterPipeline createFirstPipeline(MarkedWaterPoint searchPoint) {
        // Only the end point is set: the search point is treated as where flow has arrived, so
        // buildChildren looks up pipes leaving it while getPipe stays null.
        WaterPipeline pipeline = new WaterPipeline();
        pipeline.setEndPoint(searchPoint);
        return pipeline;
    }

    @Override
    protected void buildStartSearchPoints() {
        // A point is a start only if no pipe carries flow into it. For pipe A to C marked FORWARD,
        // C has a FORWARD pipe in endNoPipesMap and is skipped, while A passes both checks; a BACK
        // pipe from X to Y flows from Y into X, so X is skipped.
        pointLoop:
        for (Map.Entry<String, MarkedWaterPoint> entry : pointsMap.entrySet()) { //遍历所有的点
            String no = entry.getKey();
            List<MarkedWaterPipe> pipes = startNoPipesMap.get(no); //以该点为起点的管线
            if (pipes != null) {
                for (MarkedWaterPipe pipe : pipes) {
                    if (pipe.getDirection() == PipeDirection.BACK) {    //起点的管线走向为反向，则该点不应该出现在查询起点中
                        continue pointLoop;
                    }
                }
            }

            pipes = endNoPipesMap.get(no); //以该点为终点的管线
            if (pipes != null) {
                for (MarkedWaterPipe pipe : pipes) {
                    if (pipe.getDirection() == PipeDirection.FORWARD) {  //结束点的走向为正向，则该店不应该出现在查询起点中
                        continue pointLoop;
                    }
                }
            }

            // A point with no pipes at all passes both checks and is also added as a start.
            startSearchPoints.add(entry.getValue());
        }
    }

    @Override
    protected void buildPipeline(WaterPipeline pipeline) {
        // The first pipeline from createFirstPipeline has no pipe and always descends; a
        // multi-branch pipe ends this branch here instead of growing children from its end point.
        if (pipeline.getPipe() != null
                && pipeline.getPipe().isMarkedMulti()) { //该管段为多分管线的最后一段管线，故将其加入待定位的多分管线集合中
            circleMaybeSet.add(pipeline);
            return;
        }

        buildChildren(pipeline);
    }

    /**
     * 生成子管线
     * @param pipeline 父管线
     */
    private void buildChildren(WaterPipeline pipeline) {
        MarkedWaterPoint endPoint = pipeline.getEndPoint();
        if (endPoint == null) { //没有管点
            return;
        }

        // Flow leaves the end point along FORWARD pipes that start there and BACK pipes that end
        // there; buildChildrenFromPipe keeps only the pipes with the given direction from each
        // list.
        List<MarkedWaterPipe> startPipes = startNoPipesMap.get(endPoint.getNo());    //查找起点是该管点的管线
        if (startPipes != null) {
            buildChildrenFromPipe(pipeline, endPoint, startPipes, PipeDirection.FORWARD);
        }

        List<MarkedWaterPipe> endPipes = endNoPipesMap.get(endPoint.getNo());    //查找终点是该管点的管线
        if (endPipes != null) {
            buildChildrenFromPipe(pipeline, endPoint, endPipes, PipeDirection.BACK);
        }
    }

    /**
     * 从管线集合中生成子节点
     * @param pipeline 父管线
     * @param endPoint 父管线的终点
     * @param pipes 管线集合
     * @param direction 需要匹配的管线走向
     */
    private void buildChildrenFromPipe(WaterPipeline pipeline, IWaterPoint endPoint, List<MarkedWaterPipe> pipes, PipeDirection direction) {
        for (MarkedWaterPipe pipe : pipes) {
            if (pipe.getDirection() == direction) {
                WaterPipeline child = null;
                // A marked pipe already has a pipeline in startNoMap; the one whose start point is
                // this parent's end point and whose pipe is this pipe, compared by reference, is
                // reused. If none matches, child stays null and setPipe throws.
                if (pipe.isMarked()) {  //经过标记
                    List<WaterPipeline> pipelines = startNoMap.get(endPoint.getNo());
                    for (WaterPipeline pl : pipelines) {
                        if (pl.getStartPoint() == pipeline.getEndPoint() && pl.getPipe() == pipe) {
                            child = pl;
                        }
                    }

                    child.setPipe(pipe);
                    child.setStartPoint(pipeline.getEndPoint());
                } else {      //没经过标记
                    child = new WaterPipeline();
                    String pNo = null;
                    // The child's end point is the far end in flow direction: the pipe's end for
                    // FORWARD and its start for BACK. For example, a BACK pipe from P1 to P2
                    // reached at P2 gives a child running from P2 to P1.
                    if (direction == PipeDirection.BACK) {
                        pNo = pipe.getStartNo();
                    } else if (direction == PipeDirection.FORWARD) {
                        pNo = pipe.getEndNo();
                    }

                    if (pNo == null) {  //管点编号不存在
                        continue;
                    }

                    // A number with no matching point is recorded in nonExistPointNos, and no
                    // child is made for that pipe.
                    MarkedWaterPoint pt = pointsMap.get(pNo);
                    if (pt == null) {   //管点不存在
                        nonExistPointNos.add(pNo);
                        continue;
                    }

                    child.setEndPoint(pt);
                    child.setPipe(pipe);
                    child.setStartPoint(pipeline.getEndPoint());

                    addPipelineToMap(child);
                }

                if (child == null) {
                    continue;
                }

                // Links go both ways, so a reused child can collect parents from several paths,
                // like C in the A-C and B-C diagram above.
                pipeline.addChild(child);
                child.addParent(pipeline);

                buildPipeline(child);
            }
        }
    }

    /**
     * 返回正向拓扑图类型
     * @see TopologyType#FORWARD
     */
    @Override
    public TopologyType getType() {
        return TopologyType.FORWARD;
    }
}
