/*
 * Renders a two-button validation dialog into an OpenGL ES 2.0 texture and holds the shared state
 * behind it: the highlighted button, a capped list of log lines and the ids of recent textures.
 * getDialogTexture draws with the current selection, so a selection change shows only on the next
 * texture, and clearFormerData later releases textures two generations old.
 */
package com.zenralia.sdk.pay.widget;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.LinkedList;
import java.util.List;

public class ValidationTexture {

	public static final int ITEMLIMIT = 15;
	public static int[] m_FormerTextures = new int[1];
	public static int[] m_FormerFormer = new int[1];
	private boolean m_IfShow;
	public boolean m_IfLogMode;
	private List<String> m_LogMessage = new LinkedList<>();
	public List<String> m_Items;
	public static LinkedList<Integer> fifo = new LinkedList<>();
	public int m_SelectedIndex;
	/**
	 * Created lazily by getInstance without any locking.
	 */
	private static ValidationTexture m_Instance;
	/**
	 * 1 is cancel and 2 is confirm. It starts at 1; only gaze mode sets 0, while the pointer is on
	 * no button.
	 */
	private int btnSelected = 1;
	
	private ValidationTexture() {
	}
	
	public void clear() {
		btnSelected = 1;
	}
	
	public static ValidationTexture getInstance() {
		if(m_Instance == null) {
			m_Instance = new ValidationTexture();
		}
		return m_Instance;
	}
	
	public void pushLogMessage(String msg) {
		// At 15 entries each item shifts down one slot, dropping the oldest; the now-duplicated
		// last slot is removed and the new message appended, e.g. [a..o] plus p gives [b..o, p].
		if(m_LogMessage.size() == ITEMLIMIT) {
			for(int j=0; j<ITEMLIMIT-1; j++) {
				m_LogMessage.set(j, m_LogMessage.get(j+1));
			}
			m_LogMessage.remove(ITEMLIMIT-1);
			m_LogMessage.add(msg);
		} else {
			m_LogMessage.add(msg);
		}
	}
	
	/**
	 * Must run on a thread with a current GL context; each call creates a new texture that stays
	 * allocated until deleted, for example through clearFormerData.
	 */
	public int getDialogTexture(int width, int height, String msg, boolean isUnity) {
		//draw the dialog
		Bitmap bitmap = ZenraliaPaySdkCanvas.drawValidation(isUnity, width, height, msg, btnSelected);
		//gl config
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
		//gen texture and bind to this obj
		int[] textures=new int[1];
		GLES20.glGenTextures(1, textures,0);	
		int textureId = textures[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);	
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		
		return textureId;
	}
	
	public void clearFormerData(int newid){
		// Keeps two generations alive: when ids 5, 7 and 9 pass in turn, 5 is deleted on the call
		// with 9, leaving 7 and 9.
		if (m_FormerFormer[0] != 0 && m_FormerFormer[0] != newid) {
			GLES20.glDeleteTextures(1,m_FormerFormer,0);
		}
		if(m_FormerTextures[0] != 0){
			m_FormerFormer[0] = m_FormerTextures[0];
		}
		m_FormerTextures[0] = newid;
	}
	
	public void btnSelectionChange() {
		// Any value other than 1, including the gaze-mode 0, becomes 1.
		if (btnSelected == 1) {
			btnSelected = 2;
		} else {
			btnSelected = 1;
		}
	}
	
	public int getSelectedBtn() {
		return btnSelected;
	}

	public void setBtnSelection(int btnSelected) {
		this.btnSelected = btnSelected;
	}
}
