/*
 * Moves one enemy across World's grid of cells, chasing the penguin's cell and dying when ice hits
 * it. Each non-shadow render call advances a state machine. calculateMovement slides the sprite by
 * moveX or moveY until a whole block is crossed, then a moveColumn/moveRow method calls
 * setPosition to reassign the cell and turnOrReverse to pick the next direction. setState reserves
 * the next cell in World and, on a change of axis or a horizontal reversal, starts a turn
 * animation that calculateFrame plays before sliding resumes. checkNewTarget copies the penguin's
 * cell into a pending target and adopts it only when the enemy sits exactly on a cell. setMoves
 * must run before the first render, because the sprite and turn frames come from the MovePack.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

/**
 * Holds the grid position, sub-cell slide offsets, movement and life state, and sprite frames for
 * one enemy; all per-frame updates run from render.
 */
class Enemy {

    private final World world;
    /**
     * Life state reusing the penguin's enum: ALIVE, then DYING while the die frames play, then
     * DEAD once die() runs.
     */
    private World.PinguinState enemyState = World.PinguinState.ALIVE;

    /**
     * Starts as WAITING, so the first update looks for a free neighbour through
     * continueFromWaiting.
     */
    private MovementState state = MovementState.WAITING;
    /**
     * Direction before the last animated change, null until setState first starts a turn;
     * calculateFrame only runs after that, because doTurnAnimation is set together with it.
     */
    private MovementState oldState;

    /**
     * Cell origin in board pixels, set in setPosition as the margin plus the index times the block
     * size.
     */
    private float xPix = 0.0f;
    private float yPix = 0.0f;
    /**
     * Screen position derived from xPix/yPix by World.calcX/calcY; render and getBoundingRectangle
     * add the slide offsets to it.
     */
    private float x = 0.0f;
    private float y = 0.0f;
    /**
     * Slide offsets within the current step; they grow in the direction of travel until they pass
     * one block size, then reset to exactly 0. moveY is subtracted from the screen y, so a
     * positive value draws the enemy lower.
     */
    private float moveY = 0.0f;
    private float moveX = 0.0f;

    /**
     * Frame drawn by render; calculateFrame and calculateDying swap it.
     */
    private Sprite sprite;
    private MovePack moves;
    private Array<Sprite> dyingAnimation;
    /**
     * Turn strip from MovePack.getTurnRightLeft; calculateFrame reads it both forward and
     * mirrored.
     */
    private Array<Sprite> turnAnimation;

    /**
     * Turn frames advanced per second of delta: with delta 1/60 s, 45 times delta is 0.75, which
     * rounds to one frame per call.
     */
    private float turningSpeed = 45f;

    /**
     * Die frames per second: with delta 1/60 s, 1.25 rounds to one frame per call.
     */
    private float dieSpeed = 75.0f;

    /**
     * -1 marks an enemy that setPosition has not placed yet.
     */
    private int row = -1;
    private int col = -1;
    /**
     * Target cell adopted by checkNewTarget and steered toward by continueToTarget and
     * turnOrReverse.
     */
    private int targetRow = 0;
    private int targetColumn = 0;
    private int dyingFrame = 0;
    private int turningFrameNr = 0;

    /**
     * Pending target written by setTarget; it is copied into targetRow/targetColumn only on a cell
     * boundary.
     */
    private int newTargetRow = 0;
    private int newTargetColumn = 0;

    private boolean newTarget = false;

    /**
     * Cleared by die() and read through isActive.
     */
    private boolean active = true;

    /**
     * While true, calculateMovement plays turn frames instead of sliding; setState sets it and a
     * finished turn clears it.
     */
    private boolean doTurnAnimation = false;
    /**
     * Direction of the back-and-forth frame counter used while WAITING.
     */
    private boolean turningWaitingRight = true;

    /**
     * Picks between the two preference orders in each turnOrReverseAlt method.
     */
    private Random rand;

    /**
     * Creates enemy in the world.
     *
     * @param world The world.
     */
    public Enemy(final World world) {
        // Only the world and the random generator are set here; the sprite and frames arrive later
        // through setMoves.
        this.world = world;
        rand = new Random();
    }

