/*
 * Runs registered pipeline error validators over a topology and collects the errors they report.
 * Registration allows one validator per type, and defaultManager adds three standard ones. valid
 * walks the graph from each pipeline the topology returns, following children for a FORWARD
 * topology and parents for a BACK one. Two sets shared across the whole walk stop any pipeline
 * object from being visited twice and any start, end and validator combination from being
 * validated twice.
 */
package org.valdanix.tool.waterpipe;

import com.vortex.tool.waterpipe.IWaterPipelineTopology;
import com.vortex.tool.waterpipe.TopologyType;
import com.vortex.tool.waterpipe.WaterPipeline;
import com.vortex.tool.waterpipe.exception.DuplicateException;
import com.vortex.tool.waterpipe.validator.IPipelineErrorValidator;
import com.vortex.tool.waterpipe.validator.PipelineError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.valdanix.tool.waterpipe.validator.DownFlowPipelineErrorValidator;
import org.valdanix.tool.waterpipe.validator.InverseSlopePipelineErrorValidator;
import org.valdanix.tool.waterpipe.validator.LargeInSmallPipelineErrorValidator;

/**
 * 管线错误检查管理器
 */
public class PipelineErrorValidatorManager {
    private static final Logger log = LoggerFactory.getLogger(PipelineErrorValidatorManager.class);

    private IWaterPipelineTopology topology;
    /**
     * Holds at most one validator for each getType value, kept in registration order, which is
     * also the order they run in.
     */
    private List<IPipelineErrorValidator> validators = new ArrayList<IPipelineErrorValidator>();

    public PipelineErrorValidatorManager(IWaterPipelineTopology topology) {
        this.topology = topology;
    }

    /**
     * 返回默认的管线错误检查管理器，默认的错误检查器有{@link DownFlowPipelineErrorValidator}
     *  {@link InverseSlopePipelineErrorValidator},{@link LargeInSmallPipelineErrorValidator}
     * @param topology 拓扑图
     * @return 错误检查管理器
     */
    public static PipelineErrorValidatorManager defaultManager(IWaterPipelineTopology topology) {
        PipelineErrorValidatorManager manager = new PipelineErrorValidatorManager(topology);
        // A DuplicateException is ignored, so the manager is returned with whichever validators
        // were registered before it.
        try {
            manager.register(new DownFlowPipelineErrorValidator()); //倒流检查
            manager.register(new InverseSlopePipelineErrorValidator());         //反坡检查
            manager.register(new LargeInSmallPipelineErrorValidator());     //大管接小管检查
        } catch (DuplicateException e) {
        }

        return manager;
    }

    /**
     * 注册管线检查器
     * @param customValidator 自定义检查器
     * @throws DuplicateException 已经注册了相同类型的管线检查器
     */
    public void register(IPipelineErrorValidator customValidator) throws DuplicateException {
        for (IPipelineErrorValidator v : validators) {
            // Registration is rejected when any existing validator reports the same getType, and
            // the list is left unchanged.
            if (v.getType() == customValidator.getType()) {
                throw new DuplicateException(String.format("已经存在类型相同的验证器 类型:%d", v.getType()));
            }
        }

        validators.add(customValidator);
    }

    /**
     * 检查拓扑图中的所有管线，返回错误数组
     * @param errorTypes 返回的错误类型
     * @return 管线错误集合
     */
    public List<PipelineError> valid(int errorTypes) {
        // Both sets last for one call to valid, so a pipeline reachable from several entries of
        // getPipelines is checked only once.
        Set<String> validSet = new HashSet<>();
        Set<WaterPipeline> validPipeLineSet = new HashSet<>();
        List<PipelineError> errors = new ArrayList<>();
        for (WaterPipeline pipeline : topology.getPipelines()) {
            traveling(pipeline, errors, errorTypes, validSet, validPipeLineSet);
        }

        return errors;
    }

    /**
     * 遍历拓扑图中的每一条管线
     * @param pipeline 当前遍历的管线
     * @param errors 管线错误集合
     * @param errorTypes 错误类型
     * @param validSet 已经验证过
     * @param validPipeLineSet 已经遍历过
     */
    private void traveling(WaterPipeline pipeline, List<PipelineError> errors, int errorTypes, Set<String> validSet, Set<WaterPipeline> validPipeLineSet) {
        if (validPipeLineSet.contains(pipeline)) {
            return;
        }

        for (IPipelineErrorValidator validator : validators) {
            if (validator.isInType(errorTypes)) {
                // The key holds the start number, end number and validator type, such as P1$P2$4,
                // so separate pipeline objects joining the same two points are validated once per
                // validator.
                String key = generateKey(pipeline, validator);
                if (validSet.contains(key)) {   //已经验证过了
                    continue;
                }

                try {
                    PipelineError error = validator.validate(pipeline);
                    if (error != null) {
                        errors.add(error);
                    }
                } catch (Exception e) {   //捕捉异常
                    log.error("{} 验证起发生异常:{}", validator.getClass().getCanonicalName(), e);
                }

                // The key is recorded even when the validator threw, so a failing check is not
                // retried for the same points.
                validSet.add(key);
            }
        }

        validPipeLineSet.add(pipeline); //添加已遍历过的

        // For any other topology type, only the pipelines returned by getPipelines are checked.
        if (this.topology.getType() == TopologyType.FORWARD) {
            //遍历子节点
            for (WaterPipeline child : pipeline.getChildren()) {
                traveling(child, errors, errorTypes, validSet, validPipeLineSet);
            }
        } else if (this.topology.getType() == TopologyType.BACK) {
            //遍历父节点
            for (WaterPipeline parent : pipeline.getParents()) {
                traveling(parent, errors, errorTypes, validSet, validPipeLineSet);
            }
        }
    }

    private String generateKey(WaterPipeline pipeline, IPipelineErrorValidator validator) {
        String startNo = null;
        String endNo = null;
        // A missing point puts the text null into the key, for example null$P2$4.
        if (pipeline.getStartPoint() != null) {
            startNo = pipeline.getStartPoint().getNo();
        }

        if (pipeline.getEndPoint() != null) {
            endNo = pipeline.getEndPoint().getNo();
        }
        return String.format("%s$%s$%d", startNo, endNo, validator.getType());
    }
}
