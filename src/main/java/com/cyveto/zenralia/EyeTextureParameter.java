/*
 * Plain holder for one eye texture's id, type, width, height and format values.
 */
package com.cyveto.zenralia;

public class EyeTextureParameter {

	public int m_EyeTexID;
	public int m_EyeTexType;
	public int m_Width;
	public int m_Height;
	public int m_Format;
	
}
