/*
 * Marks an axis as fed by one raw joystick code, which is kept in mSrcCode.
 */
package com.cyveto.zenralia.input.base;

/**
 * 摇杆单轴：地图AxisList中的一个轴，只有1个原始数据源
 */
public class	AxisSingle	extends AxisBase{
	/** axis原始摇杆数据 */
	public int mSrcCode;
	public AxisSingle()
	{
		super();
		AXIS_TYPE = AXIS_TYPE_AXISSINGLE;
	}
}