    /**
     * Draws the enemy. Only the non-shadow pass advances movement or the die animation, so a
     * shadow pass and a normal pass in the same frame advance state once.
     */
    public void render(SpriteBatch batch, float delta, float scrollX, float scrollY,
                       boolean shadow) {
        // Nothing is drawn or updated unless the game is RUNNING or the level has not started yet.
        if (world.getContext().getState() == PinguinPush.GameState.RUNNING
                || !world.getCurrentLevel().isStarted()) {
            if (shadow) {
                // The shadow sits at the same position shifted by world.shadowShift on both axes,
                // tinted black with world.shadowAlfa.
                sprite.setBounds(getX() + moveX - scrollX - world.shadowShift,
                        getY() - moveY + scrollY - world.shadowShift, world.getContext()
                                .getBlockSize(), world.getContext().getBlockSize());
                sprite.setColor(Color.BLACK);
                sprite.setAlpha(world.shadowAlfa);
            } else {
                // Colour and alpha are restored here because the same Sprite may have been tinted
                // for the shadow pass.
                sprite.setColor(Color.WHITE);
                sprite.setAlpha(1.0f);
                sprite.setBounds(getX() + moveX - scrollX, getY() - moveY + scrollY, world
                        .getContext().getBlockSize(), world.getContext().getBlockSize());
            }
            sprite.draw(batch);
            if (!shadow) {
                if (enemyState == World.PinguinState.DYING) {
                    // A dying enemy only plays its die frames; movement and collision checks stop.
                    calculateDying(delta);
                } else {
                    // The first argument is a distance in pixels (speed times delta); the second
                    // is the raw delta for the turn frame counter.
                    calculateMovement(world.getEnemySpeed() * delta, delta);
                }
            }
        }
    }

