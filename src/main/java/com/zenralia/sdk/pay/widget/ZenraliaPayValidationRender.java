/*
 * Draws the validation dialog as an overlay on the two eye textures each frame. Each eye texture
 * is cleared through one framebuffer object, then a dialog texture is rebuilt from the shared
 * ValidationTexture and submitted with both eyes through ZenraliaSDK. In screen type 2, head
 * orientation becomes a screen pointer for ZenraliaPaySdkCanvas and is hit-tested against the
 * buttons. A main-thread handler then fills a dwell ring and confirms the choice in the owning
 * activity.
 */
package com.zenralia.sdk.pay.widget;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import com.cyveto.zenralia.EyeTextureParameter;
import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.zenralia.sdk.pay.widget.utils.CrashUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ZenraliaPayValidationRender implements GLSurfaceView.Renderer{
	
	private int g_frameBufferObject;

    private Activity mContext;
    private int dialogTextureId;
    private String msg = "";
    private boolean isUnity = false;
    private int screenType = 1;
    
    /**
     * Resets the shared ValidationTexture so that state from an earlier dialog does not carry over
     * into this one.
     */
    public ZenraliaPayValidationRender(Activity activity)
    {
        ValidationTexture.getInstance().clear();
        
    	mContext = activity;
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
		GLES20.glClearColor(0, 0, 0, 0);
        // Created once per GL context and reused for both eyes every frame.
        g_frameBufferObject = generateFrameBufferObject();
        ZenraliaSDK.LogTrace("EnterZenraliaWorld");
	}
	
	private static int generateFrameBufferObject() 
    {
        int[] framebuffer = new int[1];
        IntBuffer framebuffers = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, framebuffers);
        framebuffers.get(framebuffer);
        return framebuffer[0];
    }
    
	public void renderToTexture() 
    {
        if(screenType == 2) {
        	ZenraliaPaySdkCanvas.trackerXY = getTrackerXY();
        } else {
        	ZenraliaPaySdkCanvas.trackerXY = null;
        }

        int[] eyeTextures = {0,0};
        int eyeWidth = 0;
        int eyeHeight = 0;

        for(int iEye =0; iEye < 2; ++iEye )
        {
            // The eye texture is attached only so it can be cleared to transparent black; it is
            // detached and the default framebuffer rebound before the SDK draws.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, g_frameBufferObject);
            EyeTextureParameter eyeTexture = ZenraliaSDK.GetEyeTextureParameter(iEye+1);//get params and create eyeTexture
            // After the loop, eyeWidth and eyeHeight hold the second eye's size, which sizes the
            // dialog texture.
            eyeHeight = eyeTexture.m_Height;
            eyeWidth = eyeTexture.m_Width;
            eyeTextures[iEye] = eyeTexture.m_EyeTexID;

            // Set texture as color attachment 
            if(eyeTextures[iEye] != 0 && GLES20.glIsTexture(eyeTextures[iEye])) {
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, eyeTexture.m_EyeTexID, 0);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glViewport(0, 0, eyeTexture.m_Width, eyeTexture.m_Height);

                // Clear color and depth buffers for texture in framebuffer
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                        | GLES20.GL_DEPTH_BUFFER_BIT);
            }

            //Detach previous attachment for rendering.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, 0, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        }

        // Releases the previous frame's dialog texture before a new one is built.
        ValidationTexture.getInstance().clearFormerData(dialogTextureId);
		if(screenType == 2) {
			// Gives the button under the gaze pointer, or 0 for none; this overrides the stored
			// selection every frame.
			int btnSelected = CrashUtils.crashButton(eyeWidth, eyeHeight);
			crashTimer(btnSelected);
	        ValidationTexture.getInstance().setBtnSelection(btnSelected);
		}
        dialogTextureId = ValidationTexture.getInstance()
        		.getDialogTexture(eyeWidth, eyeHeight, msg, isUnity);
        
        ZenraliaSDK.SetOverlayPosition(0f, 0f, 1f, 1f);
        ZenraliaSDK.DrawTextureWithOverlay(eyeTextures[0], eyeTextures[1], dialogTextureId, 0);
    }
	
	private boolean hasSend;
	/**
	 * Schedules the dwell steps once, when the gaze is on a button and the ring is empty; hasSend
	 * stops a held gaze from rescheduling every frame. Moving off every button cancels the pending
	 * steps and resets the ring.
	 */
	private void crashTimer(int btnSelected) {
		if(btnSelected != 0 && ZenraliaPaySdkCanvas.sweepAngle == 0 && !hasSend) {
			hasSend = true;
			handler.sendEmptyMessageDelayed(0, 300);
		} else if(btnSelected == 0) {
			hasSend = false;
			handler.removeMessages(0);
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Built during the constructor, so it runs on the thread that created the renderer, which is
	 * the activity's onCreate thread and not the GL thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The integer 360 / (3 * 10) gives 12 degrees per step. The first step comes after
				// 300 ms, then one every 100 ms, so the 31st step reaches 372, is clamped to 360
				// and confirms, about 3.3 s in.
				ZenraliaPaySdkCanvas.sweepAngle += 360 / (3 * 10);
				if(ZenraliaPaySdkCanvas.sweepAngle > 360) {
					ZenraliaPaySdkCanvas.sweepAngle = 360;
					if(mContext instanceof ZenraliaPayValidationActivity) {
						((ZenraliaPayValidationActivity)mContext).btnSelected();
					}
				} else {
					handler.sendEmptyMessageDelayed(0, 10 * 10);
				}
				break;
			case 1:
				ZenraliaPaySdkCanvas.sweepAngle = 0;
				break;
			}
		}
	};
	
	private boolean once = true;
	private float[] originQuat = {0f,0f,0f,0f};  //w,x,y,z
	private float[] currentQuat = {0f,0f,0f,0f}; //w,x,y,z
	
	/**
	 * While once is true, the origin is re-read every frame. If its x, y or z is near zero, the
	 * centre point (0.5, 0.5) is returned and capture is retried on the next frame.
	 */
	private float[] getTrackerXY() {
		if(once) {
			//Activity启动时记录原点，追踪无效时默认记录(0,0,0,0)
			ZenraliaSDK.getLastHeadQuarternion(originQuat);
		}
		
		if(Math.abs(originQuat[1]) < 1e-3f ||
				Math.abs(originQuat[2]) < 1e-3f ||
				Math.abs(originQuat[3]) < 1e-3f) {
			return new float[] {0.5f, 0.5f};
		}
		ZenraliaSDK.getLastHeadQuarternion(currentQuat);
		
		if(once) {
			once = false;
		}
		// [0]..[2]: Origin Quaternion .xyz
		// [3]: Origin Quaternion. w
		// [4]..[6]: Current Quaternion .xyz
		// [7]: Current Quaternion. w
		// [8]..[9]: Output Pointer2D. x,y.

		float[] fArray = new float[10];
		// The SDK fills w first, so the components are reordered into the x, y, z, w layout
		// described above.
		fArray[0] = originQuat[1];
        fArray[1] = originQuat[2];
        fArray[2] = originQuat[3];
        fArray[3] = originQuat[0];
        fArray[4] = currentQuat[1];
        fArray[5] = currentQuat[2];
        fArray[6] = currentQuat[3];
        fArray[7] = currentQuat[0];
		fArray[8] = 0f;
		fArray[9] = 0f;
		ZenraliaSDK.getDirectionalInScreen(fArray);
		
		float[] result = new float[2];
		result[0] = fArray[8];
		result[1] = fArray[9];
		return result;
	}
	
	/**
	 * Null becomes "" so the dialog texture always receives a string.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		if(this.msg == null) {
			this.msg = "";
		}
	}
	
	public void setIsUnity(boolean isUnity) {
		this.isUnity = isUnity;
	}
	
	public void setScreenType(int screenType) {
		this.screenType = screenType;
	}
}
