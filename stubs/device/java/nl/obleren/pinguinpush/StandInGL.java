/*
 * Stand-in for the phone's GPU. gl10() is the GL10 handed to libGDX's surface callbacks; it only
 * names a GL ES 2.0 version. gl20() does libGDX's GL20 calls without drawing anything: it hands
 * out ids and locations, reports shaders compiled, programs linked and frame buffers complete, and answers
 * every other query with nothing.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

class StandInGL {

	static GL10 gl10() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
	}

	static GL20 gl20() {
		final AtomicInteger ids = new AtomicInteger();
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
			(proxy, method, args) -> {
				String name = method.getName();
				Class<?> type = method.getReturnType();
				if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
					int parameter = (Integer) args[1];
					((IntBuffer) args[2]).put(0, parameter == GL20.GL_COMPILE_STATUS || parameter == GL20.GL_LINK_STATUS ? 1 : 0);
				}
				if (name.equals("glCheckFramebufferStatus")) {
					return GL20.GL_FRAMEBUFFER_COMPLETE;
				}
				if (name.equals("glGetString")) {
					return "OpenGL ES 2.0";
				}
				if (type == int.class) {
					return name.startsWith("glGen") || name.startsWith("glCreate") || name.endsWith("Location") ? ids.incrementAndGet() : 0;
				}
				if (type == boolean.class) {
					return false;
				}
				if (type == float.class) {
					return 0f;
				}
				return type == String.class ? "" : null;
			});
	}
}
