/*
 * Flags a pipeline whose pipe's elevation rises along its marked direction: FORWARD errs when
 * start is below end, BACK when end is below start.
 */
package org.valdanix.tool.waterpipe.validator;

import com.vortex.tool.waterpipe.MarkedWaterPipe;
import com.vortex.tool.waterpipe.PipeDirection;
import com.vortex.tool.waterpipe.WaterPipeline;
import com.vortex.tool.waterpipe.validator.PipelineError;

/**
 * 描述：倒坡
 */
public class InverseSlopePipelineErrorValidator extends AbstractPipelineErrorValidator<WaterPipeline>{

	@Override
	public PipelineError validate(WaterPipeline pipeline) {
		MarkedWaterPipe pipe = pipeline.getPipe();
		if(pipe==null) {
			return null;
		}
		// Equal elevations pass in both directions, and any other direction value is never
		// flagged.
		if(pipe.getDirection() == PipeDirection.FORWARD) {
			if(pipe.getStartElev()<pipe.getEndElev()) {
				return createError(pipeline);
			}
			
		}else if(pipe.getDirection() == PipeDirection.BACK) {
			if(pipe.getEndElev()<pipe.getStartElev()) {
				return createError(pipeline);
			}
		}
		return null;
	}

	@Override
	public int getType() {
		return 1;
	}
	
}
