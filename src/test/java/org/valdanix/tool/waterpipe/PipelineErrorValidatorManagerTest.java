/*
 * Runs the default validator manager over a small network in which each pipe carries a known
 * fault, and checks which errors a type mask selects. It also checks that a repeated validator
 * type is refused and which cases the inverse slope check skips. Errors are turned into sorted
 * "type:[start>end, ...]" strings, so their order does not matter.
 */
package org.valdanix.tool.waterpipe;

import com.vortex.tool.waterpipe.IWaterPipe;
import com.vortex.tool.waterpipe.IWaterPipelineTopology;
import com.vortex.tool.waterpipe.MarkedWaterPipe;
import com.vortex.tool.waterpipe.PipeDirection;
import com.vortex.tool.waterpipe.WaterPipeline;
import com.vortex.tool.waterpipe.exception.DuplicateException;
import com.vortex.tool.waterpipe.validator.PipelineError;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.valdanix.tool.waterpipe.example.WaterPipeExample.Pipe;
import org.valdanix.tool.waterpipe.validator.DownFlowPipelineErrorValidator;
import org.valdanix.tool.waterpipe.validator.InverseSlopePipelineErrorValidator;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.valdanix.tool.waterpipe.TopologyTest.links;
import static org.valdanix.tool.waterpipe.TopologyTest.points;

public class PipelineErrorValidatorManagerTest {

    /**
     * P1→P2 climbs (inverse slope, 500 mm into 300 mm after it, two pipes leave P2: down flow);
     * P3→P5 is a BACK pipe that climbs; P2→P4 has no diameter; P4→P6 has no elevations.
     */
    private static final List<IWaterPipe> PIPES = asList(
            new Pipe("P1", "P2", PipeDirection.FORWARD, 9.0, 10.0, 500.0),
            new Pipe("P2", "P3", PipeDirection.FORWARD, 10.0, 9.0, 300.0),
            new Pipe("P2", "P4", PipeDirection.FORWARD, 10.0, 9.0, null),
            new Pipe("P5", "P3", PipeDirection.BACK, 8.0, 7.0, 300.0),
            new Pipe("P4", "P6", PipeDirection.FORWARD, null, null, 100.0));

    /**
     * Builds the topology on each call because the tests pass fresh, unbuilt ones. Error data is
     * either one pipeline or a list, so both shapes become a list before formatting.
     */
    private static List<String> errors(IWaterPipelineTopology topology, int errorTypes) {
        topology.build();
        List<PipelineError> errors = PipelineErrorValidatorManager.defaultManager(topology).valid(errorTypes);
        return errors.stream().map(e -> e.getType() + ":" + links(e.getErrorData() instanceof WaterPipeline
                ? singletonList((WaterPipeline) e.getErrorData()) : (List<WaterPipeline>) e.getErrorData()))
                .sorted().collect(Collectors.toList());
    }

    @Test
    public void errorsAreReportedByTypeMask() {
        // Mask 7 selects types 1, 2 and 4. Type 1 covers P1>P2, which rises from 9.0 to 10.0, and
        // the BACK pipe, which flows from P3 at 7.0 up to P5 at 8.0. Type 2 covers the 500 into
        // 300 pair, and type 4 covers the split at P2.
        assertEquals(asList("1:[P1>P2]", "1:[P3>P5]", "2:[P1>P2, P2>P3]", "4:[P1>P2]"),
                errors(new ForwardWaterPipelineTopology(points("P1", "P2", "P3", "P4", "P5", "P6"), PIPES), 7));
        // Mask 1 keeps only the slope errors.
        assertEquals(asList("1:[P1>P2]", "1:[P3>P5]"),
                errors(new ForwardWaterPipelineTopology(points("P1", "P2", "P3", "P4", "P5", "P6"), PIPES), 1));
        // Mask 6 is 2 | 4, so type 1 drops out.
        assertEquals(asList("2:[P1>P2, P2>P3]", "4:[P1>P2]"),
                errors(new ForwardWaterPipelineTopology(points("P1", "P2", "P3", "P4", "P5", "P6"), PIPES), 6));
        // a backward topology is walked upstream through the parents
        assertEquals(asList("1:[P1>P2]", "1:[P3>P5]"),
                errors(new BackwardWaterPipelineTopology(points("P1", "P2", "P3", "P4", "P5", "P6"), PIPES), 1));
    }

    @Test(expected = DuplicateException.class)
    public void aSecondValidatorOfOneTypeIsRefused() throws DuplicateException {
        // The default manager already holds a down flow validator, so registering another one of
        // that type throws, even on an unbuilt topology.
        PipelineErrorValidatorManager.defaultManager(new ForwardWaterPipelineTopology(points(), PIPES))
                .register(new DownFlowPipelineErrorValidator());
    }

    @Test
    public void inverseSlopeChecksNeitherRootsNorPipesWithoutDirection() {
        InverseSlopePipelineErrorValidator validator = new InverseSlopePipelineErrorValidator();
        // A fresh pipeline has no pipe, like a root, and yields no error.
        assertNull(validator.validate(new WaterPipeline()));
        WaterPipeline pipeline = new WaterPipeline();
        // A null direction yields no error, even though the elevation rises from 1.0 to 9.0.
        pipeline.setPipe(new MarkedWaterPipe(new Pipe("A", "B", null, 1.0, 9.0, 300.0)));
        assertNull(validator.validate(pipeline));
    }
}
