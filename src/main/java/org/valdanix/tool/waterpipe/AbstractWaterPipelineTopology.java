/*
 * Builds a directed graph of WaterPipeline links over water points and pipes, and answers queries
 * on it afterwards. The constructors wrap each point and pipe in a marked wrapper, index points by
 * number, and index pipes by start and end number. build() asks the subclass for start points and
 * grows one pipeline from each through the subclass's buildPipeline. It then collects the unmarked
 * points and pipes as isolated, and records the endpoint numbers of isolated pipes that match no
 * point. Loops are only worked out on request by getCircles, from the pipelines the subclass
 * placed in circleMaybeSet.
 */
package org.valdanix.tool.waterpipe;

import com.vortex.tool.waterpipe.IWaterNode;
import com.vortex.tool.waterpipe.IWaterPipe;
import com.vortex.tool.waterpipe.IWaterPipelineAction;
import com.vortex.tool.waterpipe.IWaterPipelineTopology;
import com.vortex.tool.waterpipe.IWaterPoint;
import com.vortex.tool.waterpipe.MarkedWaterPipe;
import com.vortex.tool.waterpipe.MarkedWaterPoint;
import com.vortex.tool.waterpipe.WaterPipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.valdanix.tool.waterpipe.utils.ListUtil;

/**
 * 抽象水管线拓补关系
 *
 */
public abstract class AbstractWaterPipelineTopology implements IWaterPipelineTopology {
    private static final Logger log = LoggerFactory.getLogger(AbstractWaterPipelineTopology.class);

    /**
     * 起始查找节点
     */
    protected List<MarkedWaterPoint> startSearchPoints = new LinkedList<>();
    /**
     * 全部节点
     */
    protected List<IWaterPoint> points = new ArrayList<>();
    /**
     * 带访问标记的全部节点
     */
    protected List<MarkedWaterPoint> markedPoints = new ArrayList<>();
    /**
     * 全部管线
     */
    protected List<IWaterPipe> pipes = new ArrayList<>();
    /**
     * 带访问标记的全部管线
     */
    protected List<MarkedWaterPipe> markedPipes = new ArrayList<>();
    /**
     * 全部拓补管线
     */
    protected List<WaterPipeline> waterPipelines;
    /**
     * 顶点编号为key存放拓补Map，编号为首点的
     */
    protected Map<String, List<WaterPipeline>> startNoMap = new HashMap<>();
    /**
     * 顶点编号为key存放拓补Map，编号为末点的
     */
    protected Map<String, List<WaterPipeline>> endNoMap = new HashMap<>();
    /**
     * point编号为key的Map
     */
    protected Map<String, MarkedWaterPoint> pointsMap = new HashMap<>();
    /**
     * 顶点编号为key的map，可以看做是索引
     */
    protected Map<String, List<MarkedWaterPipe>> startNoPipesMap = new HashMap<>();
    /**
     * 顶点编号为key的map，末点的编号，可以看做是索引
     */
    protected Map<String, List<MarkedWaterPipe>> endNoPipesMap = new HashMap<>();
    /**
     * 重复节点
     */
    protected Set<MarkedWaterPoint> repeatNoPoints = new HashSet<>();
    /**
     * 可能构成环路的拓扑
     */
    protected Set<WaterPipeline> circleMaybeSet = new HashSet<>();
    /**
     * 孤立的节点(含管道)
     */
    protected List<IWaterNode> isolateNodes = new ArrayList<>();
    /**
     * 不存在的点编号
     */
    protected Set<String> nonExistPointNos = new HashSet<>();
    /**
     * 范围
     */
    private double minLon = 360.0;
    /**
     * Minimums start above and maximums below any degree value, so the first coordinate replaces
     * both; if no point has coordinates, min stays 360 and max stays -360, so min greater than max
     * means an empty extent.
     */
    private double minLat = 360.0;
    private double maxLon = -360.0;
    private double maxLat = -360.0;