    /**
     * Plays the turn strip for a change from oldState to state. It advances turningFrameNr by
     * round(delta * turningSpeed), at least 1, and finishes when the counter reaches last: the
     * counter resets, doTurnAnimation clears and the still sprite for the new direction shows.
     * last is the full strip for a horizontal reversal and half of it for a change of axis. Each
     * finished turn resets the counter to 0, so a turn that follows a completed turn starts from 0.
     */
    private void calculateFrame(MovementState state, float delta) {
        int last;
        switch (state) {
            case GOINGRIGHT:
                // last stays 0 when oldState is not one of the listed directions, so the first
                // call finishes the turn at once.
                last = 0;
                switch (getOldState()) {
                    case GOINGBOTTOM:
                    case GOINGTOP:
                        // Integer division happens before the float subtraction. For 8 frames, 8/2
                        // is 4, 4 - 0.5 is 3.5 and Math.round gives 4; for 9 frames, 9/2 is also
                        // 4, giving 4 again.
                        last = Math.round(turnAnimation.size / 2 - 0.5f);
                        break;
                    case GOINGLEFT:
                        last = turnAnimation.size;
                        break;
                }

                // With delta under about 0.011 s, 45 times delta is below 0.5 and rounds to 0, so
                // the counter still takes a step of 1.
                turningFrameNr += Math.max(1, Math.round(delta * turningSpeed));
                if (turningFrameNr >= last) {
                    turningFrameNr = 0;
                    setDoTurnAnimation(false);
                    sprite = moves.getStillRight();
                } else {
                    switch (getOldState()) {
                        case GOINGBOTTOM:
                        case GOINGTOP:
                            // With 8 frames and last 4, counter values 1, 2, 3 select frames 3, 2,
                            // 1, walking the first half backward.
                            sprite = turnAnimation.get(turnAnimation.size - last - turningFrameNr);
                            break;
                        case GOINGLEFT:
                            // With 8 frames, counter values 1 to 7 select frames 7 down to 1,
                            // playing the strip backward.
                            sprite = turnAnimation.get(turnAnimation.size - turningFrameNr);
                            break;
                    }
                }
                break;
            case GOINGLEFT:
                last = 0;
                switch (getOldState()) {
                    case GOINGBOTTOM:
                    case GOINGTOP:
                        last = Math.round(turnAnimation.size / 2 - 0.5f);
                        break;
                    case GOINGRIGHT:
                        last = turnAnimation.size;
                        break;
                }

                turningFrameNr += Math.max(1, Math.round(delta * turningSpeed));
                if (turningFrameNr >= last) {
                    turningFrameNr = 0;
                    setDoTurnAnimation(false);
                    sprite = moves.getStillLeft();
                } else {
                    switch (getOldState()) {
                        case GOINGBOTTOM:
                        case GOINGTOP:
                            // With 8 frames and last 4, counter values 1, 2, 3 select frames 5, 6,
                            // 7.
                            sprite = turnAnimation.get(turnAnimation.size - last + turningFrameNr);
                            break;
                        case GOINGRIGHT:
                            // Counter values 1 to 7 select frames 1 to 7, playing the strip
                            // forward, the mirror of the right turn.
                            sprite = turnAnimation.get(turningFrameNr);
                            break;
                    }
                }
                break;
            case GOINGTOP:
                // Vertical turns use half the strip, and both up and down end on the front still
                // sprite.
                last = Math.round(turnAnimation.size / 2 - 0.5f);

                turningFrameNr += Math.max(1, Math.round(delta * turningSpeed));
                if (turningFrameNr >= last) {
                    turningFrameNr = 0;
                    setDoTurnAnimation(false);
                    sprite = moves.getStillFront();
                } else {
                    // When oldState is vertical no branch matches, so the sprite stays unchanged
                    // while the counter runs out.
                    switch (getOldState()) {
                        case GOINGRIGHT:
                            // For 8 frames, coming from the right selects frames 1, 2, 3; coming
                            // from the left, size minus the counter selects 7, 6, 5.
                            sprite = turnAnimation.get(turningFrameNr);
                            break;
                        case GOINGLEFT:
                            sprite = turnAnimation.get(turnAnimation.size - turningFrameNr);
                            break;
                    }
                }
                break;
            case GOINGBOTTOM:
                last = Math.round(turnAnimation.size / 2 - 0.5f);

                turningFrameNr += Math.max(1, Math.round(delta * turningSpeed));
                if (turningFrameNr >= last) {
                    turningFrameNr = 0;
                    setDoTurnAnimation(false);
                    sprite = moves.getStillFront();
                } else {
                    switch (getOldState()) {
                        case GOINGRIGHT:
                            // Same frame choice as the upward turn.
                            sprite = turnAnimation.get(turningFrameNr);
                            break;
                        case GOINGLEFT:
                            sprite = turnAnimation.get(turnAnimation.size - turningFrameNr);
                            break;
                    }
                }
                break;
            // This branch never clears doTurnAnimation; it keeps swinging the counter through the
            // strip on every call.
            case WAITING:
                int full = turnAnimation.size;
                // The oldState cases fall through. A vertical oldState resets the counter to the
                // half-way index on every call, and every case except GOINGLEFT ends with
                // turningWaitingRight true.
                switch (getOldState()) {
                    case GOINGBOTTOM:
                        turningWaitingRight = false;
                        last = Math.round(turnAnimation.size / 2 - 0.5f);
                        turningFrameNr = last;
                    // fall through
                    case GOINGTOP:
                        turningWaitingRight = true;
                        last = Math.round(turnAnimation.size / 2 - 0.5f);
                        turningFrameNr = last;
                    // fall through
                    case GOINGRIGHT:
                        turningWaitingRight = true;
                        break;
                    case GOINGLEFT:
                        turningWaitingRight = false;
                        break;
                }
                // The switch above writes the flag again on every call, so a reversal set below
                // holds only for the current call.
                if (turningWaitingRight) {
                    // Counting up is clamped at the last index, full - 1. Counting down is clamped
                    // at 0, and the frame is then read mirrored as size - 1 - counter.
                    turningFrameNr += Math.round(delta * turningSpeed);
                    if (turningFrameNr >= full) {
                        turningFrameNr = full - 1;
                        turningWaitingRight = false;
                    }
                    sprite = turnAnimation.get(turningFrameNr);
                } else {
                    turningFrameNr -= Math.round(delta * turningSpeed);
                    if (turningFrameNr <= 0) {
                        turningFrameNr = 0;
                        turningWaitingRight = true;
                    }
                    sprite = turnAnimation.get(turnAnimation.size - 1 - turningFrameNr);
                }
                break;
        }
    }

