package com.vortex.tool.waterpipe;

/**
 * 管网节点（管点或管线）
 */
public interface IWaterNode {
}
