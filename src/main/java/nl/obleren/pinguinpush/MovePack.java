/*
 * Bundles the animation frames and standing poses for one kind of moving object, so callers can
 * ask for a direction-specific animation without knowing which asset set it came from. The
 * constructor pulls every sprite from the shared game assets reached through the world's context,
 * picking the penguin or enemy set by type; afterwards the pack only hands those references out.
 * For enemies, the die animations are the melting sequences.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;

class MovePack {
    private final World.MovesType moveType;
    private final World world;

    /**
     * The fields hold the very Array and Sprite objects owned by the game assets, not copies, so
     * changing one through a getter affects every pack of the same type.
     */
    private  Array<Sprite> meltFront;
    private  Array<Sprite> meltLeft;
    private  Array<Sprite> meltRight;
    private  Array<Sprite> turnLeftFront;
    private  Array<Sprite> turnFrontRight;
    private  Array<Sprite> turnRightLeft;
    private  Array<Sprite> turnRightBack;
    private  Array<Sprite> turnBackLeft;
    private  Array<Sprite> walkBack;
    private  Array<Sprite> walkFront;
    private  Array<Sprite> walkLeft;
    private  Array<Sprite> walkRight;

    private  Array<Sprite> dieLeft;
    private  Array<Sprite> dieRight;
    private  Array<Sprite> dieFront;
    private  Array<Sprite> dieBack;
    private  Sprite stillLeft;
    private  Sprite stillRight;
    private  Sprite stillFront;
    private  Sprite stillBack;

    public MovePack(World world, World.MovesType type) {
        this.moveType = type;
        this.world = world;
        // The type fixes which fields are filled; any field a case does not assign stays null.
        switch (this.moveType) {
            // The penguin gets a full set: four die directions, four turns that chain left, front,
            // right, back and left again, four walks and four still poses.
            case PINGUIN:
                dieFront = world.getContext().getGameAssets().p_die_front;
                dieRight = world.getContext().getGameAssets().p_die_right;
                dieLeft = world.getContext().getGameAssets().p_die_left;
                dieBack = world.getContext().getGameAssets().p_die_back;
                turnLeftFront = world.getContext().getGameAssets().p_turn_left2front;
                turnFrontRight = world.getContext().getGameAssets().p_turn_front2right;
                turnRightBack = world.getContext().getGameAssets().p_turn_right2back;
                turnBackLeft = world.getContext().getGameAssets().p_turn_back2left;
                walkBack = world.getContext().getGameAssets().p_walk_back;
                walkFront = world.getContext().getGameAssets().p_walk_front;
                walkLeft = world.getContext().getGameAssets().p_walk_left;
                walkRight = world.getContext().getGameAssets().p_walk_right;
                stillRight = world.getContext().getGameAssets().p_right;
                stillLeft = world.getContext().getGameAssets().p_left;
                stillBack = world.getContext().getGameAssets().p_back;
                stillFront = world.getContext().getGameAssets().p_front;
                break;

            // Enemies only face front, left or right, so dieBack, the walk arrays and stillBack
            // remain null; getWalkLeft, getWalkRight, getWalkFront, getWalkBack and getDieBack
            // return null for them.
            case ENEMY:
                dieFront = world.getContext().getGameAssets().enemy_melt_front_horizontal;
                // Right and left deaths use the vertical melt frames, while the front death uses
                // the horizontal ones.
                dieRight = world.getContext().getGameAssets().enemy_melt_right_vertical;
                dieLeft = world.getContext().getGameAssets().enemy_melt_left_vertical;
                stillRight = world.getContext().getGameAssets().enemy_right;
                stillLeft = world.getContext().getGameAssets().enemy_left;
                stillFront = world.getContext().getGameAssets().enemy_front;
                turnRightLeft = world.getContext().getGameAssets().enemy_turn_right2left;
                break;

            // Any other type leaves every sprite field null, so each getter returns null.
            default:
                break;
        }

    }

    public Array<Sprite> getDieFront() {
        return dieFront;
    }

    public Array<Sprite> getDieRight() {
        return dieRight;
    }

    public Array<Sprite> getDieLeft() {
        return dieLeft;
    }

    public Sprite getStillFront() {
        return stillFront;
    }

    public Array<Sprite> getWalkLeft() {
        return walkLeft;
    }

    public Array<Sprite> getWalkRight() {
        return walkRight;
    }

    public Array<Sprite> getWalkFront() {
        return walkFront;
    }

    public Sprite getStillLeft() {
        return stillLeft;
    }

    public Sprite getStillRight() {
        return stillRight;
    }

    /**
     * Filled only for enemies; for the penguin this returns null.
     */
    public Array<Sprite> getTurnRightLeft() {
        return turnRightLeft;
    }

    public Array<Sprite> getWalkBack() {
        return walkBack;
    }

    public Array<Sprite> getDieBack() {
        return dieBack;
    }
}