    /**
     * Chooses the direction after arriving on a new cell, given the direction just travelled.
     * First it keeps going if the target lies further that way, world.canGoOn allows it and the
     * cell ahead is free. Otherwise it turns onto the other axis toward the target, or keeps going
     * if possible, and finally falls back to the random turnOrReverseAlt method for that
     * direction. Keeping the direction in the first test returns without calling setState.
     */
    private void turnOrReverse(MovementState direction) {
        switch (direction) {
            case GOINGLEFT:
                // Example: at (3,5) with target (3,2), canGoOn true and (3,4) free, the enemy
                // keeps going left.
                if (targetColumn < col && world.canGoOn(this)
                        && world.isEmptyCell(row, col - 1, true, this)) {
                    return;
                }
                // Only a target strictly above or below triggers a turn here; an equal row falls
                // through.
                if (targetRow < row && world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return;
                }
                if (targetRow > row && world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return;
                }
                if (world.canGoOn(this) && world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return;
                }
                turnOrReverseAltLeft();
                break;
            case GOINGRIGHT:
                if (targetColumn > col && world.canGoOn(this)
                        && world.isEmptyCell(row, col + 1, true, this)) {
                    return;
                }
                if (targetRow < row && world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return;
                }
                if (targetRow > row && world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return;
                }
                if (world.canGoOn(this) && world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return;
                }
                turnOrReverseAltRight();
                break;
            // Vertical travel mirrors the horizontal case, with the target column deciding between
            // left and right.
            case GOINGTOP:
                if (targetRow < row && world.canGoOn(this)
                        && world.isEmptyCell(row - 1, col, true, this)) {
                    return;
                }
                if (targetColumn < col && world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return;
                }
                if (targetColumn > col && world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return;
                }
                if (world.canGoOn(this) && world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return;
                }
                turnOrReverseAltTop();
                break;
            case GOINGBOTTOM:
                if (targetRow > row && world.canGoOn(this)
                        && world.isEmptyCell(row + 1, col, true, this)) {
                    return;
                }
                if (targetColumn < col && world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return;
                }
                if (targetColumn > col && world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return;
                }
                if (world.canGoOn(this) && world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return;
                }
                turnOrReverseAltBottom();
                break;
        }
    }

