/*
 * Base for pipeline validators: createError wraps offending data in a PipelineError tagged with
 * the subclass's getType, for use in validate.
 */
package org.valdanix.tool.waterpipe.validator;

import com.vortex.tool.waterpipe.validator.IPipelineErrorValidator;
import com.vortex.tool.waterpipe.validator.PipelineError;

/**
 * 描述：error 数据定义
 */
public abstract class AbstractPipelineErrorValidator<T> implements IPipelineErrorValidator {
	
	protected PipelineError<T> createError(T t){
		PipelineError<T> error =  new PipelineError<>(getType());
		error.setErrorData(t);
		return error;
	}
}
