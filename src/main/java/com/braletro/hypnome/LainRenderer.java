package com.braletro.hypnome;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one full-screen sprite per state (0 splash, 1 menu, 2 spiral, 3 help) in a 320x480
 * orthographic space.
 */
class LainRenderer implements GLSurfaceView.Renderer {
    public LainRenderer(boolean useTranslucentBackground, Context context) {
        mTranslucentBackground = useTranslucentBackground;
        mContext = context;
        
        state = 0;
        mSpiralIndex = -1;
        
        b = 0.0f;
        g = 0.0f;
        r = 0.0f;
    }

    public void setSpiralIndex(int spiralIndex) {
    	mSpiralIndex = spiralIndex;
    }
    
    /**
     * Index 0..3 picks one of four spiral images; any other index leaves mSpiral unchanged and
     * rebuilds the sprite from it.
     */
    public void setSpiral(GL10 gl, int spiralIndex) {
    	if (spiralIndex == 0) {
	    	mSpiral = new Texture(mContext);
	    	mSpiral.buildTexture(gl, R.drawable.spirale04);
    	}
    	if (spiralIndex == 1) {
	    	mSpiral = new Texture(mContext);
	    	mSpiral.buildTexture(gl, R.drawable.spirale03);
    	}
    	if (spiralIndex == 2) {
	    	mSpiral = new Texture(mContext);
	    	mSpiral.buildTexture(gl, R.drawable.spirale02);
    	}
    	if (spiralIndex == 3) {
	    	mSpiral = new Texture(mContext);
	    	mSpiral.buildTexture(gl, R.drawable.spirale01);
    	}
    	mSpiralSprite = new Sprite(mSpiral);
        // 160,240 is the centre of the 320x480 drawing space.
        mSpiralSprite.setPosition(160.0f, 240.0f, 0.0f);
    }
    
    public void setState(int newState) {
    	state = newState;
    }
    
    public void onDrawFrame(GL10 gl) {
        /*
         * Usually, the first thing one might want to do is to
         * clear the screen. The most efficient way of doing this
         * is to use glClear().
         */
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
        // Enable Alpha
        gl.glEnable(GL10.GL_BLEND);
        
        // Enable Texture Mapping
        gl.glEnable(GL10.GL_TEXTURE_2D);
                
        // Standard alpha blending, so sprite alpha and the vertex colours modulated into the
        // texture control transparency.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        // set-up the screen so we can draw from 0,0
        // to the height and width of the screen
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are swapped so y grows downward, matching touch coordinates; this
        // replaces the frustum set in onSurfaceChanged on every frame.
        gl.glOrthof(0.0f, 320.0f, 480.0f, 0.0f, -1.0f, 1.0f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // The Frontface defines the vertex order which denotes the front of a face. This is useful
        // to know for culling. Culling is the process of defining which vertices are seen (visible)
        // and which should not be displayed. This helps to speed up the rendering process as the 
        // system does not need to render polys it knows will not be seen. 
        gl.glDisable(GL10.GL_CULL_FACE);
        // Culling is turned off just above, so the winding set here has no effect on what is
        // drawn.
        gl.glFrontFace(GL10.GL_CCW);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        
        
        switch(state) {
        	case 0:
        		// splash Screen
        		mSprite.draw(gl);
        	break;
        	
        	case 1:
        		// menu' principale
        		mMenuSprite.draw(gl);
        		mSoundTrigger.draw(gl);
        	break;
        	
        	case 2:
        		// A pending spiral index means the texture must be built here on the GL thread;
        		// that frame draws nothing and the index is then cleared.
        		if (mSpiralIndex != -1) {
        			setSpiral(gl, mSpiralIndex);
        			mSpiralIndex = -1;
        			
        		} else {
	        		// The sensor colour is inverted, so a reading clamped to 0 shows that channel
	        		// at full strength.
	        		mSpiralSprite.setRGBA(1.0f-r, 1.0f-g, 1.0f-b, 1.0f);
	        		mSpiralSprite.draw(gl);
	        		// Four degrees per frame; the angle is cast to int for setRotation and keeps
	        		// growing without wrapping.
	        		mAngle += 4.0f;
	        		mSpiralSprite.setRotation(0, 0, (int)mAngle);
        		}
        	break;
        	
        	case 3:
        		// schermata help
        		mHelpSprite.draw(gl);
        	break;
        }
        gl.glPopMatrix();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

        /*
         * Set our projection matrix. This doesn't have to be done
         * each time we draw, but usually a new projection needs to
         * be set when the viewport is resized.
         */

        float ratio = (float) width / height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Overridden by the orthographic projection set at the start of each frame.
        gl.glFrustumf(-ratio, ratio, -1, 1, 1, 10);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // set-up the screen so we can draw from 0,0
        // to the height and width of the screen
        gl.glDisable(GL10.GL_DITHER);
        
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Textures are built here because GL objects are only valid once the surface and its
        // context exist.
        gl.glOrthof(0.0f, 320.0f, 480.0f, 0.0f, -1.0f, 1.0f);


        /*
         * By default, OpenGL enables features that improve quality
         * but reduce performance. One might want to tweak that
         * especially on software renderer.
         */
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_NICEST);

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);

        // Texture handling
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // generate the texture objects

        mTexture = new Texture(mContext);
        mTexture.buildTexture(gl, R.drawable.splash);
        mSprite = new Sprite(mTexture);
        mSprite.setPosition(160.0f, 240.0f, 0.0f);

        mMenu = new Texture(mContext); 
        mMenu.buildTexture(gl, R.drawable.menu);
        mMenuSprite = new Sprite(mMenu);
        mMenuSprite.setPosition(160.0f, 240.0f, 0.0f);

    	mSoundOn = new Texture(mContext);
    	mSoundOn.buildTexture(gl, R.drawable.mon);
    	mSoundOff = new Texture(mContext);
    	mSoundOff.buildTexture(gl, R.drawable.moff);
    	mSoundTrigger = new Sprite(mSoundOn);
    	// z of 1 places the sound toggle slightly in front of the menu after the 0.01 scale in
    	// Sprite.draw.
    	mSoundTrigger.setPosition(80.0f, 384.0f, 1.0f);
    	
        mHelp = new Texture(mContext); 
        mHelp.buildTexture(gl, R.drawable.help);
        mHelpSprite = new Sprite(mHelp);
        mHelpSprite.setPosition(160.0f, 240.0f, 0.0f);

        if (mTranslucentBackground) {
            gl.glClearColor(0,0,0,0);
        } else {
            gl.glClearColor(1,1,1,1);
        }
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);
    }
    
    private boolean mTranslucentBackground;
    
    // The mSprite the shape of our square
    private Sprite mSprite;
    private Context mContext;

    // The mSprite the shape of our square
    private Sprite mMenuSprite;

    // The mSprite the shape of our square
    private Sprite mHelpSprite;

    // The mSprite the shape of our square
    Sprite mSpiralSprite;

    // The texture object
    private Texture mTexture;
    // The texture object
    private Texture mMenu;
    // The texture object
    private Texture mHelp;
    // The texture object
    private Texture mSpiral;
    
    public Texture mSoundOn;
   	public Texture mSoundOff;
   	public Sprite mSoundTrigger;    
    
    private float mAngle;
    private int state;
    private int mSpiralIndex;
    
    float r, g, b;
}
