package com.vortex.tool.waterpipe.validator;

import lombok.Data;

/**
 * 管线错误
 *
 * @param <T> 错误数据类型
 */
@Data
public class PipelineError<T> {
    /**
     * 错误类型
     */
    private final int type;
    /**
     * 错误数据
     */
    private T errorData;
}
