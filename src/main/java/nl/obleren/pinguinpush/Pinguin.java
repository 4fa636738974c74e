/*
 * Moves one penguin across a grid of blocks, animates its walk and its death, and draws it with a
 * shadow. A new target comes in through setTarget and waits until checkNewTarget finds the penguin
 * standing exactly on a cell; continueToTarget then picks the first direction. Each render adds to
 * the pixel offset moveX or moveY, and when the offset passes one block the cell changes and
 * turnOrReverse decides whether to keep going, turn toward the target or stop. A death runs
 * through setDying and calculateDying to die, takes a life and, while lives remain, asks the world
 * for a new position after three seconds. setMoves must come before any state change or render,
 * because every sprite comes from it.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

class Pinguin {

    private MovementState state = MovementState.WAITING;
    private World.PinguinState pinguinState = World.PinguinState.ALIVE;
    private Sprite sprite;
    private Array<Sprite> dyingAnimation;
    /**
     * Sprite pack for every pose; sprite, walkingAnimation and dyingAnimation are all taken from
     * it.
     */
    private MovePack moves;
    private MovementState oldState;

    /**
     * Not read anywhere; the walking frame lives in movingFrameNr.
     */
    private int aniFrame = 0;
    /**
     * Current cell; -1 until setPosition is called.
     */
    private int row = -1;
    private int col = -1;
    /**
     * Grid position in pixels: the margin plus the cell index times the block size.
     */
    private float xPix = 0;
    private float yPix = 0;
    /**
     * Screen position from world.calcX/calcY of the pixel position; the walking and death offsets
     * are added to it only when drawing.
     */
    private float x = 0;
    private float y = 0;
    /**
     * Offset from the current cell along the walking direction, kept within one block either way
     * and negative for left and up. It is reset to 0 on each cell change, which checkNewTarget
     * relies on to see that the penguin is aligned.
     */
    private float moveY = 0;
    private float moveX = 0;

    /**
     * Active target that turnOrReverse and targetRowMoreDiff steer by; copied from
     * newTargetRow/newTargetColumn only while the penguin is aligned with a cell.
     */
    private int targetRow = 0;
    private int targetColumn = 0;
    /**
     * Nothing sets it to false, so every cell arrival goes through turnOrReverse rather than a
     * plain canGoOn check.
     */
    private boolean isDirecting = true;
    private Array<Sprite> walkingAnimation;
    /**
     * Cleared when the penguin is blocked with no turn available, which stops it. Set back to true
     * by continueToTarget, and by the next turnOrReverse call that finds it false.
     */
    private boolean rightDirection = true;
    /**
     * Set by setTarget and cleared by checkNewTarget; while it is set, render keeps calling
     * calculateMovement even when the penguin is waiting.
     */
    private boolean newTarget = false;
    private int newTargetRow = 0;
    private int newTargetColumn = 0;

    /**
     * Cell one step ahead in the walking direction, and its screen position including the walking
     * offset and the scroll. Updated each render and left unchanged while waiting.
     */
    protected int touchTargetRow=0;
    protected int touchTargetCol=0;
    protected float touchTX=0;
    protected float touchTY=0;
    
    private int dyingFrame = 0;
    private int life = 3;
    /**
     * Upward shift added to the drawn y during the death animation.
     */
    private float dieY = 0;
    /**
     * Alpha for both draws; it fades to 0 while dying and stays 0 after die until ALIVE is set
     * again.
     */
    private float dieAlfa = 1f;
    private int movingFrameNr = 0;
    /**
     * Walking frames advanced per second of frame time.
     */
    private float movingSpeed = 45f;
    private final World  world;
    private final Timer timer;
    

    public Pinguin(World world) {
        this.world = world;
        timer = new Timer();
    }

    // Places the pinguin on the given cell and recalculates its pixel and screen position
    public void setPosition(int row, int col){
        this.row = row;
        this.col = col;
        // Pixel position counts from the margin, e.g. margin 10 and block 64 put column 3 at 202.
        xPix = world.getContext().getMargin()+col*world.getContext().getBlockSize();
        yPix = world.getContext().getMargin()+row*world.getContext().getBlockSize();
        
        setX(world.calcX(getPixX()));
        setY(world.calcY(getPixY(),world.getContext().getBlockSize()));
    }

    /**
     * Waiting shows the still front sprite at once; walking states only swap the animation, and
     * the sprite follows at the next calculateFrame. movingFrameNr is not reset here, so a new
     * walk continues from the current frame count.
     */
    public void setState(MovementState state) {
        this.state = state;
        switch (state) {
            case WAITING: {
                sprite = moves.getStillFront();
                break;
            }
            case GOINGLEFT: {
                walkingAnimation = moves.getWalkLeft();
                break;
            }
            case GOINGRIGHT: {
                walkingAnimation = moves.getWalkRight();
                break;
            }
            case GOINGTOP: {
                walkingAnimation = moves.getWalkBack();
                break;
            }
            case GOINGBOTTOM: {
                walkingAnimation = moves.getWalkFront();
                break;
            }
        }
    }

    public MovementState getState() {
        return state;
    }

    public void setAniFrame(int aniFrame) {
        this.aniFrame = aniFrame;
    }

    public int getAniFrame() {
        return aniFrame;
    }

    public float getPixX() {
        return xPix;
    }

    public float getPixY() {
        return yPix;
    }

    public void setX(float x){ 
        this.x = x;
    }

    public float getX(){
         return x;
    }
    
    public void setY(float y){
        this.y = y;

    }

    public float getY(){
        return y;
    }

    

    /**
     * Updates and draws one frame. Dying, walking and the look-ahead cell are updated only while
     * the game runs or the level has not started, and never when dead. Drawing happens on every
     * call, so a dead penguin is still drawn, at alpha 0.
     */
    public void render(SpriteBatch batch, float delta, float scrollX, float scrollY){
        if ((world.getContext().getState() == PinguinPush.GameState.RUNNING || !world.getCurrentLevel().isStarted()) && getPinguinState() != World.PinguinState.DEAD){
            if (pinguinState == World.PinguinState.DYING){
              calculateDying(delta);  
            }
            else if (newTarget || state != MovementState.WAITING)
                calculateMovement((world.getPinguinSpeed()*delta), delta);

            // A waiting penguin matches no case here, so the look-ahead keeps its last value.
            switch (state) {
                case GOINGLEFT: {
                    touchTargetRow = row;
                    touchTargetCol = col-1;
                    break;
                }
                case GOINGRIGHT: {
                    touchTargetRow = row;
                    touchTargetCol = col+1;
                    break;
                }
                case GOINGTOP: {
                    touchTargetRow = row-1;
                    touchTargetCol = col;
                    break;
                }
                case GOINGBOTTOM: {
                    touchTargetRow = row+1;
                    touchTargetCol = col;
                    break;
                }
            }
            float touchTXpix = world.getContext().getMargin() + touchTargetCol * world.getContext().getBlockSize();
            float touchTYpix = world.getContext().getMargin() + touchTargetRow * world.getContext().getBlockSize();
            touchTX = touchTXpix + moveX - scrollX;
            touchTY = touchTYpix + moveY - scrollY;

        }

        // Shadow: the same sprite tinted black, shifted left and down by shadowShift and drawn at
        // the shadow alpha times dieAlfa.
        sprite.setBounds(getX() + moveX - scrollX-world.shadowShift, getY()-moveY+dieY+scrollY-world.shadowShift, world.getContext().getBlockSize(), world.getContext().getBlockSize());
        sprite.setColor(Color.BLACK);
        sprite.draw(batch, dieAlfa*world.shadowAlfa);

        // The sprite itself, tinted back to white because the shadow tint stays on the sprite.
        // Screen y subtracts moveY, so the negative offset while going up raises it.
        sprite.setBounds(getX() + moveX - scrollX, getY()-moveY+dieY+scrollY, world.getContext().getBlockSize(), world.getContext().getBlockSize());
        sprite.setColor(Color.WHITE);
        sprite.draw(batch, dieAlfa);
    }
    
    /**
     * Adds one step of pixels to the offset for the current direction. Once the offset strictly
     * passes a full block, it resets to 0, dropping the overshoot, and the cell moves, which calls
     * continuePinguin to choose the next direction. Example: block 64, offset 62 and step 3 give
     * 65, so the column changes and the offset starts again at 0. While waiting nothing happens.
     */
    private void calculateMovement (float step, float delta){
        switch (state){
            case GOINGLEFT: {
                moveX -= step;
                if (moveX < -world.getContext().getBlockSize()){
                    moveX = 0;
                    moveColumnLeft();
                }
                calculateFrame(moveX, moveY, state, delta);
                break;
            }
            case GOINGRIGHT: {
                moveX += step;
                if (moveX > world.getContext().getBlockSize()){
                    moveX = 0;
                    moveColumnRight();
                }
                calculateFrame(moveX, moveY, state, delta);
                break;
            }
            case GOINGTOP: {
                moveY -= step;
                if (moveY < -world.getContext().getBlockSize()){
                    moveY = 0;
                    moveRowTop();
                }
                calculateFrame(moveX, moveY, state, delta);
                break;
            }
            case GOINGBOTTOM: {
                moveY += step;
                if (moveY > world.getContext().getBlockSize()){
                    moveY = 0;
                    moveRowBottom();
                }
                calculateFrame(moveX, moveY, state, delta);
                break;
            }
        }
    }

    private void calculateFrame(float offsetX, float offsetY, MovementState state, float delta) {
        switch (state) {
            case GOINGLEFT:
            case GOINGRIGHT:
            case GOINGTOP:
            case GOINGBOTTOM:
                int size = walkingAnimation.size;
    
                // Frames advance by speed times frame time, at least 1 a frame, e.g. delta 0.016 at
                // speed 45 rounds to 1 frame; any overflow past the last frame wraps to 0 rather
                // than by modulo.
                movingFrameNr += Math.max(1, Math.round(delta*movingSpeed));
                if (movingFrameNr >= size) movingFrameNr = 0;
    
                sprite = walkingAnimation.get(movingFrameNr);
                break;
        }
    }
    
    /**
     * A target set in the middle of a step waits for the next cell change. While dying or dead,
     * the target is stored but no direction is chosen.
     */
    public void checkNewTarget(){
        // only switch to a new target once the pinguin stands exactly on a cell
        if (newTarget)
            if  ( (moveX == 0) &&
                    (moveY == 0) ){
                newTarget = false;
                targetRow = newTargetRow;
                targetColumn = newTargetColumn;
                if (pinguinState == World.PinguinState.DEAD || pinguinState == World.PinguinState.DYING) ;
                else continueToTarget(targetRow, targetColumn);
            }
    }
    
    /**
     * Called after every cell change. Because isDirecting stays true, it always asks
     * turnOrReverse, and a false answer stops the penguin.
     */
    private void continuePinguin(){
        if ( ( !isDirecting )
            &&
            ( !world.canGoOn(this))
            ) {
            setState(MovementState.WAITING);
        }
        else if (
            (isDirecting) &&
            (!turnOrReverse( state )) // otherwise try to turn or reverse
            )  {
            setState( MovementState.WAITING);
        }
    }
    
    /**
     * Returns true to keep walking, possibly after a turn, and false to stop. Going straight needs
     * rightDirection, a free way ahead and the current axis to be the one with the larger distance
     * to the target. Otherwise it turns onto the other axis toward the target if that neighbour is
     * empty. Failing both, it goes straight if it can; if blocked, it clears rightDirection and
     * stops. A call that finds rightDirection already false sets it back and stops. Example: at
     * row 5, column 5, going left to row 2, column 4, the row distance 3 beats 1, so it turns up
     * if that cell is empty.
     */
    private boolean turnOrReverse(MovementState state) {
        // check going on, turning left or right, or reversing
        switch (state) {
            case GOINGLEFT: {
                if ( (!targetRowMoreDiff(row,col) && rightDirection  ) &&
                    (world.canGoOn(this))) return true;
                else if ((targetRow<row) && (world.isEmptyCell(row-1, col, true, null))){
                    rightDirection = true;
                    setState(MovementState.GOINGTOP);
                    return true;
                } else if ((targetRow>row) && (world.isEmptyCell(row+1, col, true, null))){
                    rightDirection = true;
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                } else {
                    if (rightDirection){
                        if (!world.canGoOn(this)) {
                            rightDirection = false;
                            return false;   // WENDEN
                        } else  return true;
                    }       
                    else if (!rightDirection) {
                        rightDirection = true;
                        return false;
                    }
                }
            }
            case GOINGRIGHT: {
                if ( (!targetRowMoreDiff(row,col) && rightDirection  ) &&
                    (world.canGoOn(this))) return true;
                else if ((targetRow>row) && (world.isEmptyCell(row+1, col, true, null))){
                    rightDirection = true;
                    setState(MovementState.GOINGBOTTOM);
                    return true;
                } else if ((targetRow<row) && (world.isEmptyCell(row-1, col, true, null))){
                    rightDirection = true;
                    setState(MovementState.GOINGTOP);
                    return true;
                } else {
                    if (rightDirection){
                        if (!world.canGoOn(this)) {
                            rightDirection = false;
                            return false;   // WENDEN
                        } else  return true;
                    }       
                    else if (!rightDirection) {
                        rightDirection = true;
                        return false;
                    }
                }
            }
            // Vertical moves go straight only when the row distance is strictly larger, the mirror
            // of the horizontal rule, so ties favour horizontal.
            case GOINGTOP: {
                if ( (targetRowMoreDiff(row,col) && rightDirection  ) &&
                    (world.canGoOn(this))) return true;
                else if ((targetColumn>col) && (world.isEmptyCell(row, col+1, true, null))){
                    rightDirection = true;
                    setState(MovementState.GOINGRIGHT);
                    return true;
                } else if ((targetColumn<col) && (world.isEmptyCell(row, col-1, true, null))){
                    rightDirection = true;
                    setState(MovementState.GOINGLEFT);
                    return true;
                } else {
                    if (rightDirection){
                        if (!world.canGoOn(this)) {
                            rightDirection = false;
                            return false;   // WENDEN
                        } else  return true;
                    }       
                    else if (!rightDirection) {
                        rightDirection = true;
                        return false;
                    }
                }
            }
            case GOINGBOTTOM: {
                if ( (targetRowMoreDiff(row,col) && rightDirection  ) &&
                    (world.canGoOn(this))) return true;
                else if ((targetColumn<col) && (world.isEmptyCell(row, col-1, true, null))){
                    rightDirection = true;
                    setState(MovementState.GOINGLEFT);
                    return true;
                } else if ((targetColumn>col) && (world.isEmptyCell(row, col+1, true, null))){
                    rightDirection = true;
                    setState(MovementState.GOINGRIGHT);
                    return true;
                } else {
                    if (rightDirection){
                        if (!world.canGoOn(this)) {
                            rightDirection = false;
                            return false;   // WENDEN
                        } else  return true;
                    }       
                    else if (!rightDirection) {
                        rightDirection = true;
                        return false;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * True when the row distance to the active target is strictly greater than the column
     * distance. Example: from row 5, column 5 to row 2, column 8 both distances are 3, so it is
     * false and horizontal is preferred. It always reads the target fields.
     */
    private boolean targetRowMoreDiff(int rowIndex, int colIndex){ 
        return ((Math.abs(targetRow-rowIndex) > (Math.abs(targetColumn-colIndex))));
    }
    
    /**
     * Each of these four moves one cell and then decides how to continue; setPosition comes first
     * so that the decision sees the new cell.
     */
    public void moveColumnLeft(){
        setPosition(row, col-1);
        continuePinguin();
    }    

    public void moveColumnRight(){
        setPosition(row, col+1);
        continuePinguin();
    }   

    public void moveRowTop(){
        setPosition(row-1, col);
        continuePinguin();
    }   

    public void moveRowBottom(){
        setPosition(row+1, col);
        continuePinguin();
    }
   
    public int getRow(){
        return row;
    }   
    
    public int getColumn(){
        return col;
    }   

    /**
     * Only stores the target; it takes effect at the next checkNewTarget while the penguin is
     * aligned.
     */
    public void setTarget(int newTargetRow, int newTargetColumn) {
        this.newTargetRow = newTargetRow;
        this.newTargetColumn = newTargetColumn;
        newTarget = true;
    }   

    /**
     * Chooses the first direction for a target. Order: stop if already on it; step along the axis
     * with the larger distance (ties horizontal) if that neighbour is empty; on a straight line,
     * step toward it only if the neighbour is empty and otherwise leave the state as it is; then
     * any empty neighbour toward the target, trying bottom, top, left, right; otherwise wait.
     * targetRowMoreDiff reads the fields, which checkNewTarget sets to these same values just
     * before.
     */
    private void continueToTarget (int targetRow, int targetColumn){
        
        if ( (targetRow == getRow()) &&
             (targetColumn == getColumn())) setState(MovementState.WAITING);
        else if ( (targetRow>getRow()) &&
                (targetRowMoreDiff(row, col)) &&
                (world.isEmptyCell(getRow()+1, getColumn(), true,null))) setState(MovementState.GOINGBOTTOM);
        else if ( (targetRow<getRow()) &&
            (targetRowMoreDiff(row, col)) &&
                (world.isEmptyCell(getRow()-1, getColumn(), true,null))) setState(MovementState.GOINGTOP);
        else if ( (targetColumn<getColumn()) &&
            (!targetRowMoreDiff(row, col)) &&
                (world.isEmptyCell(getRow(), getColumn()-1, true,null))) setState(MovementState.GOINGLEFT);
        else if ( (targetColumn>getColumn()) &&
            (!targetRowMoreDiff(row, col)) &&
                (world.isEmptyCell(getRow(), getColumn()+1, true,null))) setState(MovementState.GOINGRIGHT);
        else if ((targetRow == getRow()) && (targetColumn<getColumn())){
            if (world.isEmptyCell(getRow(), getColumn()-1, true,null)) setState(MovementState.GOINGLEFT);
        }
        else if ( (targetRow == getRow()) && (targetColumn>getColumn())){
            if (world.isEmptyCell(getRow(), getColumn()+1, true,null)) setState(MovementState.GOINGRIGHT);
        }
        else if ( (targetRow>getRow()) && (targetColumn == getColumn())){
            if (world.isEmptyCell(getRow()+1, getColumn(), true,null)) setState(MovementState.GOINGBOTTOM);
        }
        else if ( (targetRow<getRow()) && (targetColumn == getColumn())){
            if (world.isEmptyCell(getRow()-1, getColumn(), true,null)) setState(MovementState.GOINGTOP);
        }
        else if ((targetRow>getRow()) && (world.isEmptyCell(getRow()+1, getColumn(), true,null))){
            setState(MovementState.GOINGBOTTOM);
        } 
        else if ((targetRow<getRow()) && (world.isEmptyCell(getRow()-1, getColumn(), true,null))){
            setState(MovementState.GOINGTOP);
        } 
        else if ((targetColumn<getColumn()) && (world.isEmptyCell(getRow(), getColumn()-1, true,null))){
            setState(MovementState.GOINGLEFT);
        } 
        else if ((targetColumn>getColumn()) && (world.isEmptyCell(getRow(), getColumn()+1, true,null))){
            setState(MovementState.GOINGRIGHT);
        }
        else setState(MovementState.WAITING);
        // Every new target starts with rightDirection set, so turnOrReverse may go straight again.
        rightDirection = true;
    }

    public World.PinguinState getPinguinState() {
        return pinguinState;
    }

    /**
     * Only ALIVE restores the look: full alpha and the still sprite, so a revived penguin becomes
     * visible again after die left the alpha at 0.
     */
    public void setPinguinState(World.PinguinState pinguinState) {
        this.pinguinState = pinguinState;
        if (pinguinState == World.PinguinState.ALIVE){
            dieAlfa = 1f;
            sprite = moves.getStillFront();  
        }
    }

    /**
     * Lives are capped at three, the starting count.
     */
    public void addLife(){
        if (life<3)life++;
    }

    public void setMoveX(int x) {
        this.moveX = x;
    }

    public void setMoveY(int y) {
        this.moveY = y;
    }

    public void setMoves(MovePack moves) {
        this.moves = moves;
        this.sprite = moves.getStillFront();
    }

    /**
     * Starts the death: takes a life first, then picks the death animation for the way the penguin
     * was facing; waiting uses the front one.
     */
    public void setDying(MovementState state){
        setPinguinState(World.PinguinState.DYING);
        reduceLife();
        switch (state) {
            case WAITING:
            case GOINGBOTTOM: {
                dyingAnimation = moves.getDieFront();
                break;
            }
            case GOINGLEFT: {
                dyingAnimation = moves.getDieLeft();
                break;
            }
            case GOINGRIGHT: {
                dyingAnimation = moves.getDieRight();
                break;
            }
            case GOINGTOP: {
                dyingAnimation = moves.getDieBack();
                break;
            }
        }
    }

    /**
     * Advances the death animation by 100 frames per second of frame time, e.g. delta 0.016 adds
     * 2. Meanwhile the sprite rises by one block divided by the frame count per second and fades
     * by delta. When the frame count passes the last frame, or the alpha is exactly 0, die ends
     * it.
     */
    private void calculateDying(float delta) {
        int size = dyingAnimation.size;
        dyingFrame += Math.round(delta*100);
        dieY += ((world.getContext().getBlockSize() / dyingAnimation.size)*delta); 
        dieAlfa -= delta;
        if ((dyingFrame < size) && (dieAlfa !=0))
            sprite = dyingAnimation.get(dyingFrame);
        else die();
    }
    
    /**
     * Resets every motion and death counter so a later respawn starts from rest. dieAlfa stays 0,
     * which keeps the penguin invisible until ALIVE is set.
     */
    private void die() {
        setPinguinState(World.PinguinState.DEAD);
        setState(MovementState.WAITING);
        dyingFrame = 0;
        dieY = 0;
        dieAlfa = 0;
        sprite = moves.getStillFront();
        moveX = 0;
        moveY = 0;
        movingFrameNr = 0;
    }

    /**
     * Plays a sound and removes a life. At zero the game state becomes GAMEOVER and no respawn is
     * scheduled; otherwise this penguin's own Timer calls findNewPinguinPosition after 3 seconds.
     */
    private void reduceLife() {
        world.getContext().play(world.getContext().getGameAssets().points);
        life--;
        if (life == 0){
            world.getContext().setState(PinguinPush.GameState.GAMEOVER);
        } else {
            timer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    world.findNewPinguinPosition();
                }
            }, 3);
        }
    }

    /**
     * Cell-sized box at the current walking offset, e.g. block 64 and inset 8 give a 48 by 48 box
     * starting 8 pixels in. x has no scroll applied, y adds the world's current scroll, and dieY
     * is not included.
     */
    public Rectangle getBoundingRectangle(float inset) {
        // shrunk by the inset on every side
        float doubleInset = inset * 2;
        return new Rectangle(getX() + moveX + inset,
            getY() + world.getCurrentScrollY() - moveY + inset,
            world.getContext().getBlockSize()-doubleInset,
            world.getContext().getBlockSize()-doubleInset);
    }

    /**
     * Unlike addLife, this applies no cap.
     */
    public void setLife(int life) {
        this.life = life;
    }

    public int getLifes() {
        return life;
    }

    public void setOldState(MovementState oldState) {
        this.oldState = oldState;
    }

    public float getMoveX() {
        return moveX;
    }

    public float getMoveY() {
        return moveY;
    }
}
