/*
 * Stores GPS points in a lazily built quadtree over a longitude/latitude box and answers rectangle
 * queries against it. A point enters through addPoint, which walks down by comparing against each
 * node's center, creating child nodes on demand, until it reaches a node whose spans are both
 * within minDistance, where it is appended to that node's list. Only such end nodes hold data.
 * searchRectangle normalizes the two corners and recursively visits only children whose box
 * overlaps the query, filtering the stored points at the end nodes.
 */
package org.valdanix.tool.waterpipe.geo;

import com.vortex.tool.waterpipe.geo.IGpsPoint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 四叉树网格
 */
@Data
public class Grid {

    private static final Logger log = LoggerFactory.getLogger(Grid.class);

    /**
     * 最小长度为1公里
     */
    public static final double minDistance = 0.01;

    public static final double maxLon = 180.0;

    public static final double maxLat = 90.0;

    /**
     * The longitude choice sets 0x0001 and the latitude choice sets 0x0010, so OR-ing the two
     * always yields exactly one of these four constants, which then select a quadrant in the
     * switch statements.
     */
    private static final short firstMask = 0x0000;
    private static final short secondMask = 0x0001;
    private static final short thirdMask = 0x0010;
    private static final short fourthMask = 0x0011;

    /**
     * 网格所属分层
     */
    private int layer;
    /**
     * 起始经度
     */
    private double startLon;
    /**
     * 起始纬度
     */
    private double startLat;
    /**
     * 结束经度
     */
    private double endLon;
    /**
     * 结束纬度
     */
    private double endLat;

    /**
     * 中心点经度
     */
    private double centerLon;
    /**
     * 中心点纬度
     */
    private double centerLat;

    /**
     * 象限一（位于左下角）
     */
    private Grid first = null;
    /**
     * 象限二(位于右下角)
     */
    private Grid second = null;
    /**
     * 象限三（位于左上角）
     */
    private Grid third = null;
    /**
     * 象限四（位于右上角）
     */
    private Grid fourth = null;

    /**
     * 经纬度数据存储空间
     */
    List<IGpsPoint> data;


    public Grid(int layer, double startLon, double startLat, double endLon, double endLat) {
        this.layer = layer;
        this.startLon = startLon;
        this.startLat = startLat;
        this.endLon = endLon;
        this.endLat = endLat;
        // Centers are rounded to 7 decimals; Locale.ROOT keeps the decimal point a '.', which
        // Double.parseDouble requires. Example: 116.0 and 117.0 give 116.5.
        centerLon = Double.parseDouble(String.format(Locale.ROOT, "%.7f", (startLon + endLon) / 2));
        centerLat = Double.parseDouble(String.format(Locale.ROOT, "%.7f", (startLat + endLat) / 2));
    }

    /**
     * 是否是最底层的网格
     *
     * @return 底层网格返回true,否则false
     */
    public boolean isEnd() {
        // A node counts as an end node only when both spans are at most minDistance; a node with
        // just one small span keeps splitting along the other axis.
        return lonDistance() <= minDistance && latDistance() <= minDistance;
    }

    /**
     * 横坐标轴距离,其中的距离取值不能大于180度
     */
    private double lonDistance() {
        double distance = Math.abs(startLon - endLon);
        // Spans of 180 or more are reduced by 180 until below it, so a -180..180 box gives 360 →
        // 180 → 0, which the split logic then treats as a longitude span too small to split.
        while (distance >= 180) {
            distance -= 180;
        }
        return distance;
    }

    /**
     * 纵坐标轴距离
     */
    private double latDistance() {
        return Math.abs(startLat - endLat);
    }

    /**
     * 根据经度信息找到对应的网格
     * lon<centerLon  lat<centerLat   first
     * lon>=centerLon lat<centerLat   second
     * lon<centerLon  lat>=centerLat  third
     * lon>=centerLon lat>=centerLat  fourth
     */
    private Grid findGrid(IGpsPoint point) {
        // Points on the center line go to the higher side, matching the >= rows in the table
        // above.
        short lonMask = point.getLon() < centerLon ? firstMask : secondMask;
        short latMask = point.getLat() < centerLat ? firstMask : thirdMask;
        // Masking with 0xff leaves the value unchanged because all four constants fit in one byte.
        short mask = (short) ((lonMask | latMask) & 0xff);
        return getOrCreateGrid(mask);
    }

