package com.zenralia.sdk.pay.widget;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.cyveto.zenralia.EyeTextureParameter;
import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Each frame clears both eye textures to transparent, draws the dialog into a new texture and
 * hands all three to the SDK as eyes plus overlay.
 */
public class ZenraliaPayValidationRender implements GLSurfaceView.Renderer {
    private int g_select;
    private int g_frameBufferObject;

    Activity mContext;
	private String msg = "";
	private boolean isUnity = false;

	public ZenraliaPayValidationRender(Activity context) {
		ValidationTexture.getInstance().clear();
		mContext = context;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		renderToTexture();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		ZenraliaSDK.LogTrace("EnterZenraliaWorld");
        ZenraliaSurfaceView.OnSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        //设置背景色
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		// One framebuffer per surface, reused every frame to attach each eye texture in turn.
		g_frameBufferObject = generateFrameBufferObject();

        ZenraliaSDK.LogTrace("EnterZenraliaWorld");
	
	}
	
	private static int generateFrameBufferObject(){
		IntBuffer framebuffer=IntBuffer.allocate(1);
		GLES20.glGenFramebuffers(1,framebuffer); 
		return framebuffer.get(0);
	}
	

	/**
	 * 左右分眼的处理方法
	 */
	public void renderToTexture() {

        int[] EyeTex = {0,0};
        int m_EyeWidth = 0;
        int m_EyeHeight = 0;
		for (int iEye = 0; iEye < 2; ++iEye) {

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, g_frameBufferObject);

            // The SDK eye numbers are 1 and 2 for loop values 0 and 1.
            EyeTextureParameter EyeTexture = ZenraliaSDK.GetEyeTextureParameter(iEye+1);

            m_EyeHeight = EyeTexture.m_Height;
            m_EyeWidth = EyeTexture.m_Width;
            EyeTex[iEye] = EyeTexture.m_EyeTexID;
            // An ID of 0 or a dead texture is not cleared, but it is still passed to
            // DrawTextureWithOverlay.
            if(EyeTex[iEye]!=0 && GLES20.glIsTexture(EyeTex[iEye])) //判断TexureID真实存在
            {
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, EyeTexture.m_EyeTexID,0);

                // 透明背景
                GLES20.glClearColor(0.0f,0.0f,0.0f,0.0f);
                // 设置视口
                GLES20.glViewport(0, 0, EyeTexture.m_Width, EyeTexture.m_Height);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
            }

            //取消挂载
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,0,0);
            // Unbinding before getDialogTexture matters, because its glClear would otherwise wipe
            // the eye texture still attached.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // Releases older dialog textures before a new one is made each frame, since every frame
        // generates a fresh one.
        ValidationTexture.getInstance().clearFormerData(g_select);
        // Sized from the last eye read in the loop, which is eye 2.
        g_select=ValidationTexture.getInstance().getDialogTexture(m_EyeWidth, m_EyeHeight, msg, isUnity);
        ZenraliaSDK.SetOverlayPosition(0.0f, 0.0f, 1.0f, 1.0f); /*设置对话框的位置与大小*/

        ZenraliaSDK.DrawTextureWithOverlay(EyeTex[0],EyeTex[1], g_select, 0);//此处EyeTex[0]为左眼的TextureID，EyeTex[1]为右眼的TextureID

	}

	/**
	 * Null is stored as "" so drawing never gets a null message.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		if (this.msg == null) {
			this.msg = "";
		}
	}
	public void setIsUnity(boolean isUnity) {
		this.isUnity = isUnity;
	}
}