    /**
     * Checks test but does not reverse or does not go on
     *
     * @return False if nothing to do
     */
    private boolean turnOrReverseAltLeft() {
        // Used when the enemy is blocked after going left. A random 0 or 1 picks one of two
        // orders: one prefers up, the other down, each only toward the target. Both then try right
        // if the target is not to the left, then the remaining free neighbours, and end in
        // WAITING. nextInt(2) yields only 0 or 1, so the method always returns true; turnOrReverse
        // ignores the result.
        switch (rand.nextInt(2)) {
            case 0:
                if (targetRow <= row && world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                if (targetColumn >= col && world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                if (world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                if (world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                if (world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                setState(MovementState.WAITING);
                return true;
            // Order 1 starts downward instead of upward; the rest matches order 0.
            case 1:
                if (targetRow >= row && world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                if (targetColumn >= col && world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                if (world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                if (world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                if (world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                setState(MovementState.WAITING);
                return true;
        }
        return false;
    }

    /**
     * Checks test but does not reverse or does not go on
     *
     * @return False if nothing to do
     */
    private boolean turnOrReverseAltRight() {
        // Used when the enemy is blocked after going right. Order 0 prefers down and order 1
        // prefers up, each only toward the target. Both then try left if the target is not to the
        // right, then the remaining free neighbours, and end in WAITING. Always returns true.
        switch (rand.nextInt(2)) {
            case 0:
                if (targetRow >= row && world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                if (targetColumn <= col && world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                if (world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                if (world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                if (world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                setState(MovementState.WAITING);
                return true;
            case 1:
                if (targetRow <= row && world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                if (targetColumn <= col && world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                if (world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                if (world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                if (world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                setState(MovementState.WAITING);
                return true;
        }
        return false;
    }

    /**
     * Checks test but does not reverse or does not go on
     *
     * @return False if nothing to do
     */
    private boolean turnOrReverseAltBottom() {
        // Used when the enemy is blocked after going down. Order 0 prefers right then up, and
        // order 1 prefers left then up, each tied to the target's side. Both then try the
        // remaining free neighbours and end in WAITING.
        switch (rand.nextInt(2)) {
            case 0:
                if (targetColumn >= col && world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                if (targetRow <= row && world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                if (world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                if (world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                if (world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                setState(MovementState.WAITING);
                return true;
            case 1:
                if (targetColumn <= col && world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                if (targetRow <= row && world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                if (world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                if (world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                if (world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                setState(MovementState.WAITING);
                return true;
        }
        return false;
    }

    /**
     * Checks test but does not reverse or does not go on
     *
     * @return False if nothing to do
     */
    private boolean turnOrReverseAltTop() {
        // Used when the enemy is blocked after going up. Order 0 ignores the target and tries
        // left, down, right and up. Order 1 first tries right and down toward the target, then
        // left and up. Both end in WAITING.
        switch (rand.nextInt(2)) {
            case 0:
                if (world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                if (world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                if (world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                if (world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                if (world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                setState(MovementState.WAITING);
                return true;
            case 1:
                if (targetColumn >= col && world.isEmptyCell(row, col + 1, true, this)) {
                    setState(MovementState.GOINGRIGHT);
                    return true;
                }
                if (targetRow >= row && world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                if (world.isEmptyCell(row, col - 1, true, this)) {
                    setState(MovementState.GOINGLEFT);
                    return true;
                }
                if (world.isEmptyCell(row - 1, col, true, this)) {
                    setState(MovementState.GOINGTOP);
                    return true;
                }
                if (world.isEmptyCell(row + 1, col, true, this)) {
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                }
                setState(MovementState.WAITING);
                return true;
        }
        return false;
    }

    private void setDoTurnAnimation(boolean b) {
        doTurnAnimation = b;
    }

    /**
     * Advances one frame in the current direction. While a turn plays, the position is frozen and
     * only the frames change. Otherwise the offset grows by delta pixels; once it passes one block
     * size it resets to 0 and the enemy moves one cell, which also picks the next direction. Ice
     * collision is tested every frame, even mid-turn, and takes priority over the penguin check.
     */
    private void calculateMovement(float delta, float frameDelta) {

        switch (state) {
            case GOINGRIGHT:
                if (doTurnAnimation) {
                    calculateFrame(state, frameDelta);
                } else {
                    // Example: with block size 64 and 4 px per frame, moveX reaches 68 after 17
                    // frames, which is above 64. It resets to 0 and the column increments, and the
                    // 4 px overshoot is dropped.
                    moveX += delta;
                    if (moveX > world.getContext().getBlockSize()) {
                        moveX = 0;
                        moveColumnRight();
                    }
                }
                if (world.isCollisionToIce(this)) {
                    // The die frames are chosen from the direction of travel.
                    setDying(state);
                } else {
                    world.checkCollisionToPinguin(this);
                }
                break;
            case GOINGLEFT:
                if (doTurnAnimation) {
                    calculateFrame(state, frameDelta);
                } else {
                    // Leftward and upward travel use negative offsets, so the boundary test
                    // compares against minus the block size.
                    moveX -= delta;
                    if (moveX < -world.getContext().getBlockSize()) {
                        moveX = 0;
                        moveColumnLeft();
                    }
                }
                if (world.isCollisionToIce(this)) {
                    setDying(state);
                } else {
                    world.checkCollisionToPinguin(this);
                }
                break;
            case GOINGTOP:
                if (doTurnAnimation) {
                    calculateFrame(state, frameDelta);
                } else {
                    moveY -= delta;
                    if (moveY < -world.getContext().getBlockSize()) {
                        moveY = 0;
                        moveRowTop();
                    }
                }
                if (world.isCollisionToIce(this)) {
                    setDying(state);
                } else {
                    world.checkCollisionToPinguin(this);
                }
                break;
            case GOINGBOTTOM:
                if (doTurnAnimation) {
                    calculateFrame(state, frameDelta);
                } else {
                    moveY += delta;
                    if (moveY > world.getContext().getBlockSize()) {
                        moveY = 0;
                        moveRowBottom();
                    }
                }
                if (world.isCollisionToIce(this)) {
                    setDying(state);
                } else {
                    world.checkCollisionToPinguin(this);
                }
                break;
            case WAITING:
                // WAITING never slides. Unless ice hits the enemy, each frame it swings the turn
                // frames and tries to leave.
                if (doTurnAnimation) {
                    calculateFrame(state, frameDelta);
                }
                if (world.isCollisionToIce(this)) {
                    setDying(state);
                } else {
                    // Passes the fields row and col as they stand.
                    continueFromWaiting(row, col);
                }
                break;
        }
    }

    /**
     * Leaves WAITING toward the first free neighbour in the fixed order down, up, left, right,
     * ignoring the target. If all four are blocked the state stays WAITING and this runs again
     * next frame.
     */
    private void continueFromWaiting(int row, int col) {
        if (world.isEmptyCell(row + 1, col, true, this)) {
            setState(MovementState.GOINGBOTTOM);
            return;
        } else if (world.isEmptyCell(row - 1, col, true, this)) {
            setState(MovementState.GOINGTOP);
            return;
        } else if (world.isEmptyCell(row, col - 1, true, this)) {
            setState(MovementState.GOINGLEFT);
            return;
        } else if (world.isEmptyCell(row, col + 1, true, this)) {
            setState(MovementState.GOINGRIGHT);
        }
    }

    /**
     * Picks a direction toward a newly adopted target. The current direction is kept whenever its
     * next cell is free, even if it leads away from the target; setState with the same direction
     * reserves that cell again without starting a turn. Otherwise it tries, in order: the axis
     * with the larger distance, a straight move along a shared row or column, looser preferences,
     * any free neighbour, and finally WAITING. The parameters shadow the fields, and the only
     * caller passes the fields themselves.
     */
    private void continueToTarget(int targetRow, int targetColumn) {
        if (getState() == MovementState.GOINGBOTTOM
                && world.isEmptyCell(getRow() + 1, getColumn(), true, this)) {
            setState(MovementState.GOINGBOTTOM);
            return;
        } else if (getState() == MovementState.GOINGTOP
                && world.isEmptyCell(getRow() - 1, getColumn(), true, this)) {
            setState(MovementState.GOINGTOP);
            return;
        } else if (getState() == MovementState.GOINGLEFT
                && world.isEmptyCell(getRow(), getColumn() - 1, true, this)) {
            setState(MovementState.GOINGLEFT);
            return;
        } else if (getState() == MovementState.GOINGRIGHT
                && world.isEmptyCell(getRow(), getColumn() + 1, true, this)) {
            setState(MovementState.GOINGRIGHT);
            return;
        }
        // Example: at (2,2) with target (5,3), rows differ by 3 and columns by 1, so
        // targetRowMoreDiff is true and the enemy goes down if (3,2) is free. With target (4,4)
        // the two distances tie, the result is false, and a column move is tried first.
        if (targetRow > getRow() && targetRowMoreDiff(row, col)
                && world.isEmptyCell(getRow() + 1, getColumn(), true, this)) {
            setState(MovementState.GOINGBOTTOM);
        } else if (targetRow < getRow() && targetRowMoreDiff(row, col)
                && world.isEmptyCell(getRow() - 1, getColumn(), true, this)) {
            setState(MovementState.GOINGTOP);
        } else if (targetColumn < getColumn() && !targetRowMoreDiff(row, col)
                && world.isEmptyCell(getRow(), getColumn() - 1, true, this)) {
            setState(MovementState.GOINGLEFT);
        } else if (targetColumn > getColumn() && !targetRowMoreDiff(row, col)
                && world.isEmptyCell(getRow(), getColumn() + 1, true, this)) {
            setState(MovementState.GOINGRIGHT);
        } else if (targetRow == getRow() && targetColumn < getColumn()
                && world.isEmptyCell(getRow(), getColumn() - 1, true, this)) {
            setState(MovementState.GOINGLEFT);
        } else if (targetRow == getRow() && targetColumn > getColumn()
                && world.isEmptyCell(getRow(), getColumn() + 1, true, this)) {
            setState(MovementState.GOINGRIGHT);
        } else if (targetRow > getRow() && targetColumn == getColumn()
                && world.isEmptyCell(getRow() + 1, getColumn(), true, this)) {
            setState(MovementState.GOINGBOTTOM);
        } else if (targetRow < getRow() && targetColumn == getColumn()
                && world.isEmptyCell(getRow() - 1, getColumn(), true, this)) {
            setState(MovementState.GOINGTOP);
        } else if (targetRow >= getRow() && world.isEmptyCell(getRow() + 1, getColumn(), true, this)) {
            setState(MovementState.GOINGBOTTOM);
        } else if (targetRow < getRow() && world.isEmptyCell(getRow() - 1, getColumn(), true, this)) {
            setState(MovementState.GOINGTOP);
        } else if (targetColumn <= getColumn()
                && world.isEmptyCell(getRow(), getColumn() - 1, true, this)) {
            setState(MovementState.GOINGLEFT);
        } else if (targetColumn > getColumn()
                && world.isEmptyCell(getRow(), getColumn() + 1, true, this)) {
            setState(MovementState.GOINGRIGHT);
        } else if (world.isEmptyCell(getRow() + 1, getColumn(), true, this)) {
            setState(MovementState.GOINGBOTTOM);
        } else if (world.isEmptyCell(getRow() - 1, getColumn(), true, this)) {
            setState(MovementState.GOINGTOP);
        } else if (world.isEmptyCell(getRow(), getColumn() - 1, true, this)) {
            setState(MovementState.GOINGLEFT);
        } else if (world.isEmptyCell(getRow(), getColumn() + 1, true, this)) {
            setState(MovementState.GOINGRIGHT);
        } else {
            setState(MovementState.WAITING);
        }
    }

    /**
     * Moves the enemy to a cell. It deregisters the enemy from the old cell, registers it with the
     * new one, then recomputes the pixel origin and the screen position. Exceptions from either
     * cell lookup are swallowed, so the fields below are always updated. The slide offsets are
     * left alone here; calculateMovement resets them before calling a move method.
     */
    public void setPosition(int row, int col) {
        // remove from old position
        try {
            world.getEmptyCell(this.row, this.col).delEnemyTarget(this);
        } catch (Exception e) {
        }
        // add to new position
        try {
            world.getEmptyCell(row, col).addEnemyTarget(this);
        } catch (Exception e) {
        }
        this.row = row;
        this.col = col;
        // Example: with margin 10 and block size 64, column 3 gives xPix 10 + 3 * 64 = 202.
        xPix = world.getContext().getMargin() + col * world.getContext().getBlockSize();
        yPix = world.getContext().getMargin() + row * world.getContext().getBlockSize();
        setX(world.calcX(getPixX()));
        setY(world.calcY(getPixY(), world.getContext().getBlockSize()));
    }

    /**
     * Sets the direction and reserves, via addEnemyTarget, the neighbouring cell it leads to;
     * lookup failures are ignored. A turn animation starts when the direction changes axis or
     * reverses horizontally. An up/down reversal, a repeat of the same direction or leaving
     * WAITING starts none, while entering WAITING always starts one. oldState is captured before
     * state is overwritten, because calculateFrame compares the two.
     */
    public void setState(MovementState moveDirection) {
        switch (moveDirection) {
            case GOINGRIGHT:
                try {
                    world.getEmptyCell(row, col + 1).addEnemyTarget(this);
                } catch (Exception e) {
                }
                switch (state) {
                    case GOINGLEFT:
                    case GOINGBOTTOM:
                    case GOINGTOP:
                        setOldState(state);
                        setDoTurnAnimation(true);
                        break;
                }
                break;
            case GOINGLEFT:
                try {
                    world.getEmptyCell(row, col - 1).addEnemyTarget(this);
                } catch (Exception e) {
                }
                switch (state) {
                    case GOINGRIGHT:
                    case GOINGBOTTOM:
                    case GOINGTOP:
                        setOldState(state);
                        setDoTurnAnimation(true);
                        break;
                }
                break;
            case GOINGTOP:
                try {
                    world.getEmptyCell(row - 1, col).addEnemyTarget(this);
                } catch (Exception e) {
                }
                switch (state) {
                    case GOINGLEFT:
                    case GOINGRIGHT:
                        setOldState(state);
                        setDoTurnAnimation(true);
                        break;
                }
                break;
            case GOINGBOTTOM:
                try {
                    world.getEmptyCell(row + 1, col).addEnemyTarget(this);
                } catch (Exception e) {
                }
                switch (state) {
                    case GOINGLEFT:
                    case GOINGRIGHT:
                        setOldState(state);
                        setDoTurnAnimation(true);
                        break;
                }
                break;
            case WAITING:
                // WAITING reserves no cell.
                setOldState(state);
                setDoTurnAnimation(true);
                break;
        }
        state = moveDirection;
    }

    public MovementState getState() {
        return state;
    }

    public float getPixX() {
        return xPix;
    }

    public float getPixY() {
        return yPix;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    /**
     * Advances the die animation by round(dieSpeed * delta) frames and calls die once the counter
     * passes the last frame. The counter is not reset when dying starts; it begins wherever
     * setDyingFrame or the last die() left it.
     */
    private void calculateDying(float delta) {
        int dyingAnimationMaxFrames = dyingAnimation.size;
        dyingFrame += Math.round(dieSpeed * delta);
        // Example with 10 frames at one frame per call: the calls show frames 1 to 9, then the
        // counter reaches 10 and die() runs. Frame 0 appears only if a step rounds to 0 first.
        if (dyingFrame >= dyingAnimationMaxFrames) {
            die();
        } else {
            sprite = dyingAnimation.get(dyingFrame);
        }
    }

    /**
     * Final step of dying. Marks the enemy inactive and DEAD, asks World to clear the cells it
     * occupies, resets both frame counters and increments World's dead-enemy count.
     */
    private void die() {
        setActive(false);
        setEnemyState(World.PinguinState.DEAD);
        world.clearOccupiedByEnemiesWith(this);
        dyingFrame = 0;
        turningFrameNr = 0;
        world.addDeadEnemy();
    }

    /**
     * Refreshes the pending target from the penguin's cell on every call, so newTarget is always
     * true at the check below and the offsets are the real gate. Turning never changes moveX or
     * moveY, so the check also passes during a turn animation right after a cell step. Dead or
     * dying enemies still adopt the target but do not steer.
     */
    public void checkNewTarget() {
        setTarget(world.getPinguin().getRow(), world.getPinguin().getColumn());
        // only take over the new target when standing exactly on a cell
        if (newTarget && moveX == 0 && moveY == 0) {
            newTarget = false;
            targetRow = newTargetRow;
            targetColumn = newTargetColumn;
            if (enemyState != World.PinguinState.DEAD && enemyState != World.PinguinState.DYING) {
                continueToTarget(targetRow, targetColumn);
            }
        }
    }

    /**
     * Difference between rows is greater than difference between columns
     *
     * @return True when true
     */
    private boolean targetRowMoreDiff(int row, int col) {
        // Compares absolute row and column distances to the target fields; a tie returns false,
        // which favours a column move. Example: at (1,1) with target (4,5), the row distance is 3
        // and the column distance 4, so the result is false.
        int r = targetRow - row;
        int c = targetColumn - col;
        if (r < 0) {
            r = -r;
        }
        if (c < 0) {
            c = -c;
        }
        return r > c;
    }

    /**
     * Each step method moves one cell and then re-decides the direction from the state it still
     * holds. setPosition runs first so that turnOrReverse tests the neighbours of the new cell.
     */
    public void moveColumnLeft() {
        setPosition(row, col - 1);
        turnOrReverse(state);
    }

    public void moveColumnRight() {
        setPosition(row, col + 1);
        turnOrReverse(state);
    }

    public void moveRowTop() {
        setPosition(row - 1, col);
        turnOrReverse(state);
    }

    public void moveRowBottom() {
        setPosition(row + 1, col);
        turnOrReverse(state);
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return col;
    }

    /**
     * Only records a pending target; checkNewTarget decides when it takes effect.
     */
    public void setTarget(int row, int col) {
        newTargetRow = row;
        newTargetColumn = col;
        newTarget = true;
    }

    public World.PinguinState getEnemyState() {
        return enemyState;
    }

    public void setEnemyState(World.PinguinState state) {
        enemyState = state;
    }

    /**
     * Takes an int, so a starting offset is always a whole number of pixels.
     */
    public void setMoveX(int startMove) {
        moveX = startMove;
    }

    public void setMoveY(int startMove) {
        moveY = startMove;
    }

    /**
     * Must run before the first render. It supplies the sprite that render draws and the turn
     * strip that calculateFrame reads, and shows the front still frame.
     */
    public void setMoves(MovePack moves) {
        this.moves = moves;
        sprite = this.moves.getStillFront();
        turnAnimation = this.moves.getTurnRightLeft();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean b) {
        active = b;
    }

    /**
     * Starts dying. Sets DYING, which stops movement in render, awards world.enemyScore with a
     * score animation, plays the enemy die sound and picks the die frames by direction. Up and
     * down both use the front frames, and WAITING falls to the default left frames.
     */
    public void setDying(MovementState moveDirection) {
        setEnemyState(World.PinguinState.DYING);
        world.newScoreAnimation(this, world.enemyScore);
        world.addScore(world.enemyScore);
        world.getContext().play(world.getContext().getGameAssets().enemyDieSound);
        switch (moveDirection) {
            case GOINGLEFT:
                dyingAnimation = moves.getDieLeft();
                break;
            case GOINGRIGHT:
                dyingAnimation = moves.getDieRight();
                break;
            case GOINGTOP:
                dyingAnimation = moves.getDieFront();
                break;
            case GOINGBOTTOM:
                dyingAnimation = moves.getDieFront();
                break;
            default:
                dyingAnimation = moves.getDieLeft();
                break;
        }
    }

    /**
     * Collision box at the drawn position, shrunk by pShrink on every side. It uses World's
     * current vertical scroll and subtracts no horizontal scroll, unlike render's scroll
     * parameters. Example: block 64 and pShrink 8 give a 48 by 48 box set 8 pixels inward.
     */
    public Rectangle getBoundingRectangle(float pShrink) {
        return new Rectangle(getX() + moveX + pShrink, getY() + world.getCurrentScrollY() - moveY
                + pShrink, world.getContext().getBlockSize() - (pShrink * 2), world.getContext()
                .getBlockSize()
                - (pShrink * 2));
    }

    /**
     * Sets where the die counter starts; calculateDying adds to it before showing the first frame.
     */
    public void setDyingFrame(int nr) {
        dyingFrame = nr;
    }

    public MovementState getOldState() {
        return oldState;
    }

    public void setOldState(MovementState oldState) {
        this.oldState = oldState;
    }

    public void setTurningFrameNr(int i) {
        turningFrameNr = i;
    }

    public float getMoveY() {
        return moveY;
    }

    public float getMoveX() {
        return moveX;
    }
}
