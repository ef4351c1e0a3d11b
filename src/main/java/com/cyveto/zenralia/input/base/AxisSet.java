/*
 * Describes one stick built from up to three raw source axes, together with the key IDs to send
 * when the stick is read as an eight-way direction pad. The constructor marks the object as an
 * axis set. It sets every direction key, the centre key and all three source codes to -1, so any
 * field the caller never assigns can still be recognised as unset. The direction and centre fields
 * have the same names as those in AxisTranslationGamepad.
 */
package com.cyveto.zenralia.input.base;

/**
 * 摇杆集类，包含一组摇杆
 *
 */
public class	AxisSet	extends AxisBase{
	/**
	 * Zero is the default for mIsJoystickToGamepad, meaning the stick is not read as a direction
	 * pad.
	 */
	static final int NOT_USE_JOYSTICK_TO_GAMEPAD = 0;
	/** 摇杆是否能用作十字方向键 */
	public int	     mIsJoystickToGamepad;
	public AxisSet()
	{
		super();
		AXIS_TYPE = AXIS_TYPE_AXISSET;
		mIsJoystickToGamepad =	NOT_USE_JOYSTICK_TO_GAMEPAD;
		// All eight direction IDs start at KEY_CODE_UNKNOWN (-1), not 0, so a missing direction
		// can't be confused with a real key code of 0.
		mDPAD_UP               =      KEY_CODE_UNKNOWN;
		mDPAD_DOWN             =      KEY_CODE_UNKNOWN;
		mDPAD_LEFT             =      KEY_CODE_UNKNOWN;
		mDPAD_RIGHT            =      KEY_CODE_UNKNOWN;
		mDPAD_RIGHT_UP         =      KEY_CODE_UNKNOWN;
		mDPAD_RIGHT_DOWN       =      KEY_CODE_UNKNOWN;
		mDPAD_LEFT_UP          =      KEY_CODE_UNKNOWN;
		mDPAD_LEFT_DOWN		   =      KEY_CODE_UNKNOWN;	
		// The centre starts out as not being a key of its own.
		mIS_USE_DPAD_CENTER		= 		NOT_USEDPAD_CENTER;
		mDPAD_CENTER_DesCode	=		KEY_CODE_UNKNOWN;
		// Each source starts at -1, the value the translators' ">= 0" checks treat as "no axis".
		// mAxisValueMax and mAxisValueMin are not set here and stay 0.
		mAxisXSrcCode			=		AxisTranslation.AXIS_UNKOWN;
		mAxisYSrcCode			=		AxisTranslation.AXIS_UNKOWN;
		mAxisZSrcCode			=		AxisTranslation.AXIS_UNKOWN;
	}
	/** 集合名称 */
	public String		mAxisSetame;	
	/*********************START*************************/
	/**  方向向上（ySrcCode为负方向）的摇杆ID，唯一 */
	public int	mDPAD_UP;	
	/**  方向向下（ySrcCode为正方向）的摇杆ID，唯一 */
	public int	mDPAD_DOWN;	
	/**  方向向左（xSrcCode为负方向）的摇杆ID，唯一 */
	public int	mDPAD_LEFT;	
	/**  方向向右（xSrcCode为正方向）的摇杆ID，唯一 */
	public int	mDPAD_RIGHT;	
	/**  方向向右上（xSrcCode为正方向同时ySrcCode为负方向）的摇杆ID，唯一 */
	public int	mDPAD_RIGHT_UP;	
	/**  方向向右下（xSrcCode为正方向同时ySrcCode为正方向）的摇杆ID，唯一 */
	public int	mDPAD_RIGHT_DOWN;		
	/**  方向向左上（xSrcCode为负方向同时ySrcCode为负方向）的摇杆ID，唯一 */
	public int	mDPAD_LEFT_UP;	
	/** 方向向左下（xSrcCode为负方向同时ySrcCode为正方向）的摇杆ID，唯一 */
	public int	mDPAD_LEFT_DOWN;	
	
	/**
	 * 1 表示将DPAD_CENTER也用到十字方向键中
	 * 0 将DPAD_CENTER单独拿出来
	 */
	public int  mIS_USE_DPAD_CENTER;
	/**
	 * Values for mIS_USE_DPAD_CENTER. AxisTranslationGamepad compares that field with
	 * USEDPAD_CENTER.
	 */
	static final int USEDPAD_CENTER = 1;
	static final int NOT_USEDPAD_CENTER = 0;
	/**  方向键居中（所有方向都没键按下）的，唯一 */
	public int	mDPAD_CENTER_DesCode;	
	/********* END***************************************/
	/**
	 * axis原始摇杆数据x
	 */
	public int mAxisXSrcCode;
	/**
	 * axis原始摇杆数据y
	 */
	public int mAxisYSrcCode;
	/**
	 * axis原始摇杆数据z
	 */
	public int mAxisZSrcCode;
	/**
	 * 转换后摇杆的最大值
	 */
	public int mAxisValueMax;
	/**
	 * 转换后摇杆的最小值
	 */
	public int mAxisValueMin;
	


}
