package com.huawei.itv;

/**
 * Implementers load, save and react to a SkinType choice.
 */
public interface SkinChange {

	/**
	 * 换肤类型
	 */
	public enum SkinType {
		/** 无色 */
		READ,
		/** 绿色 */
		GREEN,
		/** 蓝色 */
		BLUE;
	}
	
	/**
	 * 加载皮肤
	 */
	public void loadSkin();
	
	/**
	 * 保存皮肤
	 */
	public void saveSkin();
	
	/**
	 * 发生换肤
	 */
	public void onSkinChange();
}
