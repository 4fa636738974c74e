/*
 * Runs one level of a grid game as a libGDX Screen. It holds the pinguin, enemies, ice cubes,
 * special cubes and the list of non-cube squares, plus scroll offsets, speeds and score. Each
 * render call reads touch and tilt input, applies queued square changes, scrolls the view, then
 * draws the background, each entity list in a back and a front pass around the pinguin, floating
 * scores and the HUD. Entities call back into World to test moves (canGoOn, isEmptyCell), report
 * hits and kills, and queue square changes that take effect at the start of the next frame. init
 * must run once after construction and before the first render, because it creates the pinguin and
 * sets the scroll limits.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

/**
 * Squares are addressed by row 0..cellsHeight, counted downward from the top, and column
 * 0..cellsWidth, counted from the left. Pixel positions grow right and down until calcX and calcY
 * turn them into libGDX's centred, bottom-up drawing space.
 */
class World implements Screen {


	/**
	 * 
	 * all instances
	 * 
	 */
	private final PinguinPush context;
	private final Random random;
	private final SpriteBatch batch;
	
	private LevelManager levelManager;
	private Timer timer;
	private LevelItem currentLevel;
	private Pinguin pinguin;
	/**
	 * Queued moves of existing squares. rearrangeEmptyCells applies them and clears the list at
	 * the start of the next frame, so nothing changes the cells list while other code is looping
	 * over it.
	 */
	private final ArrayList<Position> newPositions = new ArrayList<Position>();
	private final ArrayList<Enemy> enemies = new ArrayList<Enemy>();
	private final ArrayList<IceCube> iceCubes  = new ArrayList<IceCube>();
	private final ArrayList<SpecialCube> specialCubes  = new ArrayList<SpecialCube>();
	/**
	 * Every square that is not a cube, each in state EMPTY, OCCUPIED or GONE. GONE entries are
	 * dropped at the start of each frame, and lookups take the first entry that matches a row and
	 * column.
	 */
	private final ArrayList<EmptyCell> cells = new ArrayList<EmptyCell>();
	/**
	 * Squares waiting to be added to cells; addEmptyCell skips a row and column that is already
	 * waiting here.
	 */
	private final ArrayList<EmptyCell> newEmptyCells = new ArrayList<EmptyCell>();
	
	/**
	 * 
	 * gamestate
	 * 
	 */
	protected float shadowAlfa = 0.1f;
	private float fontHeight = 0.0f;
	/**
	 * World's own copy of the touch state, written through setTouchStatus. setTouchStatusNone
	 * resets the status held by the context, not this field.
	 */
	private PinguinPush.TouchStatus touchStatus = PinguinPush.TouchStatus.NONE;
	/**
	 * When false, setTouchAccel clears all input, checkTouchedCubes does nothing and
	 * isCollisionToIce always reports no collision.
	 */
	private boolean active = true;
	private int touchY = 0;
	private int touchX = 0;
	/**
	 * Scroll offsets in pixels; every writer in this class clamps them to the range 0 to
	 * scrollMaximumX or scrollMaximumY.
	 */
	private float currentScrollX = 0;
	private float currentScrollY = 0;
	protected float speed = 1.0f; 
	private float accelX = 0f;
	private float accelY = 0f;
	private float scrollMaximumY = 0f;
	private float scrollMaximumX = 0f;
	/**
	 * True only while a drag scrolls the view (DRAGGED with scroll-by-touch enabled). It stops the
	 * automatic scrolling and blocks touches on ice for that frame.
	 */
	private boolean dragging = false;
	/**
	 * posXold and posYold keep the touch-down point and posXnow and posYnow the latest point.
	 * touchedSmallArea compares the two pairs, and updateScrolling moves the old Y forward.
	 */
	private float posXnow = 0f;
	private float posYnow = 0f;
	private float posYold = 0f;
	private float posXold = 0f;
	private int score = 0;
	
	
	/**
	 * 
	 * game parameters
	 * 
	 */
	protected int cellsWidth = 11;
	protected int cellsHeight = 21; 
	/**
	 * How far, in scaled pixels, a touch may move and still count as a tap; with scale 1 that is
	 * 10 pixels each way.
	 */
	private float smallTouchArea = 0;
	/**
	 * Base movement rates. The constructor multiplies them by the screen scale, setSpeeds raises
	 * them per level and resetSpeeds restores the scaled bases.
	 */
	private float iceSpeed = 1000f; 
	private float pinguinSpeed = 220f;
	private float enemySpeed = 140f;
	private float meltSpeed = 27f;
	/**
	 * Scratch counter shared by checkSpecialCubes and checkSpecialCubesConnect.
	 */
	private int countConnected = 0;
	/**
	 * Inset passed to getBoundingRectangle on both sides of every collision test, 5 scaled pixels.
	 */
	private float collisionMargin = 0f;
	private int currentLevelNumber = 1;
	/**
	 * Fractional speed rise per level above the first: level 5 gives (5 - 1) * 0.015 = 0.06, which
	 * is 6 percent.
	 */
	private float speedIncrement = 0.015f;
	public int cubeScore = 1;
	public int enemyScore = 100;
    /**
     * drawScores collects finished animations in the second list and removes them after its loop,
     * so the list being looped over is never changed mid-loop.
     */
    private ArrayList<ScoreAnimation> scoreAnimations = new ArrayList<ScoreAnimation>();
    private ArrayList<ScoreAnimation> scoreAnimationRemoves = new ArrayList<ScoreAnimation>();
    /**
     * Multiplier on the follow-scroll step. It is set to 5 after a respawn or a match so the view
     * catches up fast, and drops back to 1 once the followed object is on screen.
     */
    private int currentScrollSpeed = 1;
	
	/**
	 * 
	 * screenrelated
	 * 
	 */
	protected final float shadowShift;
	/**
	 * One eighth of the snow strip's height; init uses it to overlap the snow with the ice map and
	 * to trim the vertical scroll limit.
	 */
	private float snowShift = 0.0f;
	private float backY = 0.0f;
	private float snowY = 0.0f;
	private float zeroX = 0.0f;
	private float fontY = 0.0f;
	private float lifesY = 0.0f;
	/**
	 * Screen-space band for the followed object. When its x leaves triggerLeft..triggerRight or
	 * its y leaves triggerTop..triggerBottom, scrollTheScreen moves the view.
	 */
	private final float triggerTop;
	private final float triggerBottom;
	private final float triggerLeft;
	private final float triggerRight;

	/**
	 * 
	 * all instances related to enemies
	 * 
	 */
	private int deadEnemies = 0;
	private int startedWithEnemies = 0;
	
	
	/**
	 * Life states, used for enemies as well as the pinguin.
	 */
	enum PinguinState {	DYING, DEAD, ALIVE }
	/**
	 * Selects whether a MovePack is built for the pinguin or for an enemy.
	 */
	enum MovesType { PINGUIN, ENEMY }

	
	/**
	 * 
	 * constructor / parameters
	 * 
	 * @param context
	 * 
	 */
	public World(PinguinPush context) {
		// Only fixes scale-dependent values here; the pinguin, the levels and the scroll limits
		// come later from init.
		this.context = context;
		random = new Random(new Date().getTime());
		this.batch = context.getBatch();
		// With scale 1 and blockSize 64 the band runs from 318 to 418 vertically and from 448 to
		// 768 horizontally.
		triggerTop = (context.getScale() * 350f) - (context.getBlockSize() / 2f); 
		triggerBottom = (context.getScale() * 450f) - (context.getBlockSize() / 2f);
		triggerLeft = (context.getScale() * 480f) - (context.getBlockSize() / 2f);
		triggerRight = (context.getScale() * 800f) - (context.getBlockSize() / 2f);
		smallTouchArea = context.getScale() * 10f;
		levelManager = new LevelManager(this);
		timer = new Timer();
		collisionMargin = context.getScale() * 5f;
		// init later calls setSpeed(1), which replaces this scaled value.
		speed = speed * context.getScale();
		meltSpeed = meltSpeed * context.getScale();
		iceSpeed = iceSpeed * context.getScale();
		enemySpeed = enemySpeed * context.getScale(); 
		pinguinSpeed = pinguinSpeed * context.getScale();
		shadowShift = (context.getBlockSize() / 10f);
	}

	/**
	 * 
	 * rendering
	 * 
	 */

