/*
 * Computes GPS geometry: calDistance scales the haversine central angle from angle by EARTH_RADIUS
 * into meters, calCircleOuterRectangle and calPolygonOuterRectangle build degree bounding boxes as
 * a Rectangle of min and max corners, and isInPolygon tests containment by ray crossing. All
 * members are static and share the two radius fields.
 */
package org.valdanix.tool.waterpipe.utils;

import com.vortex.tool.waterpipe.geo.IGpsPoint;

import java.util.List;

import org.valdanix.tool.waterpipe.geo.Grid;

public class GeoUtil {
	public static double EARTH_RADIUS = 6378137;
	public static double CIRCLE_RADIUS_ADJUST = 1;//采用外切正方形计算法，需要计算点到正方形的距离,这里偏移
	/**
	 * The builders here always put the minimum longitude and latitude in startPoint and the
	 * maximum in endPoint.
	 */
	static public class Rectangle{
		private IGpsPoint startPoint;
		private IGpsPoint endPoint;
		
		public Rectangle(IGpsPoint startPoint,IGpsPoint endPoint) {
			this.startPoint = startPoint; 
			this.endPoint = endPoint;
		}

		public IGpsPoint getStartPoint() {
			return startPoint;
		}
		public IGpsPoint getEndPoint() {
			return endPoint;
		}
	}
	public static double calDistance(IGpsPoint point1,IGpsPoint point2) {
		return Math.abs(adjustMeter(EARTH_RADIUS * angle(point1,point2)));
	}

	/**
	 * 米制，保留一位小数
	 */
	private static double adjustMeter(double meter) {
		// Truncates toward zero instead of rounding: 12.37 becomes (long)123.7 = 123, then 12.3.
		return (long)(meter*10L)/10d;
	}

	public static double angle(IGpsPoint point1,IGpsPoint point2) {
		double a_latitude = point1.getLat();
		double b_latitude = point2.getLat();
		double a_longitude = point1.getLon();
		double b_longitude = point2.getLon();
		if (a_longitude == b_longitude && a_latitude == b_latitude)
			return 0;
		double radLat1 = Math.toRadians(a_latitude);
		double radLat2 = Math.toRadians(b_latitude);
	    double radLatDelta = radLat1 - radLat2;
	    double radLonDelta = Math.toRadians(a_longitude) - Math.toRadians(b_longitude);
	    // Haversine formula; the result is the central angle in radians, which calDistance
	    // multiplies by the radius.
	    return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(radLatDelta/2),2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(radLonDelta/2),2)));
	}
	public static Rectangle calCircleOuterRectangle(IGpsPoint point,double radius) {
		radius+=CIRCLE_RADIUS_ADJUST;
		// Degrees of latitude for the widened radius: radius 99 becomes 100, giving 100 /
		// (2π·6378137) · 360 ≈ 0.000898.
		double diffLat = (radius/(EARTH_RADIUS*2d*Math.PI)) *360d;
		double minLat=point.getLat()-diffLat;
		double maxLat=point.getLat()+diffLat;
		//计算经度长度
		double diffLon = calDiffLonDegree(radius,Math.toRadians(point.getLat()));
		double minLon = point.getLon()-diffLon;
		double maxLon = point.getLon()+diffLon;
		return new Rectangle(new Grid.SimpleGpsPoint(minLon, minLat),new Grid.SimpleGpsPoint(maxLon, maxLat));
	}
	/**
	 * 计算距离点指定距离的经度
	 */
	private static double calDiffLonDegree(double radius,double radLat) {
		// Inverse haversine with no latitude change: sin²(Δλ/2) = sin²(r/2R) / cos²φ, so the
		// longitude span widens toward the poles.
		double radLonDelta = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(radius/(EARTH_RADIUS*2)),2) / ( Math.cos(radLat) * Math.cos(radLat))));
		return Math.abs(radLonDelta)/Math.PI*180d;
	}
	public static Rectangle calPolygonOuterRectangle(List<IGpsPoint> points) {
		// Sentinels beyond any valid degree so the first point replaces them; an empty list leaves
		// min 360 and max -360.
		double minLon=360,minLat=360,maxLon=-360,maxLat=-360;
		for (IGpsPoint point:points) {
			double lon = point.getLon();
			double lat = point.getLat();
			minLon = Math.min(minLon, lon);
			minLat = Math.min(minLat, lat);
			maxLon = Math.max(maxLon, lon);
			maxLat = Math.max(maxLat, lat);
		}
		return new Rectangle(new Grid.SimpleGpsPoint(minLon, minLat),new Grid.SimpleGpsPoint(maxLon, maxLat));
	}
	/**
	 * <p>点是否在多边形内</p>
	 * 对点线判断起到边界作用
	 */
	public static boolean isInPolygon(IGpsPoint point, List<IGpsPoint> points) {
		if(points == null || points.size()<3){
		     return false;
		}
		boolean isCircle = false;
		IGpsPoint first = points.get(0);
		IGpsPoint last = points.get(points.size()-1);
		//是否是环
		if(Double.compare(first.getLon(), last.getLon()) == 0 && Double.compare(first.getLat(), last.getLat()) == 0) {
			isCircle = true;
		}
		//有效环
		if(isCircle && points.size() < 4) {
			return false;
		}
		//计数
		int n = 0;
		for (int i = 0; i < points.size(); i++) {
			//环的情况：去掉头尾重复的情况
			if(isCircle && i == (points.size()-1)) {
				continue;
			}
			IGpsPoint p1 = points.get(i);
			if(Double.compare(p1.getLon(), point.getLon()) == 0 && Double.compare(p1.getLat(), point.getLat()) == 0) {
				return true;
			}
			IGpsPoint p2 ;
			if (i == points.size()-1) {
				p2 = points.get(0);
			} else {
				p2 = points.get(i+1);
			}
			//点在多边形的边上
			if(Double.compare(p1.getLat(),p2.getLat()) == 0 && Double.compare(point.getLat(), p2.getLat()) == 0
					&& Double.compare(point.getLon(),p1.getLon()) * Double.compare(point.getLon(), p2.getLon()) <= 0){
				return true;	
			}
			
			//当前点高于边端点
			if ( (point.getLat() >= p1.getLat() && point.getLat() < p2.getLat()  ) || (point.getLat() >= p2.getLat() && point.getLat() < p1.getLat() ) ){
				//水平边忽略
				if(Math.abs(p1.getLat() - p2.getLat()) > 0) {
					// Longitude where the edge crosses the point's latitude, by linear
					// interpolation.
					double lon = p1.getLon()-(p1.getLon()-p2.getLon())*(p1.getLat()-point.getLat())/(p1.getLat()-p2.getLat());
					//点在边的右侧
					if(lon < point.getLon()) {
						++n;
					}
				}
			}
			
		}
		// An odd number of edge crossings at lower longitude than the point means inside.
		return n%2 != 0;
	}
}
