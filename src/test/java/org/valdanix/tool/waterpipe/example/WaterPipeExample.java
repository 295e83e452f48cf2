/*
 * Shows a caller using the library. It supplies its own point and pipe classes, builds a forward
 * topology, and prints the roots, loops, isolated nodes and unknown point numbers. It then runs
 * validator types 1, 2 and 4 and searches for points within 200 m of a location. Lombok generates
 * the getters that implement the interfaces and the all-argument constructors the data relies on.
 */
package org.valdanix.tool.waterpipe.example;

import com.vortex.tool.waterpipe.IWaterPipe;
import com.vortex.tool.waterpipe.IWaterPoint;
import com.vortex.tool.waterpipe.PipeDirection;
import com.vortex.tool.waterpipe.WaterPipeline;
import com.vortex.tool.waterpipe.geo.IGpsPoint;
import com.vortex.tool.waterpipe.validator.PipelineError;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.valdanix.tool.waterpipe.ForwardWaterPipelineTopology;
import org.valdanix.tool.waterpipe.IndexedWaterPipelineTopology;
import org.valdanix.tool.waterpipe.PipelineErrorValidatorManager;
import org.valdanix.tool.waterpipe.geo.Grid;

/**
 * 示例：调用方提供自己的管点和管线类，构建正向拓扑图，查找环路、孤立节点、错误，并做空间查询
 */
public class WaterPipeExample {

    /**
     * 调用方的管点
     */
    @Data
    @AllArgsConstructor
    public static class Point implements IWaterPoint {
        /**
         * The field names produce getNo, getLon and getLat, which implement IWaterPoint.
         */
        private String no;
        private Double lon;
        private Double lat;
    }

    /**
     * 调用方的管线
     */
    @Data
    @AllArgsConstructor
    public static class Pipe implements IWaterPipe {
        /**
         * Field order fixes the constructor arguments: start, end, direction, start elevation, end
         * elevation, diameter.
         */
        private String startNo;
        private String endNo;
        private PipeDirection direction;
        private Double startElev;
        private Double endElev;
        private Double diameter;
    }

    public static void main(String[] args) {
        // F lies far from the others and is on no pipe.
        List<IWaterPoint> points = Arrays.asList(
                new Point("A", 120.000, 30.000),
                new Point("B", 120.001, 30.000),
                new Point("C", 120.002, 30.001),
                new Point("D", 120.001, 30.002),
                new Point("E", 120.003, 30.001),
                new Point("F", 120.050, 30.050));
        // B, C and D form a loop. E to C is BACK, so flow runs from C to E. X and Y match no
        // point. C to D and D to B rise, and the diameter drops from 600 to 500 at B.
        List<IWaterPipe> pipes = Arrays.asList(
                new Pipe("A", "B", PipeDirection.FORWARD, 10.0, 9.5, 600.0),
                new Pipe("B", "C", PipeDirection.FORWARD, 9.5, 9.0, 500.0),
                new Pipe("C", "D", PipeDirection.FORWARD, 9.0, 9.2, 500.0),
                new Pipe("D", "B", PipeDirection.FORWARD, 9.2, 9.5, 500.0),
                new Pipe("E", "C", PipeDirection.BACK, 8.5, 9.0, 300.0),
                new Pipe("X", "Y", PipeDirection.FORWARD, 5.0, 4.0, 200.0));

        ForwardWaterPipelineTopology topology = new ForwardWaterPipelineTopology(points, pipes);
        topology.build();

        for (WaterPipeline root : topology.getPipelines()) {
            // A forward root carries only its end point, so only its children are passed to
            // describe.
            System.out.println("root pipeline at " + root.getEndPoint().getNo() + ", children: "
                    + root.getChildren().stream().map(WaterPipeExample::describe).collect(Collectors.toList()));
        }
        System.out.println("circles: " + topology.getCircles());
        System.out.println("isolate nodes: " + topology.getIsolateNodes());
        System.out.println("non exist points: " + topology.getNonExistPoints());

        // Mask 7 enables types 1, 2 and 4.
        List<PipelineError> errors = PipelineErrorValidatorManager.defaultManager(topology).valid(7);
        for (PipelineError error : errors) {
            Object data = error.getErrorData();
            // Error data is either a single pipeline or a list of them.
            String where = data instanceof WaterPipeline ? describe((WaterPipeline) data)
                    : ((List<WaterPipeline>) data).stream().map(WaterPipeExample::describe).collect(Collectors.toList()).toString();
            System.out.println("error type " + error.getType() + ": " + where);
        }

        IndexedWaterPipelineTopology indexed = new IndexedWaterPipelineTopology(topology);
        // The radius is in metres around a plain coordinate point; the cast below assumes every
        // hit is one of the caller's points.
        List<IGpsPoint> found = indexed.searchCircle(new Grid.SimpleGpsPoint(120.001, 30.001), 200);
        System.out.println("points within 200 m of (120.001, 30.001): "
                + found.stream().map(p -> ((IWaterPoint) p).getNo()).collect(Collectors.toList()));
    }

    private static String describe(WaterPipeline pipeline) {
        // Needs both points set; a forward root has no start point, so only non-root pipelines may
        // be passed here.
        return pipeline.getStartPoint().getNo() + "->" + pipeline.getEndPoint().getNo();
    }
}
