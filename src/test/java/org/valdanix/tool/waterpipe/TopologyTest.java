/*
 * Builds forward and backward topologies from small networks and checks roots, parent and child
 * links, lookups by pipe end, loops, isolated and unknown items, bounds and walks. Its static
 * helpers create points, pipes and readable link strings, and the other tests reuse them. A link
 * prints as start>end, with one side empty on a root.
 */
package org.valdanix.tool.waterpipe;

import com.vortex.tool.waterpipe.IWaterNode;
import com.vortex.tool.waterpipe.IWaterPipe;
import com.vortex.tool.waterpipe.IWaterPoint;
import com.vortex.tool.waterpipe.PipeDirection;
import com.vortex.tool.waterpipe.WaterPipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.valdanix.tool.waterpipe.example.WaterPipeExample.Pipe;
import org.valdanix.tool.waterpipe.example.WaterPipeExample.Point;
import org.valdanix.tool.waterpipe.utils.ListUtil;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TopologyTest {

    /**
     * Point i gets lon 10.0 + i*0.001 and lat 50.0 + i*0.001, so with five points E sits at
     * 10.004, 50.004, which the bound checks rely on.
     */
    static List<IWaterPoint> points(String... nos) {
        List<IWaterPoint> points = new ArrayList<>();
        for (int i = 0; i < nos.length; i++) {
            points.add(new Point(nos[i], 10.0 + i * 0.001, 50.0 + i * 0.001));
        }
        return points;
    }

    static IWaterPipe pipe(String startNo, String endNo, PipeDirection direction) {
        // Every helper pipe falls from 10.0 to 9.0 with diameter 300, so the pipes in a test
        // differ only in their ends and direction.
        return new Pipe(startNo, endNo, direction, 10.0, 9.0, 300.0);
    }

    /**
     * "start>end" of each pipeline, sorted; a root has only one side
     */
    static List<String> links(List<WaterPipeline> pipelines) {
        // Roots lack one of their points, which is printed as an empty side; sorting makes the
        // result independent of link order.
        return pipelines.stream().map(p -> (p.getStartPoint() == null ? "" : p.getStartPoint().getNo()) + ">"
                + (p.getEndPoint() == null ? "" : p.getEndPoint().getNo())).sorted().collect(Collectors.toList());
    }

    /**
     * A→C, B→C (a BACK pipe drawn from C to B), C→D, C→E
     */
    private static List<IWaterPipe> branchPipes() {
        // C>B is BACK, so water flows from B to C, which makes A and B both sources feeding C.
        return asList(pipe("A", "C", PipeDirection.FORWARD), pipe("C", "B", PipeDirection.BACK),
                pipe("C", "D", PipeDirection.FORWARD), pipe("C", "E", PipeDirection.FORWARD));
    }

    @Test
    public void forwardTopologyGrowsFromSourcesAlongTheFlow() {
        ForwardWaterPipelineTopology topology = new ForwardWaterPipelineTopology(points("A", "B", "C", "D", "E"), branchPipes());
        topology.build();

        // Forward roots carry only an end point, one at each source.
        assertEquals(asList(">A", ">B"), links(topology.getPipelines()));
        // The root over B is found through its end number because a root has no start.
        WaterPipeline fromB = topology.getByPipeEndNo("B").get(0);
        assertEquals(asList("B>C"), links(fromB.getChildren()));
        // C is reached from A and from B: both reach the same two pipelines after it
        assertEquals(asList("C>D", "C>E"), links(fromB.getChildren().get(0).getChildren()));
        // Looking up by start C gives the same two pipelines that are reached from A and from B.
        assertEquals(asList("C>D", "C>E"), links(topology.getByPipeStartNo("C")));
        // That shared pipeline lists both incoming pipes as parents.
        assertEquals(asList("A>C", "B>C"), links(topology.getByPipeStartNo("C").get(0).getParents()));
        assertEquals("D", topology.getPointByNo("D").getNo());
        // An unknown number gives null rather than throwing.
        assertNull(topology.getPointByNo("Z"));
        // Bounds come from the point coordinates: the minimum longitude is A's 10.0 and the
        // maximum latitude is E's 50.004.
        assertEquals(10.0, topology.getMinLon(), 0);
        assertEquals(50.004, topology.getMaxLat(), 0);

        List<IWaterNode> nodes = new ArrayList<>(points("A", "B", "C", "D", "E"));
        nodes.addAll(branchPipes());
        // The single-list constructor takes points and pipes mixed together as IWaterNode and
        // gives the same roots and all four pipes.
        ForwardWaterPipelineTopology fromNodes = new ForwardWaterPipelineTopology(nodes);
        fromNodes.build();
        assertEquals(asList(">A", ">B"), links(fromNodes.getPipelines()));
        assertEquals(4, fromNodes.getPipes().size());
    }

    @Test
    public void backwardTopologyGrowsUpstreamFromSinks() {
        BackwardWaterPipelineTopology topology = new BackwardWaterPipelineTopology(points("A", "B", "C", "D", "E"), branchPipes());
        topology.build();

        // Backward roots sit at the sinks D and E and carry only a start point.
        assertEquals(asList("D>", "E>"), links(topology.getPipelines()));
        WaterPipeline toE = topology.getByPipeStartNo("E").get(0);
        // Upstream links run through the parents: E's root has C>E above it, and C>E has A>C and
        // B>C above it.
        assertEquals(asList("C>E"), links(toE.getParents()));
        assertEquals(asList("A>C", "B>C"), links(toE.getParents().get(0).getParents()));
        // Children are filled in too: B>C leads on to both pipes that leave C.
        assertEquals(asList("C>D", "C>E"), links(topology.getByPipeStartNo("B").get(0).getChildren()));
        // Every point and pipe is reached from some sink, so nothing is isolated.
        assertTrue(topology.getIsolateNodes().isEmpty());
    }

    @Test
    public void eachLoopIsListedOnce() {
        // S enters the loop B→C→D→B at B and E enters it at C; Z drains it
        List<IWaterPipe> pipes = asList(pipe("S", "B", PipeDirection.FORWARD), pipe("B", "C", PipeDirection.FORWARD),
                pipe("C", "D", PipeDirection.FORWARD), pipe("D", "B", PipeDirection.FORWARD),
                pipe("E", "C", PipeDirection.FORWARD), pipe("D", "Z", PipeDirection.FORWARD));
        List<IWaterPoint> points = points("S", "B", "C", "D", "E", "Z");
        // The same lists feed both directions, and each must report the loop B, C, D exactly once,
        // in any rotation.
        AbstractWaterPipelineTopology[] topologies = {new ForwardWaterPipelineTopology(points, pipes),
                new BackwardWaterPipelineTopology(points, pipes)};
        for (AbstractWaterPipelineTopology topology : topologies) {
            topology.build();
            List<List<String>> circles = topology.getCircles();
            // The message names the topology type and its loops, so a failure shows which
            // direction broke.
            assertEquals(topology.getType() + " " + circles, 1, circles.size());
            assertTrue(ListUtil.isCircleEqual(asList("B", "C", "D"), circles.get(0)));
        }
    }

    @Test
    public void unreachedNodesAreIsolatedAndUnknownNumbersReported() {
        // X and Y form a loop with no source; Q, M and N are numbers no point has
        List<IWaterPipe> pipes = asList(pipe("A", "B", PipeDirection.FORWARD), pipe("A", "Q", PipeDirection.FORWARD),
                pipe("X", "Y", PipeDirection.FORWARD), pipe("Y", "X", PipeDirection.FORWARD),
                pipe("M", "N", PipeDirection.FORWARD));
        ForwardWaterPipelineTopology topology = new ForwardWaterPipelineTopology(points("A", "B", "X", "Y"), pipes);
        topology.build();

        // No source reaches X or Y, because their loop has no inflow, so both points are isolated.
        assertEquals(asList("X", "Y"), topology.getIsolatePoints().stream().map(IWaterPoint::getNo).sorted().collect(Collectors.toList()));
        // The isolated pipes come back in input order: A>Q with its unknown end, the X and Y loop,
        // and M>N. A>B is reached and is not in the list.
        assertEquals(asList(pipes.get(1), pipes.get(2), pipes.get(3), pipes.get(4)), topology.getIsolatePipes());
        // Six nodes: the two isolated points plus the four isolated pipes.
        assertEquals(6, topology.getIsolateNodes().size());
        List<String> missing = topology.getNonExistPoints();
        // Sorted in place because the returned order is not asserted, which requires the returned
        // list to be mutable.
        missing.sort(null);
        assertEquals(asList("M", "N", "Q"), missing);
    }

    @Test
    public void walksFollowTheLinksUntilTheActionSaysStop() {
        ForwardWaterPipelineTopology topology = new ForwardWaterPipelineTopology(points("A", "B", "C", "D", "E"), branchPipes());
        topology.build();
        WaterPipeline fromA = topology.getByPipeEndNo("A").get(0);

        List<WaterPipeline> seen = new ArrayList<>();
        // add returns true, so the walk never stops early.
        topology.travelingForward(fromA, p -> seen.add(p));
        assertEquals(asList(">A", "A>C", "C>D", "C>E"), links(seen));

        seen.clear();
        // Returns false at A>C, whose end is C, so C>D and C>E after it are not visited.
        topology.travelingForward(fromA, p -> seen.add(p) && !p.getEndPoint().getNo().equals("C"));
        assertEquals(asList(">A", "A>C"), links(seen));

        seen.clear();
        // Walking back from C>E climbs the parents to both roots, and each pipeline appears once.
        topology.travelingBackward(topology.getByPipeEndNo("E").get(0), p -> seen.add(p));
        assertEquals(asList(">A", ">B", "A>C", "B>C", "C>E"), links(seen));
    }
}
