/*
 * Tracks which game controllers are attached by registering with the libGDX Controllers system and
 * keeping a list that connect and disconnect events keep current. Input callbacks, including d-pad
 * direction changes, take no action and return false, so each event is left for other listeners.
 * Other code asks hasControllers whether any controller is currently known.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

class PPControllerListener implements ControllerListener {

    private final int BUTTON_X = 99;
    private final int BUTTON_Y = 100;
    private final int BUTTON_A = 96;
    private final int BUTTON_B = 97;
    private final int BUTTON_BACK = 67;
    private final int BUTTON_START = 108;
    private final int BUTTON_L1 = 102;
    private final int BUTTON_L2 = 104;
    private final int BUTTON_R1 = 103;
    private final int BUTTON_R2 = 105;
    private final int DPAD_LEFT = 21;
    private final int DPAD_RIGHT = 22;
    private final int DPAD_CENTER = 23;
    private final int DPAD_UP = 19;
    private final int DPAD_DOWN = 20;

    /**
     * Starts as an empty array so hasControllers still works if registration below fails, and is
     * replaced by the list Controllers returns when it succeeds.
     */
    private Array<Controller> controllers = new Array<Controller>();

    public PPControllerListener() {
        // Failures while registering with the controller system are swallowed, leaving the list of
        // controllers empty.
        try {
            Controllers.addListener(this);
            controllers = Controllers.getControllers();
        } catch (Exception e) {
        }
    }

    @Override
    public void connected(Controller controller) {
        // Passing false makes contains compare with equals rather than identity, and the check
        // stops a controller already in the list from being added twice.
        if (!controllers.contains(controller, false))
            controllers.add(controller);
    }

    @Override
    public void disconnected(Controller controller) {
        // Uses the same equals comparison as connected, so a controller not in the list is
        // ignored.
        if (controllers.contains(controller, false))
            controllers.removeValue(controller, false);
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        // Returning false marks the event as not handled, letting other registered listeners
        // receive it.
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
    }

    @Override
    public boolean povMoved(Controller controller, int axisCode, PovDirection direction) {
        // Every direction, including center, falls through to break, so a d-pad change has no
        // effect here.
        switch (direction) {
            case center:
                break;
            case east:
                break;
            case north:
                break;
            case northEast:
                break;
            case northWest:
                break;
            case south:
                break;
            case southEast:
                break;
            case southWest:
                break;
            case west:
                break;
            default:
                break;

        }
        return false;
    }

    @Override
    public boolean accelerometerMoved(Controller controller, int accelerometerCode, Vector3 value) {
        return false;
    }

    @Override
    public boolean xSliderMoved(Controller controller, int sliderCode, boolean value) {
        return false;
    }

    @Override
    public boolean ySliderMoved(Controller controller, int sliderCode, boolean value) {
        return false;
    }

    public boolean hasControllers() {
        // True once at least one controller is listed; false when none are attached or
        // registration failed.
        return controllers.size > 0;
    }

}
