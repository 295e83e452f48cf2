/*
 * A longitude and latitude pair; either getter may return null.
 */
package com.vortex.tool.waterpipe.geo;

/**
 * 经纬度点，经度或纬度可以为空
 */
public interface IGpsPoint {
    Double getLon();

    Double getLat();
}
