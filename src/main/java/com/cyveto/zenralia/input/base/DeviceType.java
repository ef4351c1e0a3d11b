package com.cyveto.zenralia.input.base;

/**
 * 目前支持的魔镜产品定义
 */
public class  DeviceType{

	/** 未知的类型 */
	final public static int DEVICE_TYPE_UNKNOW = 0;	
	/** 初代产品 */
	final public static int DEVICE_TYPE_ZENRALIA1 = 1;
	/** 二代B款 */
	final public static int DEVICE_TYPE_ZENRALIA2 = 2;
	/** 二代A款 */
	final public static int DEVICE_TYPE_ZENRALIA3 = 3;
	/** 三代C款 */
	final public static int DEVICE_TYPE_ZENRALIA4 = 4;
	/** 低功耗蓝牙设备 */
	final public static int DEVICE_TYPE_ZENRALIA_BLE = 5;
	/** 三代The FiveDs */
	final public static int DEVICE_TYPE_ZENRALIA5 = 6;
	/** DEVICE_TYPE_HID_SPECIAL 
	 *  特殊HID设备 ，需要在下面继续添加特殊的设备定位  */
	final public static int DEVICE_TYPE_HID_SPECIAL = 99;
	/** DEVICE_TYPE_BLUETOOTH_GENERAL 
	 *  idea5手机手柄 */
	final public static int DEVICE_TYPE_BLUETOOTH_GENERAL = 100;
}
