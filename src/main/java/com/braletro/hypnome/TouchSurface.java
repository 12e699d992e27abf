/*
 * Runs the app's screen flow on top of an OpenGL view that owns a LainRenderer. Finger lifts move
 * a state machine from splash to menu, from menu to a spiral or help, and from either back to the
 * menu. Each change is mirrored into the renderer with setState, and a menu pick also queues a
 * spiral index that the renderer loads on its next frame. Two MediaPlayers are used: a one-shot
 * menu sound and a looping sound that plays while a spiral runs.
 */
package com.braletro.hypnome;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

class TouchSurface extends GLSurfaceView {
	private final int STATE_SPLASH = 0;
	private final int STATE_MENU   = 1;
	private final int STATE_RUN    = 2;
	private final int STATE_HELP   = 3;
	private int execState;
	
	public TouchSurface(Context context) {
	       super(context);
	       mRenderer = new LainRenderer(false, context);
	       setRenderer(mRenderer);
	       mContext = context;
	}
	
	MediaPlayer mMenuOk;
	MediaPlayer mMediaPlayer;
	private Context mContext;
	private boolean mSoundOn;
		
	/**
	 * Used when the view is inflated from XML. It starts on the splash screen with sound on and
	 * the menu sound preloaded; the one-argument constructor sets none of these.
	 */
	public TouchSurface(Context context, AttributeSet attrs) {
	       super(context, attrs);
	       mRenderer = new LainRenderer(false, context);
	       setRenderer(mRenderer);
	       mContext = context;
	       execState = STATE_SPLASH;
	       mMenuOk = MediaPlayer.create(mContext, R.raw.menuok);
	       mMenuOk.setLooping(false);
	       mMediaPlayer = null;
	       mSoundOn = true;
	}

	public void stopAllSounds() {
		if (mMenuOk != null) {
			mMenuOk.stop();
			mMenuOk.release();
		}
		// Players are released and dropped after stopping, so sounds do not play again once the
		// activity has been stopped.
		mMenuOk = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}
	
	public void setDisplayMetrics(DisplayMetrics m) {
		displayMetrics = m;
	}
	
    public void setRenderObject(LainRenderer ren) {
        mRenderer = ren;
        setRenderer(mRenderer);
    }
   
	private DisplayMetrics displayMetrics;
	
    LainRenderer mRenderer;
    
    private final float TOUCH_SCALE_FACTOR = 0.5625f;
    private final float TRACKBALL_SCALE_FACTOR = 36.0f;
    private float mPreviousX;
    private float mPreviousY;

    @Override public boolean onTrackballEvent(MotionEvent e) {
        return true;
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        float inx = e.getX();
        float iny = e.getY();
        // map screen pixels to the 320x480 drawing space
        float x = (inx/displayMetrics.widthPixels)*320.0f;
        float y = (iny/displayMetrics.heightPixels)*480.0f;
        
        // Only finger-up changes state; other actions just record the mapped position.
        switch (e.getAction()) {
        case MotionEvent.ACTION_UP:
        	if (execState == STATE_SPLASH) {
        		execState = STATE_MENU;
        		mRenderer.setState(STATE_MENU);
        		if (mMenuOk != null) {
        			mMenuOk.start();
        		}
        	} else if (execState == STATE_MENU) {
        		boolean doPlay = false;
        		// The upper part of the menu is a 2x2 grid of 160-unit squares: left-top picks
        		// index 0, right-top 1, left-middle 2, right-middle 3. A y of exactly 160, or 320
        		// and above, picks no spiral, which leaves the lower band for the help and mute
        		// buttons.
        		if (x < 160.0f) {
        			// primi due
        			if (y < 160.0f) {
        				// primo quadrato
        				mRenderer.setSpiralIndex(0);
        				mRenderer.setState(STATE_RUN);
        				doPlay = true;
        			} else if (y > 160.0f && y < 320.0f) {
        				// terzo quadrato
        				mRenderer.setSpiralIndex(2);
        				mRenderer.setState(STATE_RUN);
        				doPlay = true;
        			}
        		} else {
        			// secondi due
        			if (y < 160.0f) {
        				// secondo quadrato
        				mRenderer.setSpiralIndex(1);
        				mRenderer.setState(STATE_RUN);
        				doPlay = true;
        			} else if (y > 160.0f && y < 320.0f) {
        				// quarto quadrato
        				mRenderer.setSpiralIndex(3);
        				mRenderer.setState(STATE_RUN);
        				doPlay = true;
        			}
        		}
        		if (x > 190.0f && x < 285.0f && y > 340.0f && y < 374.0f) {
        			execState = STATE_HELP;
        			if (mMenuOk != null) {
        				mMenuOk.start();
        			}
        			mRenderer.setState(STATE_HELP);
        		}
        		
        		// This area toggles sound and swaps the trigger sprite's texture. Because y is
        		// above 320 here, the spiral grid never fires for the same tap.
        		if (x > 16.0f && x < 144.0f && y > 320.0f && y < 448.0f) {
        			// mute
        			mSoundOn = !mSoundOn;
        			if (mSoundOn) {
        				mRenderer.mSoundTrigger.setTexture(mRenderer.mSoundOn);
        			} else {
        				mRenderer.mSoundTrigger.setTexture(mRenderer.mSoundOff);
        			}
        		}
        		
        		// The state only becomes RUN when a grid square was hit. The loop starts only if
        		// sound is on at that moment.
        		if (doPlay) {
        			execState = STATE_RUN;
        			if (mSoundOn) {
        				// A new looping player is created on every spiral start; the earlier one
        				// was released when the spiral was left.
        				mMediaPlayer = MediaPlayer.create(mContext, R.raw.ipnosi);
        	        	mMediaPlayer.setLooping(true);
        	        	mMediaPlayer.start();
        	        }
        		}
        	} else if (execState == STATE_RUN) {
        		// Any tap during a spiral returns to the menu and stops the loop.
        		execState = STATE_MENU;
        		mRenderer.setState(STATE_MENU);
        		if (mMediaPlayer != null) {
        			mMediaPlayer.stop();
        			mMediaPlayer.release();
        			mMediaPlayer = null;
        		} 
        	} else if (execState == STATE_HELP) {
        		execState = STATE_MENU;
        		mRenderer.setState(STATE_MENU);
        		if (mMenuOk != null) {
        			mMenuOk.start();
        		}
        	}
            break;
        }

        mPreviousX = x;
        mPreviousY = y;
        return true;
    }
}