    /**
     * 根据数据找到对应的网格，如果没创建，则就创建
     *
     * @param mask 象限标识
     * @return 象限网格
     */
    private Grid getOrCreateGrid(short mask) {
        // Split checks use strict <, while isEnd uses <=; a span of exactly minDistance can still
        // be halved here.
        boolean lonSplit = !(lonDistance() < minDistance);
        boolean latSplit = !(latDistance() < minDistance);
        // 如果两个方向都不能再劈分
        if (!lonSplit && !latSplit) {
            return null;
        }
        int newLayer = layer + 1;
        // When one axis cannot be split, only two children are built, and the mask is folded onto
        // first/third or first/second.
        if (!lonSplit) {
            return createNonLonSplitGrid(mask, newLayer);
        } else if (!latSplit) {
            return createNonLatSplitGrid(mask, newLayer);
        } else {
            // Each child is created once and reused, so repeated points in the same quadrant share
            // the node.
            switch (mask) {
                case firstMask:
                    // 左下角
                    if (first == null) {
                        first = new Grid(newLayer, startLon, startLat, centerLon, centerLat);
                    }
                    return first;
                case secondMask:
                    // 右下角
                    if (second == null) {
                        second = new Grid(newLayer, centerLon, startLat, endLon, centerLat);
                    }
                    return second;
                case thirdMask:
                    // 左上角
                    if (third == null) {
                        third = new Grid(newLayer, startLon, centerLat, centerLon, endLat);
                    }
                    return third;
                case fourthMask:
                    // 右上角
                    if (fourth == null) {
                        fourth = new Grid(newLayer, centerLon, centerLat, endLon, endLat);
                    }
                    return fourth;
                default:
                    return null;
            }
        }
    }

    /**
     * 创建不能横向劈分的网格
     *
     * @param mask     象限标识
     * @param newLayer 分层
     * @return 对应象限网格
     */
    private Grid createNonLonSplitGrid(short mask, int newLayer) {
        switch (mask) {
            case firstMask:
            case secondMask:
                if (first == null) {
                    // The child keeps the full longitude range and takes the lower half of
                    // latitude; third takes the upper half, so second and fourth stay null here.
                    first = new Grid(newLayer, startLon, startLat, endLon, centerLat);
                    return first;
                }
                return first;
            case thirdMask:
            case fourthMask:
                if (third == null) {
                    third = new Grid(newLayer, startLon, centerLat, endLon, endLat);
                    return third;
                }
                return third;
        }
        return null;
    }

    /**
     * 创建不能纵向劈分的网格
     *
     * @param mask     象限标识
     * @param newLayer 分层
     * @return 对应象限网格
     */
    private Grid createNonLatSplitGrid(short mask, int newLayer) {
        switch (mask) {
            case firstMask:
            case thirdMask:
                if (first == null) {
                    // The child keeps the full latitude range and takes the left half of
                    // longitude; second takes the right half, leaving third and fourth null.
                    first = new Grid(newLayer, startLon, startLat, centerLon, endLat);
                }
                return first;
            case secondMask:
            case fourthMask:
                if (second == null) {
                    second = new Grid(newLayer, centerLon, startLat, endLon, endLat);
                }
                return second;
        }
        return null;
    }

    /**
     * 加入数据
     *
     * @param point 经纬度点，经纬度为空时忽略
     */
    public void addPoint(IGpsPoint point) {
        // Points with a missing coordinate are dropped without notice.
        if (point.getLon() == null || point.getLat() == null) {
            return;
        }
        // 当前已经是最底层网格
        if (isEnd()) {
            // The list is allocated on the first point, so an end node with no points keeps data
            // null, which doSearchRectangle checks. Duplicate points are all kept.
            if (data == null) {
                data = new LinkedList<>();
            }
            data.add(point);
            return;
        }
        // Points outside this node's box are not rejected; they are routed by the center
        // comparison alone, so a longitude beyond endLon lands on the right side.
        Grid grid = findGrid(point);
        if (grid != null) {
            grid.addPoint(point);
        }
    }

