package com.privitra.demo.wheelview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

	/**
	 * 获取轮换显示item的数量
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * 获取item的值
	 * @param index the item index
	 * @return	the item value
	 */
	public String getItem(int index);

	/**
	 * 最大长度
	 * @return 最大长度
	 */
	public int getMaximumLength();
	
}
