/*
 * Holds one saved lap setup: a date string, two coordinate points named A and B, a map centre with
 * zoom, and the file name it came from. getDataForXML flattens the values into ordered string
 * pairs, and setDataFromXML parses such pairs back, so both must use the same tag keys. The file
 * name never goes into the map; it is passed in separately when loading.
 */
package com.dalratix.ccuconfig;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class AutoLapData.
 */
public  class AutoLapData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String XML_TAG_ROOT = "AutoLapData";
	public static final String XML_TAG_DATA_NODE = "Data";
	public static final String XML_TAG_DATE = "Date";
	public static final String XML_TAG_A_POINT_LAT = "APointLat";
	public static final String XML_TAG_A_POINT_LNG = "APointLng";
	public static final String XML_TAG_B_POINT_LAT = "BPointLat";
	public static final String XML_TAG_B_POINT_LNG = "BPointLng";
	public static final String XML_TAG_MAP_LAT = "MapLat";
	public static final String XML_TAG_MAP_LNG = "MapLng";
	public static final String XML_TAG_MAP_ZOOM = "MapZoom";
	public static final String DATA_DEFAULT_FILE_NAME = "Default File";
	
	/**
	 * Set by the constructor, by the filename argument of setDataFromXML or by the setter, and
	 * never written by getDataForXML.
	 */
	private String mFileNameStr;
	
	private String mDateStr;
	
	private double mAPointLat;
	private double mAPointLng;
	private double mBPointLat;
	private double mBPointLng;
	private double mMapLat;
	private double mMapLng;
	private float mMapZoom;

	
	public AutoLapData(String fileNameStr,
			String dateStr,
			double aPointLat,
			double aPointLng,
			double bPointLat,
			double bPointLng,
			double mapLat,
			double mapLng,
			float mapZoom
			) {
		super();
		this.mFileNameStr = fileNameStr;
		this.mDateStr = dateStr;
		this.mAPointLat = aPointLat;
		this.mAPointLng = aPointLng;
		this.mBPointLat = bPointLat;
		this.mBPointLng = bPointLng;
		this.mMapLat = mapLat;
		this.mMapLng = mapLng;
		this.mMapZoom = mapZoom;

	}
	
    /**
     * Starts with empty strings and zeros, so getDataForXML on a fresh instance gives "" for the
     * date and "0.0" for each coordinate and the zoom, never null.
     */
    public AutoLapData() {
    	super();
    	mFileNameStr = "";
    	mDateStr = "";
    	mAPointLat = 0;
    	mAPointLng = 0;
    	mBPointLat = 0;
    	mBPointLng = 0;
    	mMapLat = 0;
    	mMapLng = 0;
    	mMapZoom = 0;   
    }
	
	/**
	 * The LinkedHashMap keeps insertion order, so the output order is fixed: the NODE_NAME entry,
	 * then date, A point, B point, map centre and zoom. Numbers go through Double.toString and
	 * Float.toString, so 35.5 becomes "35.5" and zoom 15f becomes "15.0". Very small magnitudes
	 * come out in exponent form, such as 0.0001 as "1.0E-4", which Double.valueOf still reads
	 * back.
	 */
	public LinkedHashMap<String,String> getDataForXML(){
		LinkedHashMap<String,String> autoLapDataMap = new LinkedHashMap<String, String>();
		// This key holds the element name rather than a field value, and setDataFromXML ignores
		// it.
		autoLapDataMap.put("NODE_NAME", AutoLapData.XML_TAG_DATA_NODE);
		autoLapDataMap.put(AutoLapData.XML_TAG_DATE,mDateStr);
		autoLapDataMap.put(AutoLapData.XML_TAG_A_POINT_LAT,Double.toString(mAPointLat));
		autoLapDataMap.put(AutoLapData.XML_TAG_A_POINT_LNG,Double.toString(mAPointLng));
		autoLapDataMap.put(AutoLapData.XML_TAG_B_POINT_LAT,Double.toString(mBPointLat));
		autoLapDataMap.put(AutoLapData.XML_TAG_B_POINT_LNG,Double.toString(mBPointLng));
		autoLapDataMap.put(AutoLapData.XML_TAG_MAP_LAT,Double.toString(mMapLat));
		autoLapDataMap.put(AutoLapData.XML_TAG_MAP_LNG,Double.toString(mMapLng));
		autoLapDataMap.put(AutoLapData.XML_TAG_MAP_ZOOM,Float.toString(mMapZoom));

		return autoLapDataMap;
	}

	/**
	 * Every coordinate key and the zoom key must be present with number text. A missing key throws
	 * NullPointerException and bad text throws NumberFormatException partway through, leaving the
	 * fields set before it already overwritten. A missing date key only sets the date to null, and
	 * extra keys such as NODE_NAME are ignored.
	 */
	public void setDataFromXML(Map<String,String> autoLapDataMap, String filename) {
		mFileNameStr = filename;
		mDateStr = autoLapDataMap.get(AutoLapData.XML_TAG_DATE);
		mAPointLat = Double.valueOf(autoLapDataMap.get(AutoLapData.XML_TAG_A_POINT_LAT));
		mAPointLng = Double.valueOf(autoLapDataMap.get(AutoLapData.XML_TAG_A_POINT_LNG));
		mBPointLat = Double.valueOf(autoLapDataMap.get(AutoLapData.XML_TAG_B_POINT_LAT));
		mBPointLng = Double.valueOf(autoLapDataMap.get(AutoLapData.XML_TAG_B_POINT_LNG));
		mMapLat = Double.valueOf(autoLapDataMap.get(AutoLapData.XML_TAG_MAP_LAT));
		mMapLng = Double.valueOf(autoLapDataMap.get(AutoLapData.XML_TAG_MAP_LNG));
		mMapZoom = Float.valueOf(autoLapDataMap.get(AutoLapData.XML_TAG_MAP_ZOOM));
	}

	public String getmFileNameStr() {
		return mFileNameStr;
	}

	public void setmFileNameStr(String mFileNameStr) {
		this.mFileNameStr = mFileNameStr;
	}

	public String getmDateStr() {
		return mDateStr;
	}

	public void setmDateStr(String mDateStr) {
		this.mDateStr = mDateStr;
	}

	public double getmAPointLat() {
		return mAPointLat;
	}

	public void setmAPointLat(float mAPointLat) {
		this.mAPointLat = mAPointLat;
	}

	public double getmAPointLng() {
		return mAPointLng;
	}

	public void setmAPointLng(float mAPointLng) {
		this.mAPointLng = mAPointLng;
	}

	public double getmBPointLat() {
		return mBPointLat;
	}

	public void setmBPointLat(float mBPointLat) {
		this.mBPointLat = mBPointLat;
	}

	public double getmBPointLng() {
		return mBPointLng;
	}

	public void setmBPointLng(float mBPointLng) {
		this.mBPointLng = mBPointLng;
	}

	public double getmMapLat() {
		return mMapLat;
	}

	public void setmMapLat(float mMapLat) {
		this.mMapLat = mMapLat;
	}

	public double getmMapLng() {
		return mMapLng;
	}

	public void setmMapLng(float mMapLng) {
		this.mMapLng = mMapLng;
	}
	
	/**
	 * These static accessors return the same tag constants that getDataForXML and setDataFromXML
	 * use as map keys.
	 */
	public static String getXmltagdate() {
		return XML_TAG_DATE;
	}

	public static String getXmltagapointlat() {
		return XML_TAG_A_POINT_LAT;
	}

	public static String getXmltagapointlng() {
		return XML_TAG_A_POINT_LNG;
	}

	public static String getXmltagbpointlat() {
		return XML_TAG_B_POINT_LAT;
	}

	public static String getXmltagbpointlng() {
		return XML_TAG_B_POINT_LNG;
	}

	public static String getXmltagmaplat() {
		return XML_TAG_MAP_LAT;
	}

	public static String getXmltagmaplng() {
		return XML_TAG_MAP_LNG;
	}

	public static String getXmltagroot() {
		return XML_TAG_ROOT;
	}

	public float getmMapZoom() {
		return mMapZoom;
	}

	public void setmMapZoom(float mMapZoom) {
		this.mMapZoom = mMapZoom;
	}
	
	public static String getXmltagmapzoom() {
		return XML_TAG_MAP_ZOOM;
	}

}
