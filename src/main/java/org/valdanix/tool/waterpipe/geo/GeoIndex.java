/*
 * Indexes GPS points spatially: a root Grid covering a padded bounding box stores the points, and
 * rectangle queries go straight to it. Circle and polygon queries first get the shape's bounding
 * rectangle from GeoUtil, query the grid with it, and then filter the candidates exactly. build
 * works out the box from the points themselves before adding them, while the constructor needs the
 * caller to supply it.
 */
package org.valdanix.tool.waterpipe.geo;

import com.vortex.tool.waterpipe.geo.IGpsPoint;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.valdanix.tool.waterpipe.utils.GeoUtil;

/**
 * 地理空间索引
 */
public class GeoIndex {
    private static final Logger log = LoggerFactory.getLogger(GeoIndex.class);
    private Grid grid;
    private double startLon;  //最小经度
    private double startLat;
    private double endLon;
    private double endLat;

    /**
     * 生成索引
     * @param points gps点集合
     * @param <T> gps点实现类
     * @return 索引
     */
    public static <T extends IGpsPoint> GeoIndex build(List<T> points) {
        // Minimums start at 360 and maximums at -360 so that the first real coordinate replaces
        // them. Latitude and longitude are tracked separately, so a point with only one of them
        // still widens that axis. With no usable coordinates, the bounds stay at these starting
        // values.
        double minLon = 360, minLat = 360, maxLon = -360, maxLat = -360;
        for (IGpsPoint p : points) {
            if (p.getLat() != null){
                minLat = minLat < p.getLat() ? minLat : p.getLat();
                maxLat = maxLat < p.getLat() ? p.getLat() : maxLat;
            }

            if (p.getLon() != null) {
                minLon = minLon < p.getLon() ? minLon : p.getLon();
                maxLon = maxLon < p.getLon() ? p.getLon() : maxLon;
            }
        }

        GeoIndex geoIndex = new GeoIndex(minLon, minLat, maxLon, maxLat);
        for (IGpsPoint p : points) {
            geoIndex.addPoint(p);
        }

        return geoIndex;
    }

    public GeoIndex(double startLon, double startLat, double endLon, double endLat) {
        // Each side is widened by 0.01 degrees, so a minimum longitude of 120.50 becomes 120.49,
        // and the result is then clamped to the Grid limits.
        this.startLon = startLon - 0.01;
        this.startLat = startLat - 0.01;
        this.endLon = endLon + 0.01;
        this.endLat = endLat + 0.01;

        this.startLon = this.startLon < -Grid.maxLon ? -Grid.maxLon : this.startLon;
        this.startLat = this.startLat < -Grid.maxLat ? -Grid.maxLat : this.startLat;
        this.endLon = this.endLon > Grid.maxLon ? Grid.maxLon : this.endLon;
        this.endLat = this.endLat > Grid.maxLat ? Grid.maxLat : this.endLat;
        // The root grid is layer 0.
        grid = new Grid(0, this.startLon, this.startLat, this.endLon, this.endLat);
    }

    public void addPoint(IGpsPoint point) {
        grid.addPoint(point);
    }

    /**
     * 查询矩形内的点,{@link Grid#searchRectangle}
     */
    public List<IGpsPoint> searchRectangle(IGpsPoint point1, IGpsPoint point2) {
        return grid.searchRectangle(point1, point2);
    }

    /**
     * 查询圆形内的点 <br/>
     * 1. 根据圆形的中心点和半径计算圆形的外接矩形<br/>
     * 2. 调用{@link #searchRectangle(IGpsPoint, IGpsPoint)} 获取矩形内的点集合<br/>
     * 3. 过滤集合，获取圆形内的点 <br/>
     * @param point 圆形的中心点
     * @param radius 圆形的半径
     * @return gps点的集合
     */
    public List<IGpsPoint> searchCircle(IGpsPoint point, double radius) {
        GeoUtil.Rectangle rectangle = GeoUtil.calCircleOuterRectangle(point, radius);
        System.out.println("minLon:" + rectangle.getStartPoint().getLon() + ",minLat:" + rectangle.getStartPoint().getLat() + ",maxLon:" + rectangle.getEndPoint().getLon() + ",maxLat:" + rectangle.getEndPoint().getLat());
        log.info("minLon:{},minLat:{},maxLon:{},maxLat:{}",
                rectangle.getStartPoint().getLon(), rectangle.getStartPoint().getLat(),
                rectangle.getEndPoint().getLon(), rectangle.getEndPoint().getLat());

        List<IGpsPoint> points = searchRectangle(rectangle.getStartPoint(), rectangle.getEndPoint());

        // The test is written as not greater than, so a point exactly at the radius is kept.
        return points.stream().filter(p -> !(GeoUtil.calDistance(p, point) > radius)).collect(Collectors.toList());
    }

    /**
     * 查询多边形内的点
     * @param points 多边形的各个点
     * @return gps点集合
     */
    public List<IGpsPoint> searchPolygon(List<IGpsPoint> points) {
        GeoUtil.Rectangle rectangle = GeoUtil.calPolygonOuterRectangle(points);

        List<IGpsPoint> searchPoints = searchRectangle(rectangle.getStartPoint(), rectangle.getEndPoint());
        // The rectangle query narrows the candidates, and isInPolygon decides which of them are
        // inside the polygon.
        return searchPoints.stream().filter(p -> GeoUtil.isInPolygon(p, points)).collect(Collectors.toList());
    }
}