    /**
     * Keeps the given lists themselves as the points and pipes fields rather than copies, then
     * fills the wrappers and indexes in list order; a null latitude or longitude only skips that
     * axis of the bounds.
     */
    public AbstractWaterPipelineTopology(List<IWaterPoint> points, List<IWaterPipe> pipes) {
        this.points = points;
        this.pipes = pipes;

        for (IWaterPoint p : this.points) {
            // bound count
            if (p.getLat() != null) {
                // Example: latitudes 30.5 then 29.9 give minLat 360 -> 30.5 -> 29.9 and maxLat
                // -360 -> 30.5 -> 30.5.
                minLat = minLat < p.getLat() ? minLat : p.getLat();
                maxLat = maxLat < p.getLat() ? p.getLat() : maxLat;
            }
            if (p.getLon() != null) {
                minLon = minLon < p.getLon() ? minLon : p.getLon();
                maxLon = maxLon < p.getLon() ? p.getLon() : maxLon;
            }

            MarkedWaterPoint mp = new MarkedWaterPoint(p);
            markedPoints.add(mp);
            // add to map
            addPointsToMap(mp);
        }

        for (IWaterPipe pipe : this.pipes) {
            MarkedWaterPipe markedWaterPipe = new MarkedWaterPipe(pipe);
            markedPipes.add(markedWaterPipe);
            // add to map
            addPipeToMap(markedWaterPipe);
        }

    }

    /**
     * Sorts a mixed node list by runtime type, feeding points and pipes into the same lists,
     * wrappers and indexes as the other constructor; a node that is neither a point nor a pipe is
     * ignored.
     */
    public AbstractWaterPipelineTopology(List<IWaterNode> nodes) {
        for (IWaterNode node : nodes) {
            if (node instanceof IWaterPoint) {
                IWaterPoint p = (IWaterPoint) node;
                // bound count
                if (p.getLat() != null) {
                    minLat = minLat < p.getLat() ? minLat : p.getLat();
                    maxLat = maxLat < p.getLat() ? p.getLat() : maxLat;
                }
                if (p.getLon() != null) {
                    minLon = minLon < p.getLon() ? minLon : p.getLon();
                    maxLon = maxLon < p.getLon() ? p.getLon() : maxLon;
                }

                MarkedWaterPoint mp = new MarkedWaterPoint(p);
                points.add(p);
                markedPoints.add(mp);

                // add to map
                addPointsToMap(mp);

            } else if (node instanceof IWaterPipe) {
                MarkedWaterPipe pipe = new MarkedWaterPipe((IWaterPipe) node);
                pipes.add((IWaterPipe) node);
                markedPipes.add(pipe);
                // add to map
                addPipeToMap(pipe);
            }

        }
    }

    /**
     * The first point with a number owns that key in pointsMap; any later point with the same
     * number is not stored there, so lookups by number never return it, and both are recorded in
     * repeatNoPoints. Example: three points numbered A leave the first in the map and all three in
     * the set.
     */
    private void addPointsToMap(MarkedWaterPoint p) {
        MarkedWaterPoint pt = pointsMap.get(p.getNo());
        if (pt == null) {
            pointsMap.put(p.getNo(), p);
        } else {
            repeatNoPoints.add(pt);
            repeatNoPoints.add(p);
        }
    }

    /**
     * Each pipe is listed once under its start number and once under its end number, whatever its
     * direction, so a subclass can find every pipe touching a point from either end.
     */
    private void addPipeToMap(MarkedWaterPipe pipe) {
        // 起点编号
        List<MarkedWaterPipe> startPipes = startNoPipesMap.get(pipe.getStartNo());
        if (startPipes == null) {
            startPipes = new ArrayList<>();
            startNoPipesMap.put(pipe.getStartNo(), startPipes);
        }
        startPipes.add(pipe);

        // 终点编号
        List<MarkedWaterPipe> endPipes = endNoPipesMap.get(pipe.getEndNo());
        if (endPipes == null) {
            endPipes = new ArrayList<>();
            endNoPipesMap.put(pipe.getEndNo(), endPipes);
        }
        endPipes.add(pipe);
    }

    /**
     * 将拓补使用map做索引
     *
     * @param pipeline
     */
    protected void addPipelineToMap(WaterPipeline pipeline) {
        // A side whose point is null is skipped, so a pipeline with only a start point is
        // reachable only through startNoMap; a list is created on first use for each number.
        if (pipeline.getStartPoint() != null) {
            String startNo = pipeline.getStartPoint().getNo();
            List<WaterPipeline> pipelines = startNoMap.get(startNo);
            if (pipelines == null) {
                pipelines = new ArrayList<>();
            }
            pipelines.add(pipeline);
            startNoMap.put(startNo, pipelines);
        }
        if (pipeline.getEndPoint() != null) {
            String endNo = pipeline.getEndPoint().getNo();
            List<WaterPipeline> pipelines = endNoMap.get(endNo);
            if (pipelines == null) {
                pipelines = new ArrayList<>();
            }
            pipelines.add(pipeline);
            endNoMap.put(endNo, pipelines);
        }
    }

