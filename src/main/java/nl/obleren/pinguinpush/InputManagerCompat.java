/*
 * Adapts Android's InputManager to the game's own listener type. Factory returns an object that
 * passes the id and device queries straight through and wraps each game listener in an Android
 * listener that hands every callback on. A map from game listener to wrapper lets unregister find
 * the object Android actually holds.
 */
package nl.obleren.pinguinpush;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

import java.util.HashMap;

/**
 * The input devices (game controllers and the like) attached to the phone, and notice when one
 * is added, changed or removed; Factory hands out one backed by Android's InputManager.
 */
interface InputManagerCompat {

	int[] getInputDeviceIds();

	InputDevice getInputDevice(int id);

	void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

	void unregisterInputDeviceListener(InputDeviceListener listener);

	interface InputDeviceListener {
		void onInputDeviceAdded(int deviceId);

		void onInputDeviceChanged(int deviceId);

		void onInputDeviceRemoved(int deviceId);
	}

	class Factory {
		public static InputManagerCompat getInputManager(Context context) {
			final InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
			return new InputManagerCompat() {
				private final HashMap<InputDeviceListener, InputManager.InputDeviceListener> listeners =
					new HashMap<InputDeviceListener, InputManager.InputDeviceListener>();

				@Override
				public int[] getInputDeviceIds() {
					return inputManager.getInputDeviceIds();
				}

				@Override
				public InputDevice getInputDevice(int id) {
					return inputManager.getInputDevice(id);
				}

				@Override
				public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
					// Each callback runs on the thread of the given handler and only hands the
					// device id on.
					InputManager.InputDeviceListener androidListener = new InputManager.InputDeviceListener() {
						@Override
						public void onInputDeviceAdded(int deviceId) {
							listener.onInputDeviceAdded(deviceId);
						}

						@Override
						public void onInputDeviceChanged(int deviceId) {
							listener.onInputDeviceChanged(deviceId);
						}

						@Override
						public void onInputDeviceRemoved(int deviceId) {
							listener.onInputDeviceRemoved(deviceId);
						}
					};
					// Registering the same listener again replaces its entry, so only the newest
					// wrapper can later be unregistered.
					listeners.put(listener, androidListener);
					inputManager.registerInputDeviceListener(androidListener, handler);
				}

				@Override
				public void unregisterInputDeviceListener(InputDeviceListener listener) {
					// remove both finds and forgets the wrapper; a listener never registered gives
					// null and is ignored.
					InputManager.InputDeviceListener androidListener = listeners.remove(listener);
					if (androidListener != null) {
						inputManager.unregisterInputDeviceListener(androidListener);
					}
				}
			};
		}
	}
}
