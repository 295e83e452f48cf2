/*
 * Flags a pipeline with more than one child, returning the pipeline itself as the error data;
 * otherwise validate returns null.
 */
package org.valdanix.tool.waterpipe.validator;

import com.vortex.tool.waterpipe.WaterPipeline;
import com.vortex.tool.waterpipe.validator.PipelineError;

/**
 * 描述：倒流
 */
public class DownFlowPipelineErrorValidator extends AbstractPipelineErrorValidator<WaterPipeline>{
	
	@Override
	public PipelineError validate(WaterPipeline pipeline) {
		if(pipeline.getChildren()!=null && pipeline.getChildren().size()>1) {
			return createError(pipeline);
		}
		return null;
	}
	@Override
	public int getType() {
		return 4;
	}
	
}
