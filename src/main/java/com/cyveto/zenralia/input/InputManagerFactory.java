package com.cyveto.zenralia.input;

public class InputManagerFactory {

	public static final int InputManager_Type_Normal = 1;
	public static final int InputManager_Type_For_Unreal = 2;
	
	/**
	 * Returns null for any other type. The BLE type gets the Normal manager, which takes the BLE
	 * protocol.
	 */
	static ZenraliaInputManagerBaseClass getInputManager(int inputManagerType) {
		ZenraliaInputManagerBaseClass inputRet = null;
		
		switch (inputManagerType) {
		case InputManager_Type_Normal:
		case ZenraliaInputManager.InputManager_Type_For_BLE:
			inputRet = new ZenraliaInputManagerForNormal();
			break;
			
		case InputManager_Type_For_Unreal:
			inputRet = new ZenraliaInputManagerForUnreal();
			break;
		}
		return inputRet;
	}
	
}
