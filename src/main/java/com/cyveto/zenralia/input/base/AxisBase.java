/*
 * Holds the fields every stick description shares: an ID, a name, a type code that AxisSet sets to
 * AXIS_TYPE_AXISSET, and a value range that defaults to -1..1.
 */
package com.cyveto.zenralia.input.base;

/*  摇杆基类 */
public class	AxisBase{
	
	final static public float DEFAULT_RANGE_MAX= 1.0F;
	final static public float DEFAULT_RANGE_MIN = -1.0F;
	final static public int	 AXIS_TYPE_UNKNOWN	 	= 0;
	/** 摇杆集，说明摇杆是由多个摇杆支持数据组成 */
	final static public int	 AXIS_TYPE_AXISSET 		= 1; 
	/** 摇杆单轴，1个摇杆只包含1个原始数据源 */
	final static public int	 AXIS_TYPE_AXISSINGLE 	= 2; 
	final static public int	 KEY_CODE_UNKNOWN  		= -1;
	/**  摇杆ID ，唯一 */	
	int mDesCode;			
	/**  摇杆名字 */
	String	mName;
	/** 摇杆类型，分为集合和单轴，初始为未知类型*/
	public int	 		AXIS_TYPE;
	/** 最小值 */
	public float 		mRangeMin		= DEFAULT_RANGE_MIN;	
	/** 最大值 */	
	public float 		mRangeMax		= DEFAULT_RANGE_MAX;	
	
}
