/*
 * Uploads one drawable resource as a linear-filtered 2D texture and keeps its GL id and pixel
 * size. buildTexture has to run with a GL context current before set binds the id, and until then
 * both getters return 0.
 */
package com.braletro.hypnome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL texture made from a drawable; keeps the bitmap's pixel size, which sets the size of the
 * sprites drawn with it.
 */
class Texture {
    private Context mContext;
    private int mTextureID;
    private int mWidth, mHeight;

    public Texture(Context context) {
        mContext = context;
    }

    public void buildTexture(GL10 gl, int resource) {
        int[] textures = new int[1];
        // glGenTextures writes one fresh id into slot 0 of the array.
        gl.glGenTextures(1, textures, 0);
        mTextureID = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resource);
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has already copied the pixels into GL, so the bitmap can be freed while the
        // texture stays usable through mTextureID.
        bitmap.recycle();
    }

    public void set(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
    }

    public int getTextureWidth() {
        return mWidth;
    }

    public int getTextureHeight() {
        return mHeight;
    }
}
