/*
 * Reports the first parent whose pipe diameter exceeds this pipeline's own, with the pair [parent,
 * pipeline] as error data; returns null when none does.
 */
package org.valdanix.tool.waterpipe.validator;

import com.vortex.tool.waterpipe.WaterPipeline;
import com.vortex.tool.waterpipe.validator.PipelineError;

import java.util.Arrays;
import java.util.List;

/**
 * 描述：大管套小管
 */
public class LargeInSmallPipelineErrorValidator extends AbstractPipelineErrorValidator<List<WaterPipeline>>{
	@Override
	public PipelineError validate(WaterPipeline pipeline) {
		if(pipeline.getParents() == null) {
			return null;
		}
		for(WaterPipeline parent:pipeline.getParents()) {
			// Parents or pipelines lacking a pipe or a diameter are skipped instead of compared.
			if(parent.getPipe()!=null && pipeline.getPipe()!=null && parent.getPipe().getDiameter() != null
					&& pipeline.getPipe().getDiameter() != null) {
				
				if(parent.getPipe().getDiameter()>pipeline.getPipe().getDiameter()) {
					return createError(Arrays.asList(parent,pipeline));
				}
			}
		}
		return null;
	}
	@Override
	public int getType() {
		return 2;
	}
	
	
}
