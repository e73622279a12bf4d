/*
 * setStyle delegates to the static initStyle, which clears one map shared by every instance and
 * then compares the name against three known styles. getStyle hands out that same map object, so
 * callers see any later clear.
 */
package com.huawei.itv.style;

import java.util.HashMap;

public class Style implements IFace {
	
	
	private static final String RED_STYLE = "red";
	private static final String BLUE_STYLE = "blue";
	private static final String BLACK_STYLE = "black";
	
	private  static HashMap<String,Integer> faceMap = new HashMap<String, Integer>();
	
	
	public static void initStyle(String styleType){
		faceMap.clear();
		if(BLUE_STYLE.equals(styleType)){
			
		}else if(RED_STYLE.equals(styleType)){
		
		}else if(BLACK_STYLE.equals(styleType)){
			
		}
	}
	public void setStyle(String styleType){
		initStyle(styleType);
	}
	public HashMap<String,Integer> getStyle(){
		return faceMap;
	}
	
}
