/*
 * Declares one callback that receives a replacement title string.
 */
package com.huawei.itv.ui1209;

/**
 * Title 标题更换更新
 */
public interface TitleInterface {

	public void onTitleChange(String title);

}
