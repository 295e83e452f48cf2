/*
 * The kind of topology a getType call reports: forward or backward.
 */
package com.vortex.tool.waterpipe;

/**
 * 拓扑图类型
 */
public enum TopologyType {
    FORWARD,
    BACK
}