    @Override
    public void build() {
        // Until build has run, waterPipelines is null and getPipelines returns null.
        waterPipelines = new ArrayList<>();

        // find start search points
        buildStartSearchPoints();

        // Each root is indexed before it is grown, so lookups the subclass makes in startNoMap and
        // endNoMap during growth can already see it; the isolation check after the loop reads the
        // marks left by growth, and the non-existent-point check reads the isolation result, so
        // the two must run in this order.
        for (MarkedWaterPoint searchPoint : startSearchPoints) {
            // 创建首根拓补管线
            WaterPipeline pipeline = createFirstPipeline(searchPoint);
            // add to map
            addPipelineToMap(pipeline);
            buildPipeline(pipeline);
            waterPipelines.add(pipeline);
        }

        // check isolate nodes
        checkIsolateNodes();

        // check non exist nodes by no
        checkNoExistPoints();

    }

    /**
     * 创建首根拓朴管线
     *
     * @param searchPoint
     */
    protected abstract WaterPipeline createFirstPipeline(MarkedWaterPoint searchPoint);

    /**
     * check isolate nodes
     */
    private void checkIsolateNodes() {
        // Isolated means isMarked() is still false after growth; the original point and pipe
        // objects are collected, points first and pipes after.
        List<IWaterPoint> isolatePoints = markedPoints.stream().filter(point ->
                !point.isMarked()).map(point ->
                point.get()
        ).collect(Collectors.toList());

        List<IWaterPipe> isolatePipes = markedPipes.stream().filter(pipe ->
                !pipe.isMarked()).map(pipe ->
                pipe.get()
        ).collect(Collectors.toList());
        isolateNodes.addAll(isolatePoints);
        isolateNodes.addAll(isolatePipes);
    }

    /**
     * check not exist nodes which are not find out
     */
    private void checkNoExistPoints() {
        // Only isolated pipes are checked; a start or end number with no entry in pointsMap is
        // recorded, and the Set keeps each number once.
        for (IWaterNode node : isolateNodes) {
            if (node instanceof IWaterPipe) {
                String startNo = ((IWaterPipe) node).getStartNo();
                String endNo = ((IWaterPipe) node).getEndNo();
                if (pointsMap.get(startNo) == null) {
                    nonExistPointNos.add(startNo);
                }
                if (pointsMap.get(endNo) == null) {
                    nonExistPointNos.add(endNo);
                }
            }
        }
    }

    /**
     * Must fill startSearchPoints; each entry becomes the root of one pipeline in build().
     */
    protected abstract void buildStartSearchPoints();

    /**
     * 构建拓扑关系
     *
     * @param pipeline
     */
    protected abstract void buildPipeline(WaterPipeline pipeline);

    @Override
    public List<WaterPipeline> getPipelines() {
        return waterPipelines;
    }

    @Override
    public List<List<String>> getCircles() {
        // Recomputed on every call from circleMaybeSet; returns an empty list when no pipeline was
        // marked as a possible loop.
        List<List<String>> circleLines = new ArrayList<>();
        for (WaterPipeline pipeline : circleMaybeSet) {
            findCircle(pipeline, circleLines);
        }
        circleLines = removeDuplicate(circleLines);
        return circleLines;
    }

    @Override
    public List<IWaterNode> getIsolateNodes() {
        return isolateNodes;
    }

    @Override
    public List<IWaterPoint> getIsolatePoints() {
        return isolateNodes.stream().filter(node ->
                node instanceof IWaterPoint).map(node ->
                (IWaterPoint) node).collect(Collectors.toCollection(ArrayList::new)
        );
    }

    @Override
    public List<IWaterPipe> getIsolatePipes() {
        return isolateNodes.stream().filter(node ->
                node instanceof IWaterPipe).map(node ->
                (IWaterPipe) node).collect(Collectors.toCollection(ArrayList::new)
        );
    }

    /**
     * find circle start from the pipeline
     *
     * @param pipeline
     * @param circleLines
     */
    private void findCircle(WaterPipeline pipeline, List<List<String>> circleLines) {
        // Seeds the path with the suspect pipeline's start and end numbers, then walks each child
        // with its own copies of the path so that branches do not share state.
        List<String> nodeNos = new ArrayList<>();
        nodeNos.add(pipeline.getStartPoint().getNo());
        nodeNos.add(pipeline.getEndPoint().getNo());

        // pass children
        List<WaterPipeline> children = pipeline.getChildren();
        for (WaterPipeline cp : children) {
            doFindCircle(cp, new HashSet<>(nodeNos), new ArrayList<>(nodeNos), circleLines);
        }
    }

