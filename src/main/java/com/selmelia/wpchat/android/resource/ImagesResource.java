/*
 * Caches image resources for the chat screens as static state: the chat tool icon ids, 30
 * expression image ids kept both as an ordered array and as a map keyed by a two-digit code, and
 * decoded default placeholder bitmaps. The id array and map getters build their contents lazily on
 * the first call and return that same instance afterwards. The bitmaps are different because they
 * are decoded through the Resources that init stores. So init must run before the first
 * getLoadDefaultBitmapMap call, and clearAllBitmap releases the bitmaps until the next rebuild.
 */
package com.selmelia.wpchat.android.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selmelia.wpchat.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ImagesResource {
    
    /**
     * Set once by init and never replaced; every bitmap decode in getLoadDefaultBitmapMap reads
     * it.
     */
    private static Resources resources;
    
	/** 工具中图标 */
	private static Integer[] weiXinToolImages;
	
	/** 表情 */
	private static Integer[] bqImages;
	
	/** 表情 */
	private static Map<String, Integer> bqImageMap;

	/**
	 * Keys are the drawable ids themselves, so callers look up a placeholder with the same
	 * R.drawable id they would otherwise decode; null before init and again after clearAllBitmap.
	 */
	private static Map<Integer, Bitmap> loadDefaultBitmapMap;
	
	/**
	 * 初始化
	 */
	public static void init(Context application){
		// Only the first Context's resources are kept; later init calls skip this but still reach
		// the rebuild below.
		if(resources == null){
			resources = application.getResources();
		}
		// Decodes the placeholders eagerly, so calling init again after clearAllBitmap restores
		// them.
		getLoadDefaultBitmapMap();
	}
	
	public static Integer[] getWeiXinToolImages() {
		// Built once; later calls return the same array, so a write into it by one caller is seen
		// by all others.
		if(weiXinToolImages == null){
			ArrayList<Integer> wexinToolImageList = new ArrayList<Integer>();
			wexinToolImageList.add(R.drawable.chat_tool_photo);
			wexinToolImageList.add(R.drawable.chat_tool_camera);
			wexinToolImageList.add(R.drawable.chat_tool_smile);
			
			// Order sets the index: photo is 0, camera 1, smile 2.
			weiXinToolImages = wexinToolImageList.toArray(new Integer[wexinToolImageList.size()]);
		}
		
		return weiXinToolImages;
	}
	
	public static Integer[] getBqImages() {
		// Index i holds bq i, for example index 7 is bq7, matching the map keys in getBqImageMap.
		if(bqImages == null){
			ArrayList<Integer> bqImageList = new ArrayList<Integer>();
			bqImageList.add(R.drawable.bq0);
			bqImageList.add(R.drawable.bq1);
			bqImageList.add(R.drawable.bq2);
			bqImageList.add(R.drawable.bq3);
			bqImageList.add(R.drawable.bq4);
			bqImageList.add(R.drawable.bq5);
			bqImageList.add(R.drawable.bq6);
			bqImageList.add(R.drawable.bq7);
			bqImageList.add(R.drawable.bq8);
			bqImageList.add(R.drawable.bq9);
			bqImageList.add(R.drawable.bq10);
			bqImageList.add(R.drawable.bq11);
			bqImageList.add(R.drawable.bq12);
			bqImageList.add(R.drawable.bq13);
			bqImageList.add(R.drawable.bq14);
			bqImageList.add(R.drawable.bq15);
			bqImageList.add(R.drawable.bq16);
			bqImageList.add(R.drawable.bq17);
			bqImageList.add(R.drawable.bq18);
			bqImageList.add(R.drawable.bq19);
			bqImageList.add(R.drawable.bq20);
			bqImageList.add(R.drawable.bq21);
			bqImageList.add(R.drawable.bq22);
			bqImageList.add(R.drawable.bq23);
			bqImageList.add(R.drawable.bq24);
			bqImageList.add(R.drawable.bq25);
			bqImageList.add(R.drawable.bq26);
			bqImageList.add(R.drawable.bq27);
			bqImageList.add(R.drawable.bq28);
			bqImageList.add(R.drawable.bq29);
			
			bqImages = bqImageList.toArray(new Integer[bqImageList.size()]);
		}
		
		return bqImages;
	}
	
	/**
	 * 获取表情map
	 */
	public static Map<String, Integer> getBqImageMap(){
		// Keys are zero-padded to two digits, so "07" maps to the same id as getBqImages()[7]; "7"
		// is not a key and get returns null for it.
		if (bqImageMap == null){
			bqImageMap = new HashMap<String, Integer>();
			bqImageMap.put("00", R.drawable.bq0);
			bqImageMap.put("01", R.drawable.bq1);
			bqImageMap.put("02", R.drawable.bq2);
			bqImageMap.put("03", R.drawable.bq3);
			bqImageMap.put("04", R.drawable.bq4);
			bqImageMap.put("05", R.drawable.bq5);
			bqImageMap.put("06", R.drawable.bq6);
			bqImageMap.put("07", R.drawable.bq7);
			bqImageMap.put("08", R.drawable.bq8);
			bqImageMap.put("09", R.drawable.bq9);
			bqImageMap.put("10", R.drawable.bq10);
			bqImageMap.put("11", R.drawable.bq11);
			bqImageMap.put("12", R.drawable.bq12);
			bqImageMap.put("13", R.drawable.bq13);
			bqImageMap.put("14", R.drawable.bq14);
			bqImageMap.put("15", R.drawable.bq15);
			bqImageMap.put("16", R.drawable.bq16);
			bqImageMap.put("17", R.drawable.bq17);
			bqImageMap.put("18", R.drawable.bq18);
			bqImageMap.put("19", R.drawable.bq19);
			bqImageMap.put("20", R.drawable.bq20);
			bqImageMap.put("21", R.drawable.bq21);
			bqImageMap.put("22", R.drawable.bq22);
			bqImageMap.put("23", R.drawable.bq23);
			bqImageMap.put("24", R.drawable.bq24);
			bqImageMap.put("25", R.drawable.bq25);
			bqImageMap.put("26", R.drawable.bq26);
			bqImageMap.put("27", R.drawable.bq27);
			bqImageMap.put("28", R.drawable.bq28);
			bqImageMap.put("29", R.drawable.bq29);
		}
		return bqImageMap;
	}

	public static Map<Integer, Bitmap> getLoadDefaultBitmapMap(){
		if(loadDefaultBitmapMap == null){
			loadDefaultBitmapMap = new HashMap<Integer, Bitmap>();
			// Six placeholders in wait and failure sizes plus two other defaults, each decoded
			// once per build of the map.
			loadDefaultBitmapMap.put(R.drawable.img_default_failure_big, BitmapFactory.decodeResource(resources, R.drawable.img_default_failure_big));
			loadDefaultBitmapMap.put(R.drawable.img_default_wait_big, BitmapFactory.decodeResource(resources, R.drawable.img_default_wait_big));
			loadDefaultBitmapMap.put(R.drawable.img_default_wait_small, BitmapFactory.decodeResource(resources, R.drawable.img_default_wait_small));
			loadDefaultBitmapMap.put(R.drawable.img_default_failure_small, BitmapFactory.decodeResource(resources, R.drawable.img_default_failure_small));
			loadDefaultBitmapMap.put(R.drawable.tupian_bg_default, BitmapFactory.decodeResource(resources, R.drawable.tupian_bg_default));
			loadDefaultBitmapMap.put(R.drawable.icon_defaultpers, BitmapFactory.decodeResource(resources, R.drawable.icon_defaultpers));
		}
		return loadDefaultBitmapMap;
	}
	
	/**
	 * Recycles each cached default bitmap and drops the map, so
	 * getLoadDefaultBitmapMap decodes them again on its next call.
	 */
	public static void clearAllBitmap(){
		if(loadDefaultBitmapMap != null){
			for(Integer key : loadDefaultBitmapMap.keySet()){
				Bitmap loadDefaultBitmap = loadDefaultBitmapMap.get(key);
				loadDefaultBitmap.recycle();
			}
			loadDefaultBitmapMap = null;
		}
	}
}
