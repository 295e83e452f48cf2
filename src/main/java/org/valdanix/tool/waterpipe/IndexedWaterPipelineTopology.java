/*
 * Wraps an existing topology and adds a spatial index over its points, so that they can be
 * searched by rectangle, circle or polygon. The index is built once in the constructor, and each
 * search method forwards to it.
 */
package org.valdanix.tool.waterpipe;

import com.vortex.tool.waterpipe.IWaterPipelineTopology;
import com.vortex.tool.waterpipe.IWaterPoint;
import com.vortex.tool.waterpipe.geo.IGpsPoint;

import java.util.List;

import org.valdanix.tool.waterpipe.geo.GeoIndex;

/**
 * 在原有管网拓扑图上添加了空间索引
 */
public class IndexedWaterPipelineTopology extends DelegateWaterPipelineTopology{
    private GeoIndex geoIndex;

    public IndexedWaterPipelineTopology(IWaterPipelineTopology topology) {
        super(topology);
        buildIndex();
    }

    private void buildIndex() {
        // The bounds come from the wrapped topology, and GeoIndex widens them by 0.01 degrees so
        // that points on the edge still fall inside.
        geoIndex = new GeoIndex(getMinLon(), getMinLat(), getMaxLon(), getMaxLat());
        for (IWaterPoint p : getPoints()) {
            geoIndex.addPoint(p);
        }
    }

    /**
     * 查询矩形范围内的gps点
     * @param point1 矩形的一个角，经纬度都有值
     * @param point2 矩形的一个角，经纬度都有值
     * @return gps点集合
     */
    public List<IGpsPoint> searchRectangle(IGpsPoint point1, IGpsPoint point2) {
        return geoIndex.searchRectangle(point1, point2);
    }

    /**
     * 搜素圆形内的gps点
     * @param point 圆形的中心点
     * @param radius 圆形的半径
     * @return gps点集合
     */
    public List<IGpsPoint> searchCircle(IGpsPoint point, double radius) {
        return geoIndex.searchCircle(point, radius);
    }

    /**
     * 搜素多边形内的gps点
     * @param points 多边形的边界点集合
     * @return gps点集合
     */
    public List<IGpsPoint> searchPolygon(List<IGpsPoint> points) {
        return geoIndex.searchPolygon(points);
    }
}
