/*
 * FORWARD means flow from the start point to the end point; BACK reverses it.
 */
package com.vortex.tool.waterpipe;

/**
 * 管线走向
 */
public enum PipeDirection {
    FORWARD,
    BACK
}