    /**
     * find circle start from the pipeline
     *
     * @param pipeline    起始拓扑管线
     * @param nodeNoSet   不可重复的编号
     * @param nodeNos     节点编号列表
     * @param circleLines 环线
     */
    private void doFindCircle(WaterPipeline pipeline, Set<String> nodeNoSet, List<String> nodeNos, List<List<String>> circleLines) {
        // A root pipeline has no pipe, so the walk stops there without recording anything.
        if (pipeline.getPipe() == null) {// root node
            return;
        }
        String endNo = pipeline.getEndPoint().getNo();
        if (nodeNoSet.contains(endNo)) {
            // The loop keeps the last index whose number matches. Example: with path [A, B, C],
            // reaching A again gives index 0 and circle [A, B, C], while reaching B gives [B, C].
            int index = 0;
            for (int i = 0; i < nodeNos.size(); i++) {
                if (nodeNos.get(i).equals(endNo)) {
                    index = i;
                }
            }
            // The sublist is copied so the recorded circle does not depend on the path list it was
            // cut from.
            circleLines.add(new ArrayList(nodeNos.subList(index, nodeNos.size())));
            return;
        }
        nodeNoSet.add(endNo);
        nodeNos.add(endNo);

        List<WaterPipeline> children = pipeline.getChildren();
        for (WaterPipeline cp : children) {
            // Fresh copies per child keep sibling branches from seeing each other's numbers; a
            // branch ends only on a repeated number or on a pipeline without children.
            doFindCircle(cp, new HashSet<>(nodeNos), new ArrayList<>(nodeNos), circleLines);
        }
    }

    /**
     * 清重
     *
     * @param circleLines
     * @return
     */
    private List<List<String>> removeDuplicate(List<List<String>> circleLines) {
        // Keeps the first occurrence of each circle, as judged by ListUtil.isCircleIn against
        // those already kept, and preserves the original order.
        List<List<String>> removedCircleLines = new ArrayList<>(circleLines.size());
        for (List<String> line : circleLines) {
            if (!ListUtil.isCircleIn(line, removedCircleLines)) {
                removedCircleLines.add(line);
            }
        }
        return removedCircleLines;
    }

    @Override
    public List<WaterPipeline> getByPipeStartNo(String startNo) {
        // Returns null when no pipeline starts at that number.
        return startNoMap.get(startNo);
    }

    @Override
    public List<WaterPipeline> getByPipeEndNo(String endNo) {
        return endNoMap.get(endNo);
    }

    @Override
    public List<IWaterPipe> getPipes() {
        return pipes;
    }

    @Override
    public List<IWaterPoint> getPoints() {
        return points;
    }

    @Override
    public IWaterPoint getPointByNo(String no) {
        return pointsMap.get(no);
    }

    @Override
    public List<String> getNonExistPoints() {
        // Returns a new list built from the set, in no fixed order.
        return new ArrayList<>(nonExistPointNos);
    }

    @Override
    public void travelingForward(WaterPipeline pipeline, IWaterPipelineAction action) {
        // The action's return value decides descent: false prunes that subtree. A pipeline
        // reachable along several paths is visited once per path, and descent stops only at a
        // false result or a pipeline without children.
        if (pipeline == null) {
            return;
        }
        boolean result = action.doAction(pipeline);
        if (result) {
            List<WaterPipeline> children = pipeline.getChildren();
            for (WaterPipeline pl : children) {
                travelingForward(pl, action);
            }
        }
    }

    @Override
    public void travelingBackward(WaterPipeline pipeline, IWaterPipelineAction action) {
        // Mirrors travelingForward but follows parents, so a false result from the action stops
        // the walk upstream of that pipeline.
        if (pipeline == null) {
            return;
        }
        boolean result = action.doAction(pipeline);
        if (result) {
            List<WaterPipeline> parents = pipeline.getParents();
            for (WaterPipeline pl : parents) {
                travelingBackward(pl, action);
            }
        }
    }

    @Override
    public double getMinLon() {
        return minLon;
    }

    @Override
    public double getMinLat() {
        return minLat;
    }

    @Override
    public double getMaxLon() {
        return maxLon;
    }

    public double getMaxLat() {
        return maxLat;
    }
}
