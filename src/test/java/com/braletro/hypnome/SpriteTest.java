/*
 * Draws single sprites into the recording GL and reads back the last buffer each pointer call
 * received. The tests check quad size, texture coordinates, gradient colours, texturing state and
 * hit-testing.
 */
package com.braletro.hypnome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
    private final RecordingGL gpu = new RecordingGL();

    /** The sound toggle's sprite: 128x128 around 80,384. */
    private Sprite toggle() {
        Texture texture = new Texture(RuntimeEnvironment.getApplication());
        // Building from R.drawable.mon gives the sprite the bitmap's 128x128 size.
        texture.buildTexture(gpu.gl, R.drawable.mon);
        Sprite sprite = new Sprite(texture);
        sprite.setPosition(80, 384, 0);
        return sprite;
    }

    /** The first n values of the buffer that the last draw handed to the named pointer call. */
    private float[] pointed(String call, int n) {
        List<Object[]> calls = gpu.args(call);
        Object buffer = calls.get(calls.size() - 1)[3];
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            // Colour buffers come as fixed-point IntBuffers; vertex and texture-coordinate buffers
            // come as FloatBuffers.
            values[i] = buffer instanceof IntBuffer ? ((IntBuffer) buffer).get(i) : ((FloatBuffer) buffer).get(i);
        }
        return values;
    }

    @Test
    public void plainSpriteTurnsTexturingOffOnlyForItsDraw() {
        new Sprite(10, 20).draw(gpu.gl);
        assertEquals(List.of(0), gpu.drawn());
        // The draw ends by re-enabling texturing.
        assertEquals("glEnable", gpu.names.get(gpu.names.size() - 1));
        // A size of 10 by 20 puts the first two vertices at x -5 and 5, with y 10.
        assertArrayEquals(new float[] {-5, 10, 0, 5, 10, 0}, pointed("glVertexPointer", 6), 0);
    }

    @Test
    public void textureUVsResizeTheQuad() {
        Sprite sprite = toggle();
        sprite.setTextureUVs(0, 0, 0.5f, 0.25f);
        sprite.draw(gpu.gl);
        // UVs of 0.5 by 0.25 on the 128x128 texture make a 64x32 quad, so x is ±32 and y is 16.
        assertArrayEquals(new float[] {-32, 16, 0, 32, 16, 0}, pointed("glVertexPointer", 6), 0);
        assertArrayEquals(new float[] {0, 0.25f, 0.5f, 0.25f}, pointed("glTexCoordPointer", 4), 0);
    }

    @Test
    public void gradientColoursTheTopThenTheBottom() {
        Sprite sprite = toggle();
        sprite.setGradient(1, 0, 0, 1, 0, 0, 0.5f, 1);
        sprite.draw(gpu.gl);
        float[] colours = pointed("glColorPointer", 16);
        // Values 4 to 7 are the second vertex, red at the top; values 8 to 11 are the third,
        // 0x8000 blue at the bottom.
        assertArrayEquals(new float[] {0x10000, 0, 0, 0x10000}, Arrays.copyOfRange(colours, 4, 8), 0);
        assertArrayEquals(new float[] {0, 0, 0x8000, 0x10000}, Arrays.copyOfRange(colours, 8, 12), 0);
    }

    @Test
    public void pointInIsTrueInsideAndFalseOnAnEdge() {
        Sprite sprite = toggle();
        assertTrue(sprite.pointIn(80, 384));
        assertTrue(sprite.pointIn(143, 447));
        // The quad spans 16 to 144 across and 320 to 448 down; 143,447 is inside, while points on
        // the left edge 16 or the bottom edge 448 count as outside.
        assertFalse(sprite.pointIn(16, 384));
        assertFalse(sprite.pointIn(80, 448));
    }
}
