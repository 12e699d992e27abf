/*
 * Drives the HypnoMe activity end to end under Robolectric. Each test starts it with two
 * registered sensors and a short silent media source, and sends its GL calls to a recording proxy.
 * Taps go through the real touch dispatch, scaled from the 320x480 layout space to screen pixels.
 * The tests then check which textures each frame draws, which sounds play and which spiral is
 * chosen. Texture ids depend on the order in which textures are generated.
 */
package com.braletro.hypnome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HypnoMeTest.GLViewShadow.class)
public class HypnoMeTest {
    /** Robolectric's GL view shadow, recording the pause and resume calls that reach it. */
    @Implements(GLSurfaceView.class)
    public static class GLViewShadow extends ShadowGLSurfaceView {
        /**
         * Static and shared by all tests; launch clears it before setup, whose resume adds the
         * first entry.
         */
        static final List<String> calls = new ArrayList<>();
        @Implementation protected void onPause() { calls.add("pause"); }
        @Implementation protected void onResume() { calls.add("resume"); }
    }

    // Texture ids, in the order onSurfaceCreated builds them; a spiral's is built later.
    private static final int SPLASH = 1, MENU = 2, MON = 3, MOFF = 4, HELP = 5, SPIRAL = 6;

    /**
     * JUnit makes a new instance per test, so the recorder's texture ids restart at 1 and SPLASH
     * to HELP can be fixed numbers.
     */
    private final RecordingGL gpu = new RecordingGL();
    private ActivityController<HypnoMe> controller;
    private HypnoMe activity;
    private TouchSurface surface;
    private SensorManager sensors;

