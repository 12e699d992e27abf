package com.braletro.hypnome;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** The tests' stand-in for the GPU: a GL10 that records every call and hands out texture ids. */
class RecordingGL implements InvocationHandler {
    final List<String> names = new ArrayList<>();
    final List<Object[]> args = new ArrayList<>();
    /**
     * Every GL10 call lands in invoke, which returns null, so a method with a primitive result
     * would throw here.
     */
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    private int nextTexture = 1;

    @Override public Object invoke(Object proxy, Method method, Object[] a) {
        // Ids start at 1 and count up in build order, written at the offset the caller passes.
        if (method.getName().equals("glGenTextures")) ((int[]) a[1])[(Integer) a[2]] = nextTexture++;
        names.add(method.getName());
        args.add(a);
        return null;
    }

    void clear() {
        names.clear();
        args.clear();
    }

    /** The arguments of each call of the named method, in order. */
    List<Object[]> args(String name) {
        List<Object[]> found = new ArrayList<>();
        // names and args are filled together, so one index gives a call's name and its arguments.
        for (int i = 0; i < names.size(); i++) if (names.get(i).equals(name)) found.add(args.get(i));
        return found;
    }

    /** The texture bound at each glDrawArrays, 0 where texturing was off. */
    List<Integer> drawn() {
        List<Integer> drawn = new ArrayList<>();
        int bound = 0;
        boolean textured = true;
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (name.equals("glBindTexture")) bound = (Integer) args.get(i)[1];
            // Texturing starts on, and only glEnable or glDisable of GL_TEXTURE_2D changes it.
            if (name.matches("gl(En|Dis)able") && (Integer) args.get(i)[0] == GL10.GL_TEXTURE_2D) textured = name.equals("glEnable");
            if (name.equals("glDrawArrays")) drawn.add(textured ? bound : 0);
        }
        return drawn;
    }
}