    /**
     * 查询经纬度矩形范围内的经纬度数据
     *
     * @param point1 矩形点1
     * @param point2 矩形点2
     * @return 范围内数据
     */
    public List<IGpsPoint> searchRectangle(IGpsPoint point1, IGpsPoint point2) {
        // The corners may be given in any order; min and max are taken per axis so the search
        // always sees a lower-left and upper-right corner.
        double startLon = point1.getLon() < point2.getLon() ? point1.getLon() : point2.getLon();
        double startLat = point1.getLat() < point2.getLat() ? point1.getLat() : point2.getLat();
        double endLon = point1.getLon() < point2.getLon() ? point2.getLon() : point1.getLon();
        double endLat = point1.getLat() < point2.getLat() ? point2.getLat() : point1.getLat();
        IGpsPoint startPoint = new SimpleGpsPoint(startLon, startLat);
        IGpsPoint endPoint = new SimpleGpsPoint(endLon, endLat);
        // Results come in child order first, second, third, fourth; an empty list means nothing
        // matched.
        List<IGpsPoint> points = new ArrayList<>();
        doSearchRectangle(startPoint, endPoint, points);
        return points;
    }

    /**
     * 查询范围内的数据
     *
     * @param startPoint 矩形的起始点
     * @param endPoint   矩形的结束点
     * @param points     存储查询结果的列表
     */
    private void doSearchRectangle(IGpsPoint startPoint, IGpsPoint endPoint, List<IGpsPoint> points) {
        // 如果当前网格已经是最底层网格,则直接查询数据
        if (isEnd()) {
            if (data == null) {
                return;
            }
            // Bounds are inclusive on all four sides, so points exactly on the rectangle edge are
            // returned.
            points.addAll(data.stream().filter(d -> d.getLon() >= startPoint.getLon()
                    && d.getLon() <= endPoint.getLon()
                    && d.getLat() <= endPoint.getLat()
                    && d.getLat() >= startPoint.getLat()).collect(Collectors.toList()));
            return;
        }
        // Null children are skipped by hasIntersection, which also covers the two-child layouts.
        if (hasIntersection(first, startPoint, endPoint)) {
            first.doSearchRectangle(startPoint, endPoint, points);
        }
        if (hasIntersection(second, startPoint, endPoint)) {
            second.doSearchRectangle(startPoint, endPoint, points);
        }
        if (hasIntersection(third, startPoint, endPoint)) {
            third.doSearchRectangle(startPoint, endPoint, points);
        }
        if (hasIntersection(fourth, startPoint, endPoint)) {
            fourth.doSearchRectangle(startPoint, endPoint, points);
        }
    }

    /**
     * 判断网格是否与搜索矩形相交
     *
     * @param grid       网格
     * @param startPoint 矩形起始点
     * @param endPoint   矩形结束点
     * @return 网格与搜索矩形相交返回true,否则false
     */
    private boolean hasIntersection(Grid grid, IGpsPoint startPoint, IGpsPoint endPoint) {
        if (grid == null) {
            return false;
        }
        // Overlap is the intersection of the two intervals per axis. Example: grid lon 116..117
        // and query 117..118 give sLon = eLon = 117, which counts as overlap because of <=.
        double sLon = Math.max(startPoint.getLon(), grid.getStartLon());
        double sLat = Math.max(startPoint.getLat(), grid.getStartLat());
        double eLon = Math.min(endPoint.getLon(), grid.getEndLon());
        double eLat = Math.min(endPoint.getLat(), grid.getEndLat());
        return sLon <= eLon && sLat <= eLat;
    }

    /**
     * Holds primitive coordinates, so getLon and getLat box them and never return null;
     * searchRectangle uses it to carry the normalized corners.
     */
    public static class SimpleGpsPoint implements IGpsPoint {

        private double lon;
        private double lat;

        public SimpleGpsPoint(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }

        @Override
        public Double getLon() {
            return this.lon;
        }

        @Override
        public Double getLat() {
            return this.lat;
        }
    }
}