	@Override
	public void render(float deltaTime) {
		// The try spans the whole frame, so an exception anywhere skips the remaining draw steps
		// of that frame only.
		try {
			// Input comes first so every later step sees this frame's touch and tilt values.
			setTouchAccel();
			// Queued square changes from the previous frame are applied before any entity tests
			// its moves this frame.
			rearrangeEmptyCells();
			pinguin.checkNewTarget();
			// Automatic follow scrolling is skipped while a touch drag is scrolling the view, so
			// the two never push against each other.
			if (!dragging) scrollTheScreen(deltaTime, context.getScrollState());
			drawBackground();
			// Taps steer the pinguin only while the game is RUNNING and the pinguin is neither
			// dying nor dead.
			if ((this.getContext().getState() == PinguinPush.GameState.RUNNING) && (!isPinguinDead() && !isPinguinDying())){
				checkTouchedCubes();
			}
			// Each cube's render returns the flag handed to the next cube, so one cube can turn
			// off touch for the cubes after it in the list.
			boolean canTouchIce = active;
			if (dragging) {
				canTouchIce = false;
			}
			// Every entity list is drawn twice. The back=true pass comes before the pinguin and
			// the back=false pass after it, so what each entity draws in its back pass lies under
			// the pinguin.
			drawEnemies(deltaTime, true);
			drawCubes(canTouchIce, deltaTime, true);
			drawSpecialCubes(canTouchIce, deltaTime, true);
			pinguin.render(batch, deltaTime, currentScrollX, currentScrollY);
			drawEnemies(deltaTime, false);
			drawCubes(canTouchIce, deltaTime, false);
			drawSpecialCubes(canTouchIce, deltaTime, false);
			drawScores(batch, deltaTime);
			// The HUD (score, lives, enemies left and tilt arrows) is drawn only while RUNNING.
			if (this.getContext().getState() == PinguinPush.GameState.RUNNING) {
				drawScore(batch);
				drawLifes(batch);
				drawEnemiesLeft(batch);
				if ((context.getGameSettings().isAccellPrefer())) {
					drawIndicators(batch);				
					// Tilt steering picks a new target only when the pinguin has no move offset
					// left, that is when it sits exactly on a square.
					if ((pinguin.getMoveX() == 0) && (pinguin.getMoveY() == 0)){
						calculatePinguinTarget();
					}
				}
			}
		} catch(Exception e) {
		}
	}
	
	private void drawLifes(SpriteBatch batch) {
		// One icon per life, each marginSide square. With marginSide 40 the icons start at x 40,
		// 80, 120 before calcX centres them.
		for (int currentLife = 0; currentLife < pinguin.getLifes(); currentLife++) {
			this.getContext().getGameAssets().d_pinguin.setBounds(
					calcX(context.getMarginSide() + (currentLife * context.getMarginSide())), 
					lifesY, 
					context.getMarginSide(), 
					context.getMarginSide());
			this.getContext().getGameAssets().d_pinguin.draw(batch);
		}
	}
	
	private void drawEnemiesLeft(SpriteBatch batch) {
		// Shows 9 - deadEnemies icons from right to left. With screenWidth 720 and marginSide 40
		// they start at x 640, 600 and so on; after the ninth kill none are shown.
		for (int count = 0; count < (9 - deadEnemies); count++) {
			float enemyPosX = calcX(context.getScreenWidth() - (context.getMarginSide() * (count + 2)));
			this.getContext().getGameAssets().d_enemy.setBounds(
					enemyPosX, 
					lifesY, 
					context.getMarginSide(), 
					context.getMarginSide());
			this.getContext().getGameAssets().d_enemy.draw(batch);
		}
	}
	
	private void drawScores(SpriteBatch batch, float deltaTime) {
		// A ScoreAnimation's render returns false once it has finished; such animations are
		// removed after the loop.
		if (scoreAnimations.size() > 0) {
			for (ScoreAnimation currentWorking : scoreAnimations) {
				if (!currentWorking.render(batch, deltaTime)) {
					scoreAnimationRemoves.add(currentWorking);				
				}
			}
			if (scoreAnimationRemoves.size() > 0) {
				scoreAnimations.removeAll(scoreAnimationRemoves);
				scoreAnimationRemoves.clear();
			}
		}
	}
	
	/**
	 * 
	 * screen
	 * 
	 */
	@Override
	public void show() {
	}
	
	/**
	 * 
	 * initialisation
	 * 
	 */
	public void init() {
		// The pinguin and its MovePack are created before the levels are loaded and level 1 is
		// set.
		this.setPinguin(new Pinguin(this));
		this.getPinguin().setMoves(new MovePack(this, MovesType.PINGUIN));
		levelManager.loadLevels();
		levelManager.setLevel(1, true);
	    setCurrentScrollY(0);
	    setCurrentScrollX(0);
	    setSpeed(1);
	    // zeroX is the screen's left edge in calcX space, for example -360 on a screen 720 wide.
	    zeroX = calcX(0);
	    this.fontHeight = this.getContext().getGameAssets().getFont().getCapHeight();
	    this.fontY = calcY(context.getMargin(), fontHeight);
	    this.lifesY = calcY(context.getMarginSide(), context.getMarginSide());
		// Map size is margin + 2 + 22 or 12 blocks. With margin 40 and blockSize 64 that gives
		// mapHeight 1450 and mapWidth 810.
		final float mapHeight = context.getMargin() + 2f + ((cellsHeight + 1) * context.getBlockSize());
		final float mapWidth = context.getMargin() + 2f + ((cellsWidth + 1) * context.getBlockSize());
		// The snow strip keeps an 800:297 width-to-height ratio across the map width. With
		// mapWidth 810 its height is about 300.7, so snowShift is about 37.6.
		final float snowHeight = (mapWidth / 800f) * 297f;
		this.snowShift = snowHeight / 8f;
		this.backY = calcY(0, mapHeight);
		this.snowY = calcY(mapHeight - snowShift, snowHeight);
		// With screenHeight 1280 the vertical limit is 1450 + 300.7 - 1280 - 188 ≈ 282.7. With
		// screenWidth 720 the horizontal limit is 810 - 720 = 90; a map narrower than the screen
		// gives a negative limit.
		scrollMaximumY = mapHeight + snowHeight - context.getScreenHeight() - (snowShift * 5f);
		scrollMaximumX =  mapWidth - context.getScreenWidth();
		context.getGameAssets().iceBackground.setBounds(zeroX - currentScrollX, backY, mapWidth, snowShift + mapHeight);
		context.getGameAssets().iceBackLight.setBounds(zeroX - currentScrollX, backY, mapWidth, mapHeight + snowShift);
		context.getGameAssets().snowBackground.setBounds(zeroX - currentScrollX, snowY, mapWidth, snowHeight);
		setIndicatorPositions();
	}
	
	private void setCurrentScrollX(float currentScrollX) {
		this.currentScrollX = currentScrollX;	
	}

	private void setIndicatorPositions() {
		// Places four arrow images around a centre at half the screen width and 68 percent of its
		// height. The top and bottom arrows keep their image height, and their width is scaled by
		// (screenHeight / 3) / image height. The left and right arrows keep their image width, and
		// their height is scaled by (screenWidth / 3) / image width. The local names swap width
		// and height, and the small pixel offsets nudge each arrow into place.
		float newFadeWidth = (getContext().getScreenHeight() / 3f);
		float fadeTopWidth = context.getGameAssets().fadetop.getHeight();
		float fadeTopHeight = (newFadeWidth / fadeTopWidth) * context.getGameAssets().fadetop.getWidth();
		float newFadeHeight = (getContext().getScreenWidth() / 3f);
		float fadeRightWidth = context.getGameAssets().faderight.getWidth();
		float fadeRightHeight = (newFadeHeight / fadeRightWidth) * context.getGameAssets().faderight.getHeight();
		float fadeCX = fadeTopHeight / 2;
		float fadeHX = fadeRightHeight / 2;
		float centralX = getContext().getScreenWidth() / 2.0f;
		float fadeCY = getContext().getScreenHeight() * 0.68f;
		context.getGameAssets().fadeleft.setBounds(
				calcX(centralX - fadeRightWidth + fadeCX + 3), 
				calcY(fadeCY - fadeCX + 3, fadeRightHeight), 
				fadeRightWidth,
				fadeRightHeight);
		context.getGameAssets().faderight.setBounds(
				calcX(centralX - fadeCX + 1), 
				calcY(fadeCY - fadeCX, fadeRightHeight + 2), 
				fadeRightWidth,
				fadeRightHeight);
		context.getGameAssets().fadetop.setBounds(
				calcX(centralX - fadeHX - 2), 
				calcY(fadeCY - fadeTopWidth + fadeHX, fadeTopWidth), 
				fadeTopHeight,
				fadeTopWidth);
		context.getGameAssets().fadebottom.setBounds(
				calcX(centralX - fadeHX), 
				calcY(fadeCY - fadeHX, fadeTopWidth), 
				fadeTopHeight,
				fadeTopWidth);
	}

