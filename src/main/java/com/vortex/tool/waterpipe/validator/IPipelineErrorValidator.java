package com.vortex.tool.waterpipe.validator;

import com.vortex.tool.waterpipe.WaterPipeline;

/**
 * 管线错误检查器
 */
public interface IPipelineErrorValidator {
    /**
     * @return 管线错误，没有错误时返回null
     */
    PipelineError validate(WaterPipeline pipeline);

    /**
     * 错误类型，按位取值：1、2、4……
     */
    int getType();

    /**
     * @param errorTypes 错误类型的按位组合，如 7 表示 1、2、4 三种类型
     * @return 本检查器的类型在其中时返回true
     */
    default boolean isInType(int errorTypes) {
        // Types must be single bits: a type of 3 would also match a mask of 2.
        return (errorTypes & getType()) != 0;
    }
}
