/*
 * Contract for applying a style by name and reading back its string-to-integer map.
 */
package com.huawei.itv.style;

import java.util.HashMap;

public interface IFace {
	void setStyle(String styleKey);// 配置所有风格模块
	HashMap<String,Integer> getStyle();
}