	public void addScore(int value) {
		// Changes only the local total; setScore also reports the total to the context.
		score += value;
	}

	/**
	 * 
	 * logics for moves
	 * 
	 * check if a cube can go on
	 * 
	 * @param iceCube
	 */
	public boolean canGoOn(IceCube iceCube) {
		// Board edges come first. Then the square ahead must be listed as EMPTY: with defaultEmpty
		// false, isEmptyCell treats an OCCUPIED square, a missing square and the pinguin's square
		// alike as blocked. Any state other than the four GOING directions returns true.
		if (((iceCube.getRow() == 0) && (iceCube.getState() == MovementState.GOINGTOP)) ||
				((iceCube.getRow() == cellsHeight) 
						&& (iceCube.getState() == MovementState.GOINGBOTTOM)) ||
				((iceCube.getColumn() == 0) && (iceCube.getState() == MovementState.GOINGLEFT)) ||
				((iceCube.getColumn() == cellsWidth) 
						&& (iceCube.getState() == MovementState.GOINGRIGHT))) {
			return false;
		}
		if (iceCube.getState() == MovementState.GOINGTOP){
			if (!isEmptyCell(iceCube.getRow() - 1, iceCube.getColumn(), false, null)) {
				return false;
			}
		}else if (iceCube.getState() == MovementState.GOINGBOTTOM){
			if (!isEmptyCell(iceCube.getRow() + 1, iceCube.getColumn(), false, null)) {
				return false;
			}
		}else if (iceCube.getState() == MovementState.GOINGLEFT){
			if (!isEmptyCell(iceCube.getRow(), iceCube.getColumn() - 1, false, null)) {
				return false;
			}
		}else if (iceCube.getState() == MovementState.GOINGRIGHT){
			if (!isEmptyCell(iceCube.getRow(), iceCube.getColumn() + 1, false, null)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * check if pinguin can go on
	 * 
	 * @param pinguin
	 */
	public boolean canGoOn(Pinguin pinguin) {
		// Passes defaultEmpty true with no enemy, so the next square counts as open when it is
		// EMPTY, OCCUPIED or the pinguin's own square. A square with no listed cell, such as a
		// cube's square, is blocked. WAITING and other states return true.
		switch (pinguin.getState()) {
		case GOINGTOP:
			if (pinguin.getRow() == 0) {
				return false;
			}
			if (!isEmptyCell(pinguin.getRow() - 1, pinguin.getColumn(), true, null)) {
				return false;
			}
			break;
		case GOINGBOTTOM:
			if (pinguin.getRow() == cellsHeight) {
				return false;
			}
			if (!isEmptyCell(pinguin.getRow() + 1, pinguin.getColumn(), true, null)) {
				return false;
			}
			break;
		case GOINGLEFT:
			if (pinguin.getColumn() == 0) {
				return false;
			}
			if (!isEmptyCell(pinguin.getRow(), pinguin.getColumn() - 1, true, null)) {
				return false;
			}
			break;
		case GOINGRIGHT:
			if (pinguin.getColumn() == cellsWidth){
				return false;
			}
			if (!isEmptyCell(pinguin.getRow(), pinguin.getColumn() + 1, true, null)) {
				return false;
			}
			break;
		default:
			break;    				
		} 
		return true;
	}
	
	/**
	 * 
	 * check if enemy can go on
	 * 
	 * @param enemy
	 */
	public boolean canGoOn(Enemy enemy) {
		switch (enemy.getState()) {
		case GOINGTOP:
			if (enemy.getRow() == 0) {
				return false;
			}
			// A null result means no square is listed at that position. A square whose
			// isEnemyTarget returns true for this enemy also blocks it.
			EmptyCell cell = getEmptyCell(enemy.getRow() - 1, enemy.getColumn());
			if ((cell == null) || (cell.isEnemyTarget(enemy))){
				return false;
			}
			break;
		case GOINGBOTTOM:
			if (enemy.getRow() == cellsHeight) {
				return false;
			}
			cell = getEmptyCell(enemy.getRow() + 1, enemy.getColumn());
			if ((cell != null) && (!cell.isEnemyTarget(enemy))){
				return true;
			}
			return false;
		case GOINGLEFT:
			// only the board edge stops a move to the left or right
			if (enemy.getColumn() == 0) {
				return false;
			}
			break;
		case GOINGRIGHT:
			if (enemy.getColumn() == cellsWidth){
				return false;
			}
			break;
		default:
			break;    				
		} 
		return true;
	}
	
	/**
	 * 
	 * getters and setters 
	 * 
	 */

	public PinguinPush.TouchStatus getTouchStatus() {
		return touchStatus;
	}

	public float getIceSpeed() {
		return iceSpeed;
	}

	public float getPinguinSpeed() {
		return pinguinSpeed;
	}

	public float getMeltSpeed() {
		return meltSpeed;
	}
	
	public ArrayList<Position> getNewPositions() {
		return newPositions;
	}

	/**
	 * 
	 * check if specialcubes are connected
	 * 
	 */
	public void checkSpecialCubes() {
		// horVer takes the values 1 and then -1, so each special cube looks at its four
		// neighbours. Each touching pair is counted once from each side. Three cubes in a row
		// score 4 and do not complete the level; four in a row score 6 and do.
		for (int horVer = 1; horVer >= -1; horVer = horVer - 2) {
			for (SpecialCube cube : specialCubes) {
				if (((cube.getRow() + horVer) < (cellsHeight + 1)) &&
						((cube.getRow() + horVer) >= 0)){
					if (isSpecialCube(cube.getRow() + horVer, cube.getColumn())) {
						countConnected++;
					}
				}
				if (((cube.getColumn() + horVer) < (cellsWidth + 1)) &&
						((cube.getColumn() + horVer) >= 0)){
					if (isSpecialCube(cube.getRow(), cube.getColumn() + horVer)) {
						countConnected++;
					}
				}
			}
		}
		if (countConnected >= 6) {
			this.setLevelComplete(true);
		}
		// Cleared after the check so the counter does not carry into later calls.
		countConnected = 0;
	}
	
	protected int getCurrentLevelNumber() {
		return currentLevelNumber;
	}
	
	private boolean isSpecialCube(int row, int column) {
		boolean toReturn = false;
		for (SpecialCube cube : specialCubes) {
			if ((cube.getRow() == row) && (cube.getColumn() == column)) {
				toReturn = true;
				break;
			}
		}
		return toReturn;
	}
	
	private SpecialCube getSpecialCube(int row, int column) {
		SpecialCube toReturn = null;
		for (SpecialCube cube : specialCubes) {
			if ((cube.getRow() == row) && (cube.getColumn() == column)) {
				toReturn = cube;
				break;
			}
		}
		return toReturn;
	}

	public float getEnemySpeed() {
		return enemySpeed;
	}

	
	/**
	 * 
	 * check if a cube hits an enemy
	 * 
	 * @param iceCube
	 */
	public void checkCollisionToEnemies(IceCube iceCube) {
		// Only a moving enemy (one of the four GOING states) that overlaps the cube is killed, and
		// it dies in the direction it was moving. Enemies that are inactive, dying or dead are
		// skipped.
		if (this.getContext().getState() == PinguinPush.GameState.RUNNING) {
			for (Enemy enemy : enemies) {
				if ((enemy.isActive()) && ((enemy.getEnemyState() != PinguinState.DYING)
						&& (enemy.getEnemyState() != PinguinState.DEAD))){
					if (iceCube.getBoundingRectangle(collisionMargin)
								.overlaps(enemy.getBoundingRectangle(collisionMargin))) {
						switch (enemy.getState()) {
			    			case GOINGTOP:
			    			case GOINGBOTTOM:
			    			case GOINGLEFT:
			    			case GOINGRIGHT:
								enemy.setDying(enemy.getState());
			    				break;
			    			default:
			    				break;    				
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * check if pinguin hits enemy
	 * 
	 * @param enemy
	 */
	
	public void checkCollisionToPinguin(Enemy enemy) {
		// The enemy's movement state decides whether contact kills: a waiting enemy does not kill.
		// The pinguin then dies in its own current direction.
		if (this.getContext().getState() == PinguinPush.GameState.RUNNING) {
			if ((pinguin.getPinguinState() != PinguinState.DYING) && (pinguin.getPinguinState() != PinguinState.DEAD)) {
				if (enemy.getBoundingRectangle(collisionMargin).overlaps(pinguin.getBoundingRectangle(collisionMargin))) {
					switch (enemy.getState()) {
		    			case GOINGTOP:
		    			case GOINGBOTTOM:
		    			case GOINGLEFT:
		    			case GOINGRIGHT:
							pinguin.setDying(pinguin.getState());
		    				break;
		    			default:
		    				break;    				
					}
				}
			}
		}
	}	

	/**
	 * 
	 * search new pinguinposition
	 * 
	 */
	public void findNewPinguinPosition() {
		// Walks the squares in list order and gives each active enemy one flag. The flag is true
		// when that enemy lies more than 8 columns or rows away, in a direction where the board
		// still has 8 squares of room. For a square in column 1, an enemy in column 10 or 11
		// counts as far. For column 5 neither horizontal test can pass, so only row distance
		// counts. The pinguin goes to the accepted square itself, also when no enemy is active.
		for (EmptyCell cell : cells) {
			ArrayList<Boolean> distance = new ArrayList<Boolean>();
			for (Enemy enemy : enemies) {
				if (enemy.isActive()) {
					int enemyColumn = enemy.getColumn();
					int enemyRow = enemy.getRow();
					if ((((cell.getColumn() + 8) <= cellsWidth) && (enemyColumn > (cell.getColumn() + 8))) ||
							(((cell.getColumn() - 8) >= 0) && (enemyColumn < (cell.getColumn() - 8))) ||
							(((cell.getRow() + 8) <= cellsHeight) && (enemyRow > (cell.getRow() + 8))) ||
							(((cell.getRow() - 8) >= 0) && (enemyRow < (cell.getRow() - 8)))) {
						distance.add(true);
					} else {
						if (enemy.isActive()) {
							distance.add(false);
						}
					}
				}
			}
			// The square is accepted only when no active enemy produced a false flag.
			if (!distance.contains(false)) {
				pinguin.setPosition(cell.getRow(), cell.getColumn());
				pinguin.setPinguinState(PinguinState.ALIVE);
				this.getContext().play(this.getContext().getGameAssets().jingle);
				// Fast scrolling brings the respawned pinguin back into view; scrollTheScreen
				// drops the multiplier to 1 once it is visible.
				this.currentScrollSpeed = 5;
				return;
			}
		}
		// When no square qualifies, the search is retried on the shared Timer every 3 seconds
		// until one does.
		this.getTimer().scheduleTask(new Timer.Task() {
			@Override
			public void run() {
		    		findNewPinguinPosition();
			}
		}, 3);
	}
	

	
	/**
	 * 
	 * drawing all entities
	 * 
	 * @param canTouchIce
	 * @param deltaTime
	 * @param back
	 */
	private void drawSpecialCubes(boolean canTouchIce, float deltaTime, boolean back) {
		try {
			for (SpecialCube cube : specialCubes) {
				// The returned flag goes on to the next cube in the same pass, as in drawCubes.
				canTouchIce = cube.render(batch, deltaTime, currentScrollX, currentScrollY, canTouchIce, back);
			}
		} catch(Exception e) {
			e.getMessage();
		}
	}

	private void drawCubes(boolean canTouchIce, float deltaTime, boolean back) {
		try {
			for (IceCube cube : iceCubes) {
				canTouchIce = cube.render(batch, deltaTime, currentScrollX, currentScrollY, canTouchIce, false, back);
			}
		} catch(Exception e) {
			e.getMessage();
		}
	}

	private void drawEnemies(float deltaTime, boolean back) {
		try {
			for (Enemy enemy : enemies) {
				if (enemy.isActive()) {
					// Runs in both the back and the front pass, so each active enemy's
					// checkNewTarget is called twice per frame.
					enemy.checkNewTarget();
					enemy.render(batch, deltaTime, currentScrollX, currentScrollY, back);
				}
			}
		} catch(Exception e) {
			e.getMessage();
		}
	}

	private void checkTouchedCubes() {
		// Only in touch mode, not tilt mode, and only when the finger stayed within smallTouchArea
		// of where it went down. Every square whose checkIfTouched is true becomes the pinguin's
		// target and clears the touch status held by the context; the loop does not stop at the
		// first match.
		try {
			if (active) {
				if (!context.getGameSettings().isAccellPrefer()) {
					if (touchedSmallArea()) {
						for (EmptyCell currentCell : cells) {
							if (currentCell.checkIfTouched()) {
								if (touchedSmallArea()) {
									pinguin.setTarget(currentCell.getRow(), currentCell.getColumn());
								}
								this.setTouchStatusNone();
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void drawBackground() {
		// Scrolling right moves the map left, and scrolling down moves it up in libGDX's bottom-up
		// space. The ice layer sits snowShift lower so the snow strip overlaps its top.
		context.getGameAssets().iceBackLight.setPosition(
				zeroX - currentScrollX, 
				backY + currentScrollY - snowShift);
		context.getGameAssets().iceBackLight.draw(batch);
		context.getGameAssets().snowBackground.setPosition(
				zeroX - currentScrollX, 
				snowY + currentScrollY);
		context.getGameAssets().snowBackground.draw(batch);
	}

	private void rearrangeEmptyCells() {
		// GONE squares are removed through the iterator, which is the only way to remove from a
		// list while looping over it without a ConcurrentModificationException.
		Iterator<EmptyCell> emptyCells = cells.iterator();
		while (emptyCells.hasNext()) {
			if (emptyCells.next().getState() == MovementState.GONE) {
				emptyCells.remove();
			}
		}
		// Then the queued moves are applied, and the squares that were waiting are positioned and
		// added to cells. Both queues are cleared for the next frame.
		if (newPositions.size() > 0) {
			for (Position newPosition : newPositions) {
				newPosition.cell.setPosition(newPosition.row, newPosition.col, false);
			}
			newPositions.clear();
		}
		if (newEmptyCells.size() > 0) {
			for (EmptyCell newEmptyCell : newEmptyCells) {
				newEmptyCell.setPosition(newEmptyCell.getRow(), newEmptyCell.getColumn(), false);
			}
			cells.addAll(newEmptyCells);
			newEmptyCells.clear();
		}
	}

	private void setTouchAccel() {
		// While inactive, all input is zeroed and any drag ends.
		if (!active) {
			this.accelX = 0;
			this.accelY = 0;
			this.touchX = 0;
			this.touchY = 0;
			dragging = false;
    	} else {
    		if (context.getGameSettings().isAccellPrefer()) {
    			this.accelX = context.getAccelX();
				this.accelY = context.getAccelY();
    		} else {
    			accelX = 0;
    			accelY = 0;
    		}
    		touchX = context.getTouchX();
			touchY = context.getTouchY();
			switch (touchStatus) {
			// On touch-down the old and current points are the same, so touchedSmallArea reads it
			// as a tap until the finger moves.
			case DOWN:
				dragging = false;
				posXold = touchX;
				posYold = touchY;			
				posXnow = posXold;
				posYnow = posYold;
				break;
			case DRAGGED:
				if (context.getGameSettings().isScrollByTouch()) {
					dragging = true;
				} else {
					dragging = false;
				}
				posXnow = touchX;
				posYnow = touchY;
				if (context.getGameSettings().isScrollByTouch()) {
					updateScrolling();
				}
				break;
			case UP:
				posXnow = touchX;
				posYnow = touchY;
				dragging = false;
				break;
			default:
				break;    				
			}
		}
	}
	
	protected boolean touchedSmallArea() {
		// True only when the finger moved at most smallTouchArea on both axes. With scale 1, a
		// 12-pixel horizontal move is no longer a tap.
		float smallX = posXold - posXnow;
		float smallY = posYold - posYnow;
		if ((smallX < -smallTouchArea) ||
				(smallX > smallTouchArea) ||
				(smallY < -smallTouchArea) ||
				(smallY > smallTouchArea)) {
			return false;
		} else {
			return true;
		}
	}
	
	private void updateScrolling() {
	// Only vertical dragging scrolls. The old Y moves up to the current Y each time, so a frame
	// applies only its own movement. Dragging 30 pixels down lowers currentScrollY by 30 before
	// the clamp.
	if (posYnow != posYold) {
		float previousY = posYold;
		posYold = posYnow;
		currentScrollY -= (posYnow - previousY);
		if (currentScrollY < 0) {
			currentScrollY = 0;
		} else {
			if (currentScrollY > scrollMaximumY) {
				currentScrollY = scrollMaximumY;
			}
		}
	}	
}

    private void scrollTheScreen(float deltaTime, PinguinPush.ScrollState status) {
    	// PINGUIN follows the pinguin, UPDOWN sweeps back and forth, and MATCH follows the first
    	// special cube. Each case ends by clamping both offsets.
    	float scroll;
		switch (status) {
		case PINGUIN:
			// The step is deltaTime * pinguinSpeed * multiplier: 0.016 * 220 * 1 = 3.52 pixels per
			// frame, or 17.6 with the multiplier at 5. A zero step, as with deltaTime 0, becomes 1
			// pixel.
			scroll = (deltaTime * getPinguinSpeed() * currentScrollSpeed);
        	if (scroll == 0) {
        		scroll = 1;
        	}
        	float pinguinX = context.getMargin() + pinguin.getPixX();
        	float screenX = pinguinX - currentScrollX;
        	if (screenX > triggerRight) {
        		currentScrollX = currentScrollX + scroll;            		
        	} else if (screenX < triggerLeft) {
        		currentScrollX = currentScrollX - scroll;            		
        	}
        	if (currentScrollX < 0) {
        		currentScrollX = 0;
        	} else {
        		if (currentScrollX > scrollMaximumX) {
        			currentScrollX = scrollMaximumX;
        		}
        	}
        	float pinguinY = context.getMargin() + pinguin.getPixY();
        	float screenY = pinguinY - currentScrollY;
        	if (screenY > triggerBottom) {
        		currentScrollY = currentScrollY + scroll;            		
        	} else if (screenY < triggerTop) {
        		currentScrollY = currentScrollY - scroll;            		
        	}
        	if (currentScrollY < 0) {
        		currentScrollY = 0;
        	} else {
        		if (currentScrollY > scrollMaximumY) {
        			currentScrollY = scrollMaximumY;
        		}
        	}
        	// Fast scrolling ends as soon as the pinguin is fully on screen.
        	if ((currentScrollSpeed > 1) && 
        			(isScreenVisible(pinguin))) {
        		currentScrollSpeed = 1;
        	}
			break;
		case UPDOWN: 
			// A quarter-speed sweep of about 0.88 pixels per frame at deltaTime 0.016. The sign of
			// the context's scroll target gives the direction, and hitting either limit points the
			// target at the opposite limit, so the view bounces between the corners.
			scroll = (deltaTime * getPinguinSpeed() / 4);
        	if (scroll == 0) {
        		scroll = 1;
        	}
			if (context.getScrollTargetX() > 0) {
				currentScrollX += scroll;
			} else {
				currentScrollX -= scroll;
			}
        	if (currentScrollX <= 0) {
        		currentScrollX = 0;
        		context.setScrollTargetX(scrollMaximumX);
        	} else {
        		if (currentScrollX > scrollMaximumX) {
        			currentScrollX = scrollMaximumX;
        			context.setScrollTargetX(0);
        		}
        	}
			if (context.getScrollTargetY() > 0) {
				currentScrollY += scroll;
			} else {
				currentScrollY -= scroll;
			}
        	if (currentScrollY <= 0) {
        		currentScrollY = 0;
        		context.setScrollTargetY(scrollMaximumY);
        	} else {
        		if (currentScrollY > scrollMaximumY) {
        			currentScrollY = scrollMaximumY;
        			context.setScrollTargetY(0);
        		}
        	}
			break;
		case MATCH:
	    	// Follows specialCubes.get(0), which needs at least one special cube; on an empty list
	    	// it throws, and render's catch ends the frame.
	    	float specialCubeX = context.getMargin() + specialCubes.get(0).getPixX() - currentScrollX;
	    	float specialCubeY = context.getMargin() + specialCubes.get(0).getPixY() - currentScrollY;
	    	scroll = (deltaTime * getPinguinSpeed() * currentScrollSpeed);
        	if (scroll == 0) {
        		scroll = 1;
        	}
        	if (specialCubeX > triggerRight) {
        		currentScrollX += scroll;            		
        	} else if (specialCubeX < triggerLeft) {
        		currentScrollX -= scroll;
        	}
        	if (currentScrollX < 0) {
        		currentScrollX = 0;
        	} else {
        		if (currentScrollX > scrollMaximumX) {
        			currentScrollX = scrollMaximumX;
        		}
        	}
        	if (specialCubeY > triggerBottom) {
        		currentScrollY += scroll;            		
        	} else if (specialCubeY < triggerTop) {
        		currentScrollY -= scroll;
        	}
        	if (currentScrollY < 0) {
        		currentScrollY = 0;
        	} else {
        		if (currentScrollY > scrollMaximumY) {
        			currentScrollY = scrollMaximumY;
        		}
        	}
        	if ((currentScrollSpeed > 1) && 
        			(isScreenVisible(specialCubes.get(0)))) {
        		currentScrollSpeed = 1;
        	}
			break;
		default:
			break;
		}
	}

    private boolean isScreenVisible(SpecialCube specialCube) {
		// True when the object's offset from the scroll position is at least one block and less
		// than the screen size on both axes. With blockSize 64, an offset of 50 pixels counts as
		// off screen.
		if (((specialCube.getPixX() - currentScrollX) - context.getBlockSize() >= 0) &&
				((specialCube.getPixX() - currentScrollX) < context.getScreenWidth()) && 
				((specialCube.getPixY() - currentScrollY) - context.getBlockSize() >= 0) &&
				((specialCube.getPixY() - currentScrollY) < context.getScreenHeight())) {
			return true;			
		} else {
			return false;
		}
	}
    
    private boolean isScreenVisible(Pinguin pinguin) {
		if (((pinguin.getPixX() - currentScrollX) - context.getBlockSize() >= 0) &&
				((pinguin.getPixX() - currentScrollX) < context.getScreenWidth()) && 
				((pinguin.getPixY() - currentScrollY) - context.getBlockSize() >= 0) &&
				((pinguin.getPixY() - currentScrollY) < context.getScreenHeight())) {
			return true;			
		} else {
			return false;
		}
	}
    

    /**
     * 
     * draw indicators
     * 
     * @param imageBatch
     */
	private void drawIndicators(SpriteBatch imageBatch) {
		// Each accelerometer value is rounded and multiplied by 10, so it is a multiple of 10. Y
		// is shifted down by 50, both are clamped to ±50 and scaled by 0.9. Any nonzero rounded
		// value therefore passes the ±1 test. For example, accelY 7 gives 70 - 50 = 20, then 18,
		// and shows the bottom arrow.
		int intAccelX = (Math.round(accelX)) * 10;
		int intAccelY = (Math.round(accelY)) * 10;
		final int topPlus = 50;
		final int bottomPlus = -50;
		intAccelY = intAccelY - topPlus;
		if (intAccelX > topPlus) {
			intAccelX = topPlus;
		} else if (intAccelX < bottomPlus) {
			intAccelX = bottomPlus;	
		}
		if (intAccelY > topPlus) {
			intAccelY = topPlus;
		} else if (intAccelY < bottomPlus) {
			intAccelY = bottomPlus;
		}
		intAccelY = Math.round(((intAccelY) / 10.0f) * 9.0f);
		intAccelX = Math.round(((intAccelX) / 10.0f) * 9.0f);
		if (intAccelX > 1){
			context.getGameAssets().faderight.draw(imageBatch);
		} else if (intAccelX < -1) {
			context.getGameAssets().fadeleft.draw(imageBatch);
		}
		if (intAccelY > 1){
			context.getGameAssets().fadebottom.draw(imageBatch);
		} else if (intAccelY < -1) {
			context.getGameAssets().fadetop.draw(imageBatch);
		}		
	}
	
	private void calculatePinguinTarget() {
		// verticalTilt is the rounded Y tilt minus 5 and horizontalTilt the rounded X tilt. Their
		// signs pick a quadrant, and the larger size within it picks the direction. The pinguin
		// then targets the far edge of the board that way, but only when canGoOn allows the first
		// step. For accelY 8 and accelX 2, verticalTilt is 3 and horizontalTilt 2, so the pinguin
		// heads down toward row 21. When both values are equal, no direction is chosen.
		int verticalTilt = Math.round(accelY) - 5;
		int horizontalTilt = Math.round(accelX);   			
		if ((verticalTilt >= 0) && (horizontalTilt >= 0)) {
			if ((pinguin.getRow() < cellsHeight) && 
				(this.canGoOn(pinguin, MovementState.GOINGBOTTOM))){
				if (verticalTilt > horizontalTilt) {
					pinguin.setOldState(pinguin.getState());
					pinguin.setTarget(cellsHeight, pinguin.getColumn());
					pinguin.setState(MovementState.GOINGBOTTOM);
				}
			}
			if ((pinguin.getColumn() < cellsWidth) && 
					(this.canGoOn(pinguin, MovementState.GOINGRIGHT))){
				if (horizontalTilt > verticalTilt) {
					pinguin.setOldState(pinguin.getState());
					pinguin.setTarget(pinguin.getRow(), cellsWidth);
					pinguin.setState(MovementState.GOINGRIGHT);
				}
			}
		} else {
			if ((verticalTilt <= 0) && (horizontalTilt >= 0)) {
				if ((pinguin.getRow() > 0) && 
					(this.canGoOn(pinguin, MovementState.GOINGTOP))){
					// verticalTilt - verticalTilt * 2 equals -verticalTilt, the size of a non-positive
					// value, so it can be compared with horizontalTilt.
					if ((verticalTilt - (verticalTilt * 2)) > horizontalTilt) {
						pinguin.setOldState(pinguin.getState());
						pinguin.setTarget(0, pinguin.getColumn());
						pinguin.setState(MovementState.GOINGTOP);
					}
				}
				if ((pinguin.getColumn() < cellsWidth) && 
						(this.canGoOn(pinguin, MovementState.GOINGRIGHT))){
					if ((verticalTilt - (verticalTilt * 2)) < horizontalTilt) {
						pinguin.setOldState(pinguin.getState());
						pinguin.setTarget(pinguin.getRow(), cellsWidth);
						pinguin.setState(MovementState.GOINGRIGHT);
					}
				}
			} else {
				if ((verticalTilt <= 0) && (horizontalTilt <= 0)) {
					if ((pinguin.getRow() > 0) && (
							this.canGoOn(pinguin, MovementState.GOINGTOP))){
						if (verticalTilt < horizontalTilt) {
							pinguin.setOldState(pinguin.getState());
							pinguin.setTarget(0, pinguin.getColumn());
							pinguin.setState(MovementState.GOINGTOP);
						}
					}
					if ((pinguin.getColumn() > 0) && 
							(this.canGoOn(pinguin, MovementState.GOINGLEFT))){
						if (horizontalTilt < verticalTilt) {
							pinguin.setOldState(pinguin.getState());
							pinguin.setTarget(pinguin.getRow(), 0);
							pinguin.setState(MovementState.GOINGLEFT);
						}
					}					
				} else {
					if ((verticalTilt >= 0) && (horizontalTilt <= 0)) {
						if ((pinguin.getColumn() > 0) && (
								this.canGoOn(pinguin, MovementState.GOINGLEFT))){
							if ((horizontalTilt - (horizontalTilt * 2)) > verticalTilt) {
								pinguin.setOldState(pinguin.getState());
								pinguin.setTarget(pinguin.getRow(), 0);
								pinguin.setState(MovementState.GOINGLEFT);
							}
						}
						if ((pinguin.getRow() < cellsHeight) && 
								(this.canGoOn(pinguin, MovementState.GOINGBOTTOM))){
							if ((horizontalTilt - (horizontalTilt * 2)) < verticalTilt) {
								pinguin.setOldState(pinguin.getState());
								pinguin.setTarget(cellsHeight, pinguin.getColumn());
								pinguin.setState(MovementState.GOINGBOTTOM);
							}
						}
						
					}
				}
			}
		}
		// When both tilts are neutral the pinguin holds its current square and switches to
		// WAITING.
		if ((verticalTilt == 0) && (horizontalTilt == 0)) {
			pinguin.setOldState(pinguin.getState());
			pinguin.setTarget(pinguin.getRow(), pinguin.getColumn());
			pinguin.setState(MovementState.WAITING);
		}
	}

	private boolean canGoOn(Pinguin pinguin, MovementState state) {
		// Same rules as canGoOn(Pinguin), but it tests a direction passed in instead of the
		// current state, so tilt steering can probe a direction before switching to it.
		switch (state) {
		case GOINGTOP:
			if (pinguin.getRow() == 0) {
				return false;
			}
			if (!isEmptyCell(pinguin.getRow() - 1, pinguin.getColumn(), true, null)) {
				return false;
			}
			break;
		case GOINGBOTTOM:
			if (pinguin.getRow() == cellsHeight) {
				return false;
			}
			if (!isEmptyCell(pinguin.getRow() + 1, pinguin.getColumn(), true, null)) {
				return false;
			}
			break;
		case GOINGLEFT:
			if (pinguin.getColumn() == 0) {
				return false;
			}
			if (!isEmptyCell(pinguin.getRow(), pinguin.getColumn() - 1, true, null)) {
				return false;
			}
			break;
		case GOINGRIGHT:
			if (pinguin.getColumn() == cellsWidth){
				return false;
			}
			if (!isEmptyCell(pinguin.getRow(), pinguin.getColumn() + 1, true, null)) {
				return false;
			}
			break;
		default:
			break;    				
		} 
		return true;
	}
	
	private void drawScore(SpriteBatch imageBatch) {
		// Centred across the whole screen width, starting at zeroX.
		this.getContext().getGameAssets().getFont().setColor(Color.WHITE);
		this.getContext().getGameAssets().getFont().draw(imageBatch, "" + score, zeroX, fontY, context.getScreenWidth(), Align.center, false);
	}

	public void setActive(boolean active) {
		this.active = active; 
	}

	public void setCurrentScrollY(float newY) {
		currentScrollY = newY;
	}
	
	public float getCurrentScrollY(){
		return currentScrollY;
	}

	public void setSpeed(float speed){
		this.speed = speed;	
	}
	
	private void setPinguin(Pinguin pinguin) {
		this.pinguin = pinguin;
	}

	protected void setCurrentLevelNumber(int level){
		// Setting the level also raises the speeds and reports the level to the context as the top
		// level reached.
		currentLevelNumber = level;
		setSpeeds(level);
		context.setTopLevel(level);
	}
	
	private void setSpeeds(int level) {
		// For level 3, plusPercentage is 0.03. speed, iceSpeed and meltSpeed grow by that fraction
		// of their current values, so repeated calls compound unless resetSpeeds runs in between.
		// pinguinSpeed is rebuilt from the base 220 times the scale, giving 226.6 with scale 1.
		// enemySpeed rises by only 0.01 of the fraction, giving about 140.04 with scale 1.
		float plusPercentage = ((level - 1) * speedIncrement);
		speed = speed + (speed * plusPercentage);
		pinguinSpeed = (220f + (220f * plusPercentage)) * context.getScale();
		enemySpeed = (140f + (140f * (0.01f * plusPercentage ))) * context.getScale();
		iceSpeed = iceSpeed + (iceSpeed * plusPercentage);
		meltSpeed = meltSpeed + (meltSpeed * plusPercentage);
	}
	
	/**
	 * The remaining Screen lifecycle callbacks do nothing here; all setup is done in the
	 * constructor and init.
	 */
	@Override
	public void resize(int width, int height) {
	}
	
	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	
	
	/**
	 * class Position
	 */
	public static class Position {
		/**
		 * One queued square move, read directly by rearrangeEmptyCells and applied at the start of
		 * the next frame.
		 */
		private final EmptyCell cell;
		private final int row;
		private final int col;

		public Position(EmptyCell emptyCell, int row, int col) {
			this.cell = emptyCell;
			this.row = row;
			this.col = col;
		}
		
	}


	public PinguinPush getContext() {
		return context;
	}

	public float calcY(float translatedY, float sizeY) {
		// Turns a top-down y and a height into libGDX's centred, bottom-up y: H/2 - sizeY -
		// translatedY. With H 1280, translatedY 40 and size 30 the result is 1280 - 30 - 680 =
		// 570.
		return context.getScreenHeight() - sizeY - (translatedY + (context.getScreenHeight()/ 2));
	}

	public float calcX(float x) {
		// Shifts x so the screen centre becomes 0: with width 720, x 0 maps to -360.
		return x - (context.getScreenWidth() / 2);
	}
	
	/**
	 * 
	 * reset
	 * 
	 */
	public void resetPinguin(int row, int col)  {
    	// Resets everything at once, including the movement offsets and the animation frame, and
    	// sets lives back to 3.
    	pinguin.setPosition(row, col);
    	pinguin.setState(MovementState.WAITING);
    	pinguin.setAniFrame(0);
    	pinguin.setMoveX(0);
    	pinguin.setMoveY(0);
    	pinguin.setPinguinState(PinguinState.ALIVE);
    	pinguin.setLife(3);
	}

	/**
	 * 
	 * add cubes
	 * 
	 */
	public ArrayList<IceCube> getIcecubes() {
		return iceCubes;
	}

	public ArrayList<SpecialCube> getSpecialCubes() {
		return specialCubes;
	}
	
	public void addIceCube(int row, int col) {
		IceCube iceCube = new IceCube(this, 
				context.getGameAssets().ice_cube,
				context.getGameAssets().ice_cube_shadow);
		iceCube.setPosition(row, col);
    	iceCube.setState(MovementState.WAITING, false);
    	iceCube.setAniFrame(0f);
    	iceCubes.add(iceCube);
	}

	public void addSpecialCube(int row, int col) {
		SpecialCube specialCube = new SpecialCube(this, 
				context.getGameAssets().ice_cubeX,
				context.getGameAssets().ice_cubeXglow,
				context.getGameAssets().ice_cubeXstar,
				context.getGameAssets().ice_cube_shadow);
		specialCube.setPosition(row, col);
		specialCube.setState(MovementState.WAITING, true);
		specialCube.setAniFrame(0f);
		specialCubes.add(specialCube);
	}

	public LevelItem getCurrentLevel() {
		return currentLevel;
	}
	
	public boolean isPinguinDying() {
		return (pinguin.getPinguinState() == PinguinState.DYING);
	}
	
	public boolean isPinguinDead() {
		return (pinguin.getPinguinState() == PinguinState.DEAD);
	}

	public float getAccelX() {
		return accelX;
	}

	public void setAccelX(float accelX) {
		this.accelX = accelX;
	}

	public float getAccelY() {
		return accelY;
	}

	public void setAccelY(float accelY) {
		this.accelY = accelY;
	}

	public int getTouchX() {
		return touchX;
	}

	public Pinguin getPinguin() {
		return pinguin;
	}

	public boolean isTouchedNearPinguin(final int targetRow, final int targetCol, final int biasX, final int biasY) {
		// Responds only to a touch release. When the pinguin stands biasY rows and biasX columns
		// before the target, the touch must fall in the block-sized square that far from the
		// pinguin's screen position. With biasX 1, blockSize 64 and the pinguin at screen x 200,
		// touchX must lie in 264..327. Otherwise the pinguin's touch target is checked instead.
		if (touchStatus == PinguinPush.TouchStatus.UP) {
			if ((pinguin.getRow() == targetRow - biasY) && 
					(pinguin.getColumn() == targetCol - biasX)) {
				if ((touchX >= (pinguin.getPixX() - currentScrollX) + (biasX * context.getBlockSize())) &&
						(touchX < (pinguin.getPixX() - currentScrollX) + ((biasX + 1) * context.getBlockSize())) && 
						(touchY >= (pinguin.getPixY() - currentScrollY) + (biasY * context.getBlockSize())) &&
						(touchY < (pinguin.getPixY() - currentScrollY) + ((biasY + 1) * context.getBlockSize()))) {
					setTouchStatusNone();
					return true;
				}
			} else {
				return isTouchedNearPinguinTarget(targetRow, targetCol, biasX, biasY);
			}
		}
		return false;
	}
	
	private boolean isTouchedNearPinguinTarget(final int targetRow, final int targetCol, final int biasX, final int biasY) {
		// Same square test as isTouchedNearPinguin, but measured from the pinguin's touch target
		// fields instead of its current position.
		if ((pinguin.touchTargetRow == targetRow - biasY) && 
				(pinguin.touchTargetCol == targetCol - biasX)) {
			if ((touchX >= (pinguin.touchTX) + (biasX * context.getBlockSize())) &&
					(touchX < (pinguin.touchTX) + ((biasX + 1) * context.getBlockSize())) && 
					(touchY >= (pinguin.touchTY) + (biasY * context.getBlockSize())) &&
					(touchY < (pinguin.touchTY) + ((biasY + 1) * context.getBlockSize()))) {
				setTouchStatusNone();
				return true;
			}
		}
		return false;
	}
	
	protected void setTouchStatus(PinguinPush.TouchStatus touchstatus) {
		touchStatus =  touchstatus;
	}

	protected void setTouchStatusNone() {
		context.setTouchStatus(PinguinPush.TouchStatus.NONE);
	}

	public boolean isTouchedRowColumn(final int row, final int column, PinguinPush.TouchStatus status) {
		if ((touchStatus == status)) {
			// A square's screen rectangle starts at margin - scroll + index * blockSize. With
			// margin 40, no scroll and blockSize 64, column 2 covers x 168..231.
			return (touchX >= (context.getMargin() - currentScrollX + (column * context.getBlockSize())) && 
				touchX < (context.getMargin() - currentScrollX + ((column + 1) * context.getBlockSize())) && 
				touchY >= (context.getMargin() - currentScrollY + (row * context.getBlockSize())) && 
				touchY < (context.getMargin() - currentScrollY + ((row + 1) * context.getBlockSize())));
		}
		return false;			
	}
	
	public boolean isEmptyCell(int row, int column, boolean defaultEmpty, Enemy enemy) {
		// With defaultEmpty set, the pinguin's own square is open at once. Otherwise the first
		// listed square at that position decides. OCCUPIED is open only with defaultEmpty; EMPTY
		// is always open. With defaultEmpty and an enemy given, either state is closed when the
		// square's isEnemyTarget returns true for that enemy. Squares in other states are passed
		// over, and a position with no listed square returns false.
		boolean toCheck = (enemy != null);
		boolean ret = false;
		if ((defaultEmpty) && (row == pinguin.getRow()) && (column == pinguin.getColumn())) {
			ret = true;
		}
		if (!ret && isEdge(row, column)) {
			ret = false;
		}
		if (!ret) {
			for (EmptyCell cell : cells) {
				if ((cell.getRow() == row) && (cell.getColumn() == column)) {
					if (cell.getState() == MovementState.OCCUPIED) {
						if (defaultEmpty){
							if (toCheck) {
								ret = !cell.isEnemyTarget(enemy);
							} else {
								ret = true;
							}
						} else {
							ret = false;
						}
						return ret;
					} else if (cell.getState() == MovementState.EMPTY) {
						if (defaultEmpty) {
							if (toCheck) {
								ret = !cell.isEnemyTarget(enemy);
							} else {
								ret = true;
							}
						} else {
							ret = true;
						}
						return ret;
					}
				}
			}
		}
		return ret;
	}
	
	private boolean isEdge(int row, int column) {
		// True for anything outside rows 0..cellsHeight and columns 0..cellsWidth, both ends
		// inclusive.
		return ((row < 0) || (row > cellsHeight) || (column < 0) || (column > cellsWidth));
	}
	
	public EmptyCell getEmptyCell(int row, int column) {
		EmptyCell emptyCell = null;
		for (EmptyCell cell : cells) {
			if ((cell.getRow() == row) && (cell.getColumn() == column)) {
				emptyCell = cell;
				break;
			}
		}
		return emptyCell;
	}

	public EmptyCell moveEmptyCell(int oldRow, int oldCol, int row, int col) {
		// Unlike the queued newPositions, this moves the first matching square at once, passing
		// true to setPosition. It returns null when no square is listed at the old position.
		EmptyCell emptyCell = null;
		for (EmptyCell cell : cells) {
			if ((cell.getRow() == oldRow) && (cell.getColumn() == oldCol)) {
				cell.setPosition(row, col, true);	
				emptyCell = cell;
			break;
			}
		}
		return emptyCell;
	}
	
	public boolean isBlocked(int row, int column) {
		// A square is blocked when a plain or special cube sits on it or when it lies outside the
		// board.
		for (IceCube cube : iceCubes) {
			if ((cube.getRow() == row) && (cube.getColumn() == column)) {
				return true;
			}
		}
		for (SpecialCube cube : specialCubes) {
			if ((cube.getRow() == row) && (cube.getColumn() == column)) {
				return true;
			}
		}
		if (row < (0)) {
			return true;
		}
		if (row > (cellsHeight)) {
			return true;
		}
		if (column > (cellsWidth)) {
			return true;
		}
		if (column < (0)) {
			return true;
		}
		return false;
	}
	

	
	public void addEmptyCell(int row, int col) {
		// The new square is only staged; it joins cells at the start of the next frame. A row and
		// column already staged is skipped, but the check does not look at cells.
		EmptyCell emptyCell =  new EmptyCell(this, context.getGameAssets().enemy_front);
		boolean toAdd = true;
		emptyCell.setPosition(row, col, false);
		emptyCell.setState(MovementState.EMPTY);
		for (EmptyCell cell : newEmptyCells) {
			if ((cell.getRow() == row) && (cell.getColumn() == col)) {
				toAdd = false;
				break;
			}
		}
		if (toAdd) {
			newEmptyCells.add(emptyCell);
		}
	}

	public void addSubtitle(String subtext){
		this.getContext().addSubtitle(subtext);
	}
	
	public float getScrollMaximumY() {
		return scrollMaximumY;
	}

	public Timer getTimer() {
		return this.timer;
	}

	public int getScore() {
		return score;
	}

	public ArrayList<EmptyCell> getCells() {
		return cells;
	}

	public void setLevelComplete(boolean matchFound) {
		// Puts every special cube back to WAITING. A match scrolls fast to the cubes and scores
		// level × 750, for example 3000 on level 4. Nine kills score level × 500. Both paths add a
		// life and set LEVELCOMPLETE.
		for (SpecialCube cube : specialCubes) {
			cube.setState(MovementState.WAITING, true);
		}
		if (matchFound) {
			context.setScrollState(PinguinPush.ScrollState.MATCH);
			currentScrollSpeed = 5;
			addSubtitle(context.res(R.string.matched));
			addScore(this.getCurrentLevelNumber() * 750);
		} else {
			addSubtitle(context.res(R.string.killednine));
			addScore(this.getCurrentLevelNumber() * 500);
		}
		pinguin.addLife();
		context.setState(PinguinPush.GameState.LEVELCOMPLETE);
	}

	public ArrayList<EmptyCell> getNewEmptyCells() {
		return newEmptyCells;
	}

	public void setScore(int score) {
		this.score = score;
		context.setScore(score);
	}

	public void newScoreAnimation(Enemy enemy, int score) {
		// Starts at the enemy's drawn position: its move offset is added in x, subtracted in y,
		// and y is raised by one block.
		scoreAnimations.add(new ScoreAnimation(this, enemy.getX() + enemy.getMoveX(), enemy.getY() - 
                enemy.getMoveY() + getContext().getBlockSize(), score));
		getContext().play(getContext().getGameAssets().point);
	}

	public void newScoreAnimation(IceCube iceCube, int score) {
		scoreAnimations.add(new ScoreAnimation(this, iceCube.getX(), iceCube.getY() + 
                getContext().getBlockSize(), score));
		getContext().play(getContext().getGameAssets().points);
	}

	public void resetEnemies() {
		// Clears the kill count and the enemy list together, so the HUD and the nine-kill rule
		// start fresh.
		deadEnemies = 0;
		enemies.clear();
		startedWithEnemies = 0;
	}

	public LevelManager getLevelManager() {
		return levelManager;
	}

	public void setCurrentLevel(LevelItem currentLevel) {
		this.currentLevel = currentLevel;		
	}

	public void setCurrentScrollSpeed(int currentScrollSpeed) {
		this.currentScrollSpeed = currentScrollSpeed;
	}

	public void clearOccupiedByEnemiesWith(Enemy enemy) {
		for (EmptyCell cell : cells) {
			cell.clearOccupiedByEnemiesWith(enemy);
		}
	}

	public float getFontHeight() {
		return fontHeight;
	}

	public boolean checkSpecialCubesConnect(SpecialCube keepCube) {
		// Counts special-cube neighbours of every cube except keepCube, but keepCube can still be
		// counted as someone else's neighbour. Two touching cubes, one of them keepCube, therefore
		// return true. The counter is cleared again before returning, as checkSpecialCubes needs.
		countConnected = 0;
		for (int horVer = 1; horVer >= -1; horVer = horVer - 2) {
			for (SpecialCube cube : specialCubes) {
				if (cube != keepCube) {
					if ((cube.getRow() + horVer) <= cellsHeight &&
							(cube.getRow() + horVer) >= 0){
						if (isSpecialCube(cube.getRow() + horVer, cube.getColumn())) {
							countConnected++;
						}
					}
					if ((cube.getColumn() + horVer) <= cellsWidth &&
							(cube.getColumn() + horVer) >= 0){
						if (isSpecialCube(cube.getRow(), cube.getColumn() + horVer)) {
							countConnected++;
						}
					}
				}
			}
		}
		if (countConnected > 0) {
			countConnected = 0;
			return true;
		} else {
			return false;
		}
	}

	public void addDeadEnemy() {
		// The ninth kill completes the level. Earlier kills spawn a replacement while deadEnemies
		// ≤ 9 - startedWithEnemies. Starting with 4 enemies, kills 1 to 5 each spawn one, which
		// makes 9 in total, and kills 6 to 8 spawn none.
		deadEnemies++;
		if (deadEnemies == 9) {
			this.setLevelComplete(false);
		} else {
			if (deadEnemies <= (9 - startedWithEnemies)) {
				findNewEnemyPosition();
			}
		}
	}

	protected void findNewEnemyPosition() {
		// Takes the first square in list order that lies more than 9 rows or columns from the
		// pinguin, in a direction with room on the board, and places an active enemy there. If no
		// square fits, it retries on the Timer every 3 seconds.
		for (EmptyCell cell : cells) {
			int pinguinColumn = pinguin.getColumn();
			int pinguinRow = pinguin.getRow();
			if ((((cell.getColumn() + 9) <= cellsWidth) && (pinguinColumn > (cell.getColumn() + 9))) ||
					(((cell.getColumn() - 9) >= 0) && (pinguinColumn < (cell.getColumn() - 9))) ||
					(((cell.getRow() + 9) <= cellsHeight) && (pinguinRow > (cell.getRow() + 9))) ||
					(((cell.getRow() - 9) >= 0) && (pinguinRow < (cell.getRow() - 9)))) {
				addEnemy(cell.getRow(), cell.getColumn(), true);
				return;
			}
		}
		this.getTimer().scheduleTask(new Timer.Task() {
			@Override
			public void run() {
		    		findNewEnemyPosition();
			}
		}, 3);
	}

	public void addEnemy(int row, int col, boolean active) {
		// A new enemy starts WAITING and ALIVE with no offsets and its own enemy MovePack. Only
		// active enemies are drawn or counted as a threat to the pinguin.
		Enemy enemy = new Enemy(this);
		enemy.setPosition(row, col);
    	enemy.setState(MovementState.WAITING);
    	enemy.setDyingFrame(0);
    	enemy.setTurningFrameNr(0);
    	enemy.setActive(active);
    	enemy.setMoveX(0);
    	enemy.setMoveY(0);
    	enemy.setEnemyState(PinguinState.ALIVE);
		enemy.setMoves(new MovePack(this, MovesType.ENEMY));
    	enemies.add(enemy);
	}

	public void setStartedWithEnemies(int startedWithEnemies) {
		this.startedWithEnemies = startedWithEnemies;
	}
	
	public int getDeadEnemies() {
		return deadEnemies;
	}

	public int getStartedWithEnemies() {
		return startedWithEnemies;
	}

	public boolean isCollisionToIce(Enemy enemy) {
		// Checked only while the world is active. The enemy collides when its own square, or the
		// next square in its direction, is closed to it under isEmptyCell's defaultEmpty rules for
		// this enemy.
		if (this.active) {
			if (!isEmptyCell(enemy.getRow(), enemy.getColumn(), true, enemy)) {
				return true;
			}
			if (enemy.getState() == MovementState.GOINGTOP) {
				if (!isEmptyCell(enemy.getRow() - 1, enemy.getColumn(), true, enemy)) {
					return true;
				}
			}
			if (enemy.getState() == MovementState.GOINGBOTTOM) {
				if (!isEmptyCell(enemy.getRow() + 1, enemy.getColumn(), true, enemy)) {
					return true;
				}
			}
			if (enemy.getState() == MovementState.GOINGRIGHT) {
				if (!isEmptyCell(enemy.getRow(), enemy.getColumn() + 1, true, enemy)) {
					return true;
				}
			}
			if (enemy.getState() == MovementState.GOINGLEFT) {
				if (!isEmptyCell(enemy.getRow(), enemy.getColumn() - 1, true, enemy)) {
					return true;
				}
			}
		}
		return false;
	}

	public void resetSpeeds() {
		// Restores the base rates times the scale, undoing every per-level increase from
		// setSpeeds.
		speed = 1f * context.getScale();
		meltSpeed = 27f * context.getScale();
		iceSpeed = 1000f * context.getScale();
		enemySpeed = 140f * context.getScale(); 
		pinguinSpeed = 220f * context.getScale();
	}

	public float getCurrentScrollX() {
		return currentScrollX;
	}	

	private void drawEmpty() {
	}
	
}
