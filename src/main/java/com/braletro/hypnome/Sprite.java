package com.braletro.hypnome;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textured or plain quad centred on x,y, drawn as a four-vertex triangle fan with per-vertex
 * fixed-point colour.
 */
class Sprite {
    // The Buffer for vertex-array
    private FloatBuffer mVertexBuffer;
    // The Buffer for texture-coords-array (for mapping 1 2d texture)
    private FloatBuffer mTexBuffer;
    private IntBuffer mColorBuffer;
    
    private float w, h;
    
    private float r, g, b, a;

    public float x, y, z;
    private int rotX, rotY, rotZ;
    public float u0, v0, u1, v1;

    // The texture pointer
    private Texture mTexture;
    /**
     * Creates an untextured sprite of the given size,
     * centred on its position.
     */
    public Sprite(float width, float height) {
        mTexture = null;
        w = width;
        h = height;
        
        // Float x,y,z and int rotations share one chained assignment; the int 0 widens to float.
        x = y = z = rotX = rotY = rotZ = 0;
        u0 = v0 = 0.0f;
        u1 = v1 = 1.0f;
        
        float vertices[] = {
        		-0.5f*w, 0.5f*h, 0.0f,
        		 0.5f*w, 0.5f*h, 0.0f,
        		 0.5f*w, -0.5f*h, 0.0f,
        		-0.5f*w, -0.5f*h, 0.0f
        };

        // 0x10000 is 1.0 in 16.16 fixed point, so every vertex starts opaque white and leaves the
        // texture unchanged under modulate.
        int color[] = {
        		0x10000, 0x10000, 0x10000, 0x10000,
        		0x10000, 0x10000, 0x10000, 0x10000,
        		0x10000, 0x10000, 0x10000, 0x10000,
        		0x10000, 0x10000, 0x10000, 0x10000
        };
        
        // v1 is paired with the top vertices because the projection flips y, so the image shows
        // upright.
        float texcoords[] = { 
        		u0, v1, 
        		u1, v1,
        		u1, v0,
        		u0, v0 
        };

        // GL reads these arrays from native memory, so the buffers are direct, in native byte
        // order and rewound to 0.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);

        ByteBuffer tbb = ByteBuffer.allocateDirect(texcoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        mTexBuffer = tbb.asFloatBuffer();
        mTexBuffer.put(texcoords);
        mTexBuffer.position(0);
        
        ByteBuffer cbb = ByteBuffer.allocateDirect(color.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        mColorBuffer = cbb.asIntBuffer();
        mColorBuffer.put(color);
        mColorBuffer.position(0);
    }

    /**
     * The Sprite constructor.
     * 
     * Note that 0,0 is the middle of the texture: the vertices are set
     * at +- half the texture's width and height.
     * 
     * Because the vertices are centred on 0,0, the controlling XY coords
     * act as the center point, so any rotated sprite is rotated around
     * this X,Y coord.
     * 
     */
    public Sprite(Texture texture) {

    	mTexture = texture;
        
        x = y = z = rotX = rotY = rotZ = 0;
        u0 = v0 = 0.0f;
        u1 = v1 = 1.0f;
        
        // Half sizes put the quad from -w/2 to +w/2 around the sprite position, so rotations turn
        // about its centre.
        float w05 = texture.getTextureWidth() * 0.5f;
        float h05 = texture.getTextureHeight() * 0.5f;

        // Buffers to be passed to gl*Pointer() functions
        // must be direct, i.e., they must be placed on the
        // native heap where the garbage collector cannot
        // move them.
        //
        // Buffers with multi-byte datatypes (e.g., short, int, float)
        // must have their byte order set to native order

        // A float has 4 bytes so we allocate for each coordinate 4 bytes
        
        float vertices[] = {
        		-w05, h05, 0.0f, 
        		w05, h05, 0.0f,
        		w05, -h05, 0.0f, 
        		-w05, -h05, 0.0f 
        };

        int color[] = {
        		0x10000, 0x10000, 0x10000, 0x10000,
        		0x10000, 0x10000, 0x10000, 0x10000,
        		0x10000, 0x10000, 0x10000, 0x10000,
        		0x10000, 0x10000, 0x10000, 0x10000
        };
        
        float texcoords[] = { 
        		u0, v1,
        		u1, v1,
        		u1, v0,
        		u0, v0 
        };
        
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);

        ByteBuffer tbb = ByteBuffer.allocateDirect(texcoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        mTexBuffer = tbb.asFloatBuffer();
        mTexBuffer.put(texcoords);
        mTexBuffer.position(0);
        
        ByteBuffer cbb = ByteBuffer.allocateDirect(color.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        mColorBuffer = cbb.asIntBuffer();
        mColorBuffer.put(color);
        mColorBuffer.position(0);
    }
    
    public void setTexture(Texture t) {
    	mTexture = t;
    }
    
    public void draw(GL10 gl) {
        
        // Transformations
    	gl.glPushMatrix();
        // z is scaled by 0.01 to keep layers inside the -1..1 depth range of the projection.
        gl.glTranslatef(x, y, z*0.01f);

        // Apply any required rotations. This is done after
        // the translate so that we rotate the object around the
        // new position.
        if (rotX!=0) {
        	gl.glRotatef(rotX, 1.0f, 0.0f, 0.0f);
        }
        if (rotY!=0) {
        	gl.glRotatef(rotY, 0.0f, 1.0f, 0.0f);
        }
        if (rotZ!=0) {
        	gl.glRotatef(rotZ, 0.0f, 0.0f, 1.0f);
        }

        // bind the previously generated texture

        if (mTexture == null) {
        	// Untextured sprites switch texturing off only for this draw and switch it back on
        	// afterwards.
        	gl.glDisable(GL10.GL_TEXTURE_2D);
        } else {
        	mTexture.set(gl);
        }

        // Point to our buffers
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        // Colours are read as GL_FIXED, matching the 16.16 values built by setRGBA and
        // setGradient.
        gl.glColorPointer(4, GL10.GL_FIXED, 0, mColorBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);

        // Draw the vertices as triangle fan
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        
        gl.glPopMatrix();
        if (mTexture == null) {
        	gl.glEnable(GL10.GL_TEXTURE_2D);
        }

    }
    
    /**
     * Hit test against the full texture size around the centre; edges are excluded and rotation
     * and UVs are ignored.
     */
    public boolean pointIn(float tx, float ty) {
    	float w05 = mTexture.getTextureWidth() * 0.5f;
        float h05 = mTexture.getTextureHeight() * 0.5f;
    	
    	float top = y - h05;
    	float bottom = y + h05;
        float left = x - w05;
        float right = x + w05;
    	
        if ((tx > left) && (tx < right) && (ty > top) && (ty < bottom)) {
           return true;
        } else {
           return false;
        }
    }
    
    public void setPosition(float cx, float cy, float cz) {
    	x = cx;
    	y = cy;
    	z = cz;
    }

    public void setRotation(int xr, int yr, int zr) {       
        rotX = xr;
        rotY = yr;
        rotZ = zr;
    }

    public void setTextureUVs(float u0, float v0, float u1, float v1) {
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;

        float texcoords[] = {     
        		u0, v1,
        		u1, v1,
        		u1, v0,
        		u0, v0 
        };
        
	    ByteBuffer tbb = ByteBuffer.allocateDirect(texcoords.length * 4);
	    tbb.order(ByteOrder.nativeOrder());
	    mTexBuffer = tbb.asFloatBuffer();
	    mTexBuffer.put(texcoords);
	    mTexBuffer.position(0);
	    
	    // The quad is resized to the chosen UV region; u from 0 to 0.5 on a 256 wide texture gives
	    // half width 64.
	    float w05 = (u1-u0) * mTexture.getTextureWidth() * 0.5f;
        float h05 = (v1-v0) * mTexture.getTextureHeight() * 0.5f;

        float vertices[] = {
        		-w05, h05, 0.0f, 
        		w05, h05, 0.0f,
        		w05, -h05, 0.0f, 
        		-w05, -h05, 0.0f 
        };
	    ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
	    vbb.order(ByteOrder.nativeOrder());
	    mVertexBuffer = vbb.asFloatBuffer();
	    mVertexBuffer.put(vertices);
	    mVertexBuffer.position(0);
    }
    
    public void setRGBA(float _r, float _g, float _b, float _a) {
    	r = _r;
    	g = _g;
    	b = _b;
    	a = _a;
    	
    	// Channels go to 16.16 fixed point; 0.5 becomes 0x8000, and fractions below one unit are
    	// truncated.
    	int ir = (int)(0x10000*r);
    	int ig = (int)(0x10000*g);
    	int ib = (int)(0x10000*b);
    	int ia = (int)(0x10000*a);
    	
    	int color[] = {
        		ir, ig, ib, ia,
        		ir, ig, ib, ia,
        		ir, ig, ib, ia,
        		ir, ig, ib, ia
        };

        // Overwrites the existing colour buffer in place instead of allocating a new one.
        mColorBuffer.put(color);
        mColorBuffer.position(0);
    }
   
    public void setGradient(float _r0, float _g0, float _b0, float _a0,
    		   				float _r1, float _g1, float _b1, float _a1) {
    	int r0 = (int)(0x10000*_r0);
    	int g0 = (int)(0x10000*_g0);
    	int b0 = (int)(0x10000*_b0);
    	int a0 = (int)(0x10000*_a0);
    	int r1 = (int)(0x10000*_r1);
    	int g1 = (int)(0x10000*_g1);
    	int b1 = (int)(0x10000*_b1);
    	int a1 = (int)(0x10000*_a1);
    	
    	// The first two vertices are the top edge and the last two the bottom, giving a vertical
    	// gradient.
    	int color[] = {
        		r0, g0, b0, a0,
        		r0, g0, b0, a0,
        		r1, g1, b1, a1,
        		r1, g1, b1, a1
        };

        mColorBuffer.put(color);
        mColorBuffer.position(0);
    }

    public float getAlpha() {
    	return a;
    }
}
