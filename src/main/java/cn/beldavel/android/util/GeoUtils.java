/*
 * Computes great-circle distances in metres between longitude/latitude points and formats
 * distances as short labels, switching to whole kilometres from 1,000 m and showing "<10m" at 10 m
 * or less.
 */
package cn.beldavel.android.util;

public class GeoUtils {
	/**
	 * 计算两个经纬度之间的距离,单位是米.x为经度,y为纬度
	 */
	public static long calDistance(double x1, double y1, double x2, double y2) {
		double radLat1 = rad(y1);
		double radLat2 = rad(y2);
		double a = radLat1 - radLat2;
		double b = rad(x1) - rad(x2);
		// Haversine formula on radians; multiplying by 6,371 km gives kilometres, then ×1000 and
		// rounding gives metres.
		double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		distance = distance * 6371.0;// 根据经纬度的差值乘以地球半径得到距离
		return Math.round(distance * 1000);
	}

	/**
	 * 格式化距离
	 */
	public static String getDistanceString(double juli) {
		// juli is taken in kilometres: 2.7 becomes 2,700 m and shows as "2km", since the division
		// truncates.
		long dis = Math.round(juli * 1000);
		// 转换单位换算
		if (dis >= 1000) {
			return Long.toString(dis / 1000) + "km";
		} else if (dis <= 10) {
			return "<10m";
		} else {
			return Long.toString(dis) + "m";
		}
	}

	/**
	 * 格式化距离
	 */
	public static String getDistanceString(long dis) {
		// 转换单位换算
		if (dis >= 1000) {
			return Long.toString(dis / 1000) + "km";
		} else if (dis <= 10) {
			return "<10m";
		} else {
			return Long.toString(dis) + "m";
		}
	}

	/**
	 * 计算弧度
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
}
