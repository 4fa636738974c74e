/*
 * Stand-in for Android's GL binding, whose methods are native and exist only on a device.
 * EGL10's constants create one; the game's drawing goes through the GL20 stand-in instead.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