    @Before
    public void launch() {
        // Every media source reports a 100 ms duration and no preparation delay, so the shadow
        // players accept the game's raw sounds and finish quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered before setup, so getDefaultSensor returns these sensors both to the activity
        // and to the hasListener checks.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        GLViewShadow.calls.clear();
        // setup runs create, start and resume, so the activity is running.
        controller = Robolectric.buildActivity(HypnoMe.class).setup();
        activity = controller.get();
        surface = activity.findViewById(R.id.touchsurface);
        // No GL thread runs here, so the surface callback is called by hand; it builds the five
        // fixed textures, ids 1 to 5.
        surface.mRenderer.onSurfaceCreated(gpu.gl, null);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A tap at x,y of the 320x480 space. */
    private void tap(float x, float y) throws Exception {
        DisplayMetrics metrics = (DisplayMetrics) field(surface, "displayMetrics");
        // Only an ACTION_UP is sent, scaled to screen pixels: on a 480x800 screen, tap(80, 384)
        // lands at 120, 640.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                x / 320 * metrics.widthPixels, y / 480 * metrics.heightPixels, 0));
    }

    /** The textures that one frame draws. */
    private List<Integer> frame() {
        gpu.clear();
        surface.mRenderer.onDrawFrame(gpu.gl);
        return gpu.drawn();
    }

    private void tilt(int type, float x, float y, float z) {
        // getDefaultSensor returns the shadow sensor from launch, so the event reaches the
        // activity through the sensor manager.
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type))
                .setValues(new float[] {x, y, z}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    private void assertTint(float r, float g, float b) {
        assertEquals(r, surface.mRenderer.r, 1e-5f);
        assertEquals(g, surface.mRenderer.g, 1e-5f);
        assertEquals(b, surface.mRenderer.b, 1e-5f);
    }

    @Test
    public void startShowsTheSplashAndListensToBothSensors() throws Exception {
        DisplayMetrics metrics = (DisplayMetrics) field(surface, "displayMetrics");
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, metrics.heightPixels);
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.ad)).getText().toString());
        assertTrue(shadowOf(sensors).hasListener(activity, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
        assertTrue(shadowOf(sensors).hasListener(activity, sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)));
        assertEquals(List.of(SPLASH), frame());
    }

    @Test
    public void tapOnTheSplashShowsTheMenuWithItsSound() throws Exception {
        tap(160, 240);
        // The menu quad, then the sound toggle in its on state.
        assertEquals(List.of(MENU, MON), frame());
        assertEquals(R.raw.menuok, shadowOf(surface.mMenuOk).getSourceResId());
        assertTrue(surface.mMenuOk.isPlaying());
    }

    @Test
    public void tapOnABoxStartsItsSpiralWithLoopingMusic() throws Exception {
        tap(160, 240);
        // Boxes are numbered row by row from the top left, so 240,240 is the fourth box, index 3.
        tap(240, 240);
        assertEquals(3, field(surface.mRenderer, "mSpiralIndex"));
        assertEquals(R.raw.ipnosi, shadowOf(surface.mMediaPlayer).getSourceResId());
        assertTrue(surface.mMediaPlayer.isPlaying() && surface.mMediaPlayer.isLooping());
    }

    @Test
    public void eachBoxGivesItsOwnSpiralAndATapElsewhereChangesNothing() throws Exception {
        tap(160, 240);
        float[][] boxes = {{80, 80}, {240, 80}, {80, 240}, {240, 240}};
        for (int i = 0; i < boxes.length; i++) {
            tap(boxes[i][0], boxes[i][1]);
            assertEquals(i, field(surface.mRenderer, "mSpiralIndex"));
            // A tap on the spiral returns to the menu before the next box is tried.
            tap(160, 240);
        }
        MediaPlayer music = surface.mMediaPlayer;
        // 300,400 hits no box, toggle or help button, so index 3 and the same music player stay.
        tap(300, 400);
        assertEquals(List.of(MENU, MON), frame());
        assertEquals(3, field(surface.mRenderer, "mSpiralIndex"));
        assertEquals(music, surface.mMediaPlayer);
    }

    @Test
    public void tapOnTheSpiralGoesBackToTheMenuAndStopsTheMusic() throws Exception {
        tap(160, 240);
        tap(80, 80);
        MediaPlayer music = surface.mMediaPlayer;
        tap(160, 240);
        assertEquals(List.of(MENU, MON), frame());
        assertFalse(music.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void helpOpensWithTheMenuSoundAndATapReturns() throws Exception {
        tap(160, 240);
        // Advancing one second lets the 100 ms menu sound finish, so the next check proves that
        // the help tap plays it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(surface.mMenuOk.isPlaying());
        tap(200, 350);
        assertEquals(List.of(HELP), frame());
        assertTrue(surface.mMenuOk.isPlaying());
        assertEquals(-1, field(surface.mRenderer, "mSpiralIndex"));
        tap(160, 240);
        assertEquals(List.of(MENU, MON), frame());
    }

    @Test
    public void soundToggleSwapsItsTextureAndSilencesTheSpiral() throws Exception {
        tap(160, 240);
        tap(80, 384);
        assertEquals(List.of(MENU, MOFF), frame());
        tap(80, 80);
        // With sound off, choosing a box creates no music player.
        assertNull(surface.mMediaPlayer);
        tap(160, 240);
        tap(80, 384);
        assertEquals(List.of(MENU, MON), frame());
    }

    @Test
    public void tiltSetsTheTintScaledAndClamped() {
        tilt(Sensor.TYPE_ACCELEROMETER, 9.8f, -10, 30);
        // Each expected channel equals 1 - value/20 clipped to 0..1: 9.8 gives 0.51, -10 gives 1.5
        // clipped to 1, and 30 gives -0.5 clipped to 0.
        assertTint(0.51f, 1, 0);
        tilt(Sensor.TYPE_ORIENTATION, 0, 20, 10);
        // Orientation values 0, 20 and 10 give 1, 0 and 0.5 the same way.
        assertTint(1, 0, 0.5f);
    }

    @Test
    public void anotherSensorLeavesTheTint() {
        tilt(Sensor.TYPE_ACCELEROMETER, 10, 10, 10);
        // The gyroscope is not registered, so this event goes to the activity directly; the 0.5
        // tint must survive it.
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                .setValues(new float[] {0, 0, 0}).build());
        assertTint(0.5f, 0.5f, 0.5f);
    }

    @Test
    public void surfaceBuildsEveryTextureAtItsBitmapsSize() throws Exception {
        // onSurfaceCreated in launch generated the splash, menu, on, off and help textures.
        assertEquals(5, gpu.args("glGenTextures").size());
        tap(160, 240);
        frame();
        // the menu's full-screen quad, then the 128x128 toggle
        List<Object[]> quads = gpu.args("glVertexPointer");
        // Argument 3 is the vertex buffer, and its element 3 is the second vertex's x, half the
        // quad's width: 160 for the 320-wide menu and 64 for the 128-wide toggle.
        assertEquals(160f, ((FloatBuffer) quads.get(0)[3]).get(3), 0);
        assertEquals(64f, ((FloatBuffer) quads.get(1)[3]).get(3), 0);
    }

    @Test
    public void spiralFramesBuildThenDrawTintedAndTurning() throws Exception {
        tap(160, 240);
        tap(80, 80);
        surface.mRenderer.r = 0.25f;
        surface.mRenderer.g = 0.75f;
        surface.mRenderer.b = 1;
        // The first spiral frame only builds the spiral texture, id 6, and draws nothing; the next
        // frame draws it.
        assertEquals(List.of(), frame());
        assertEquals(1, gpu.args("glGenTextures").size());
        assertEquals(List.of(SPIRAL), frame());
        IntBuffer colour = (IntBuffer) gpu.args("glColorPointer").get(0)[3];
        // Colours are 16.16 fixed point with 0x10000 as 1.0. The first vertex gets 1 minus each
        // tint channel, so 0.25, 0.75 and 1 become 0xC000, 0x4000 and 0.
        assertEquals(List.of(0xC000, 0x4000, 0, 0x10000), List.of(colour.get(0), colour.get(1), colour.get(2), colour.get(3)));
        // The first drawn frame is unrotated; each later frame adds 4 degrees.
        assertTrue(gpu.args("glRotatef").isEmpty());
        frame();
        assertEquals(4f, gpu.args("glRotatef").get(0)[0]);
        frame();
        assertEquals(8f, gpu.args("glRotatef").get(0)[0]);
    }

    @Test
    public void pauseAndResumeReachTheViewAndStopEndsEverySound() throws Exception {
        tap(160, 240);
        tap(80, 80);
        MediaPlayer menuOk = surface.mMenuOk, music = surface.mMediaPlayer;
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(activity));
        controller.stop();
        // The resume comes from setup in launch and the pause from controller.pause; stop adds
        // neither.
        assertEquals(List.of("resume", "pause"), GLViewShadow.calls);
        assertFalse(menuOk.isPlaying());
        assertFalse(music.isPlaying());
    }
}
