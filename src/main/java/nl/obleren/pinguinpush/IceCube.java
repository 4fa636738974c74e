/*
 * Models one grid block that sits still, slides cell by cell after a push, or melts away. Each
 * frame render is called for the shadow pass and then the sprite pass. The sprite pass draws the
 * block at its cell position plus the slide offset, advances calculateMovement, and, for a waiting
 * cube, tests the current touch through checkIfTouched. A push marks the target empty cell
 * OCCUPIED and sets a GOING state. Once the offset passes one block, a move method hands the cell
 * back to the world, updates row and column, and either keeps sliding or returns to WAITING. The
 * World owns the grid, score, touch state and assets that this class reads and changes.
 */
package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

class IceCube {
	private MovementState state;
	private float aniFrame;
	/**
	 * Grid row and column, -1 until setPosition places the cube.
	 */
	private int row;
	private int col;
	/**
	 * Pixel position of the cell: the margin plus the index times the block size.
	 */
	private float xPix;
	private float yPix;
	/**
	 * Drawing coordinates derived from the pixel position by world.calcX and calcY.
	 */
	private float x;
	private float y;
	/**
	 * Slide offset in pixels from the current cell, reset to 0 each time a whole cell is crossed;
	 * positive moveY moves the drawing down, since y is drawn as getY() - moveY.
	 */
	protected float moveX;
	protected float moveY;
	/**
	 * Alpha used to draw the sprite; it stays 1 until melting fades it toward 0.
	 */
	private float alfaMelt;
	protected final World world;
	private Sprite sprite;
	private final Sprite shadowSprite;

	public IceCube(World world, Sprite sprite, Sprite shadowSprite) {
		this.state = MovementState.WAITING;
		this.aniFrame = 0;
		this.row = -1;
		this.col = -1;
		this.xPix = 0;
		this.yPix = 0;
		this.x = 0;
		this.y = 0;
		this.moveX = 0;
		this.moveY = 0;
		this.alfaMelt = 1;
		this.world = world;
		this.sprite = sprite;
		this.shadowSprite = shadowSprite;
	}

	/**
	 * Called twice per frame, once for shadows and once for the cube; returns whether later cubes
	 * may still handle the current touch, false once this cube consumed it. special is true for a
	 * special cube, which casts no shadow, cannot melt and checks for a match after each step.
	 */
	public boolean render(SpriteBatch batch, float deltaTime, float scrollX, float scrollY, boolean checkTouch, boolean special, boolean bRenderShadow) {
		if (this.state != MovementState.GONE) {
			if (bRenderShadow) {
				if (!special && this.state != MovementState.MELTING) {
					// The shadow reaches 4 pixels past each side horizontally, is 4 pixels taller
					// than a block, and is moved by the world's shadowShift.
					this.shadowSprite.setBounds(getX() + this.moveX - scrollX - 4 - this.world.shadowShift, getY() - this.moveY + scrollY + 4 - this.world.shadowShift, this.world.getContext().getBlockSize() + 2 * 4, this.world.getContext().getBlockSize() + 2 * 2);
					this.shadowSprite.draw(batch, this.world.shadowAlfa);
				}
			} else {
				// The sprite reaches 6 pixels past each side and is 4 pixels taller than a block,
				// so neighbouring cubes overlap slightly; alfaMelt fades it while melting.
				this.sprite.setBounds(getX() + this.moveX - scrollX - 6, getY() - this.moveY + scrollY + 4, this.world.getContext().getBlockSize() + 2 * 6, this.world.getContext().getBlockSize() + 2 * 2);
				this.sprite.draw(batch, this.alfaMelt);

				if (this.state != MovementState.WAITING) {
					// The step length is iceSpeed scaled by deltaTime, so slide speed does not
					// depend on frame rate; for example, speed 480 at 1/60 s gives 8 pixels.
					calculateMovement(this.world.getIceSpeed() * deltaTime, deltaTime, special);
					if (this.state != MovementState.MELTING && this.state != MovementState.GONE) {
						// Enemy collision is only tested while the cube is still moving after this
						// step.
						this.world.checkCollisionToEnemies(this);
					}
				} else if (checkTouch && !bRenderShadow && checkIfTouched(scrollX, scrollY, special)) {
					checkTouch = false;
					this.world.setTouchStatusNone();
				}

				// The melt effect is placed at the horizontal centre of the block and two thirds
				// of the way down it.
				if (this.state == MovementState.MELTING) {
					this.world.getContext().getGameAssets().effect.setPosition(getX() + this.moveX - scrollX + this.world.getContext().getBlockSize() / 2.0f, getY() - this.moveY + scrollY + this.world.getContext().getBlockSize() * 0.66f);
					this.world.getContext().getGameAssets().effect.draw(batch, deltaTime);
				}
			}
		}
		return checkTouch;
	}

	public void setPosition(int row, int col) {
		this.row = row;
		this.col = col;
		// Example: margin 10 and block size 64 put column 2 at xPix 138.
		this.xPix = this.world.getContext().getMargin() + col * this.world.getContext().getBlockSize();
		this.yPix = this.world.getContext().getMargin() + row * this.world.getContext().getBlockSize();

		setX(this.world.calcX(getPixX()));
		setY(this.world.calcY(getPixY(), this.world.getContext().getBlockSize()));

	}

	public void setState(MovementState state, boolean bCheckCollection) {
		// Melting starts from the last frame of ice_melt and at once registers this cell as empty,
		// so the grid treats it as free while the animation plays.
		if (state == MovementState.MELTING) {
			setAniFrame(this.world.getContext().getGameAssets().ice_melt.size - 1);
			this.world.addEmptyCell(this.row, this.col);
		} else if (state == MovementState.WAITING && this.state != MovementState.WAITING && this.world.getContext().getState() != PinguinPush.GameState.LEVELCOMPLETE) {
			if (bCheckCollection && this.world.checkSpecialCubesConnect((SpecialCube) this)) {
				this.world.newScoreAnimation(this, 100);
				this.world.addScore(100);
			} else {
				this.world.getContext().play(this.world.getContext().getGameAssets().tick);
			}
		}
		// The state is stored last, so the comparison with the previous state above still sees the
		// old value.
		this.state = state;
	}

	public MovementState getState() {
		return this.state;
	}

	public void setAniFrame(float aniFrame) {
		this.aniFrame = aniFrame;
	}

	public float getAniFrame() {
		return this.aniFrame;
	}

	public float getPixX() {
		return this.xPix;
	}

	public float getPixY() {
		return this.yPix;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getX() {
		return this.x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getY() {
		return this.y;
	}

	/**
	 * A touch inside this cube's cell next to the penguin pushes it into an empty neighbour or, if
	 * that neighbour is blocked, melts it; noMelting suppresses melting.
	 */
	protected boolean checkIfTouched(float scrollX, float scrollY, boolean noMelting) {
		// Touch coordinates are screen positions, so the cell's pixel rectangle is shifted by the
		// scroll before the bounds test. The directions are tried up, down, left, right, and only
		// the first one next to the penguin is acted on.
		boolean returnValue = false;

		// check of mouse ingedrukt is

		if ((this.state == MovementState.WAITING) && (this.world.getTouchStatus() == PinguinPush.TouchStatus.UP) && (this.world.getTouchX() >= (getPixX() - scrollX)
				&& this.world.getTouchX() < (getPixX() - scrollX + this.world.getContext().getBlockSize()) && this.world.getContext().getTouchY() >= (getPixY() - scrollY) && this.world.getContext().getTouchY() < (getPixY() - scrollY + this.world.getContext().getBlockSize()))) {
			// ga in de richting van speler
			if (this.world.isTouchedNearPinguin(this.row, this.col, 0, -1)) {
				// The target cell is marked OCCUPIED before the slide begins, so no other cube can
				// claim it while this one is on its way.
				if (this.world.isEmptyCell(this.row - 1, this.col, false, null)) {
					this.world.getEmptyCell(this.row - 1, this.col).setState(MovementState.OCCUPIED);
					returnValue = true;
					setState(MovementState.GOINGTOP, false);
					this.world.addScore(this.world.cubeScore);
				} else if (!noMelting && this.world.isBlocked(this.row - 1, this.col)) {
					returnValue = true;
					setState(MovementState.MELTING, false);
					this.world.addScore(this.world.cubeScore);
					this.world.getContext().play(this.world.getContext().getGameAssets().breakingIce);
				}
			} else if (this.world.isTouchedNearPinguin(this.row, this.col, 0, 1)) {
				if (this.world.isEmptyCell(this.row + 1, this.col, false, null)) {
					this.world.getEmptyCell(this.row + 1, this.col).setState(MovementState.OCCUPIED);
					returnValue = true;
					setState(MovementState.GOINGBOTTOM, false);
					this.world.addScore(this.world.cubeScore);
				} else if (!noMelting && this.world.isBlocked(this.row + 1, this.col)) {
					setState(MovementState.MELTING, false);
					this.world.addScore(this.world.cubeScore);
					this.world.getContext().play(this.world.getContext().getGameAssets().breakingIce);
					returnValue = true;
				}
			} else if (this.world.isTouchedNearPinguin(this.row, this.col, -1, 0)) {
				if (this.world.isEmptyCell(this.row, this.col - 1, false, null)) {
					this.world.getEmptyCell(this.row, this.col - 1).setState(MovementState.OCCUPIED);
					returnValue = true;
					setState(MovementState.GOINGLEFT, false);
					this.world.addScore(this.world.cubeScore);
				} else if (!noMelting && this.world.isBlocked(this.row, this.col - 1)) {
					setState(MovementState.MELTING, false);
					this.world.addScore(this.world.cubeScore);
					this.world.getContext().play(this.world.getContext().getGameAssets().breakingIce);
					returnValue = true;
				}
			} else if (this.world.isTouchedNearPinguin(this.row, this.col, 1, 0)) {
				if (this.world.isEmptyCell(this.row, this.col + 1, false, null)) {
					this.world.getEmptyCell(this.row, this.col + 1).setState(MovementState.OCCUPIED);
					returnValue = true;
					setState(MovementState.GOINGRIGHT, false);
					this.world.addScore(this.world.cubeScore);
				} else if (!noMelting && this.world.isBlocked(this.row, this.col + 1)) {
					setState(MovementState.MELTING, false);
					this.world.addScore(this.world.cubeScore);
					this.world.getContext().play(this.world.getContext().getGameAssets().breakingIce);
					returnValue = true;
				}

			}

			// A touch on the cube that pushed nothing is still consumed unless isAccellPrefer is
			// set; when touchedSmallArea holds, the penguin also gets this cell as its target.
			if (!returnValue && !this.world.getContext().getGameSettings().isAccellPrefer()) {
				if (this.world.touchedSmallArea()) {
					this.world.getPinguin().setTarget(getRow(), getColumn());
				}
				this.world.setTouchStatusNone();
				returnValue = true;
			}

		}

		return returnValue;
	}

	protected void calculateMovement(float stepPix, float deltaTime, boolean checkSpecialCubesCollections) {
		switch (this.state) {
			case MELTING:
				// Frame is the animation index rounded after one melt step. For example, with 5
				// melt images aniFrame starts at 4, which gives index 0 and alpha 1; when frame
				// reaches 0 the cube becomes GONE with alpha 0. aniFrame itself drops by 60 times
				// deltaTime, about one per frame at 60 fps.
				int frame = Math.round(getAniFrame() - this.world.getMeltSpeed() * deltaTime);
				if (frame > 0) {
					setAniFrame(getAniFrame() - deltaTime * 60.0f);
				} else {
					setAniFrame(0);
					setState(MovementState.GONE, false);
				}

				int index = this.world.getContext().getGameAssets().ice_melt.size - 1 - frame;
				this.alfaMelt = (frame) / ((this.world.getContext().getGameAssets().ice_melt.size - 1) * 1.0f);
				try {
					this.sprite = this.world.getContext().getGameAssets().ice_melt.get(index);
				} catch (Exception e) {
					// keep the current sprite when the frame index is out of range
				}
				break;
			case GOINGBOTTOM:
				// The offset grows each frame until it passes a whole block. For example, 8 pixels
				// per step and block size 64 cross after 9 steps, at 72; the overshoot is dropped
				// when the offset resets to 0 and the cube moves to the next row.
				this.moveY += stepPix;
				if (this.moveY > this.world.getContext().getBlockSize()) {
					this.moveY = 0;
					moveRowBottom(checkSpecialCubesCollections);
				}
				break;
			case GOINGLEFT:
				this.moveX -= stepPix;
				if (this.moveX < -this.world.getContext().getBlockSize()) {
					this.moveX = 0;
					moveColumnLeft(checkSpecialCubesCollections);
				}
				break;
			case GOINGRIGHT:
				this.moveX += stepPix;
				if (this.moveX > this.world.getContext().getBlockSize()) {
					this.moveX = 0;
					moveColumnRight(checkSpecialCubesCollections);
				}
				break;
			case GOINGTOP:
				this.moveY -= stepPix;
				if (this.moveY < -this.world.getContext().getBlockSize()) {
					this.moveY = 0;
					moveRowTop(checkSpecialCubesCollections);
				}
			default:
				break;
		}
	}

	public int getRow() {
		return this.row;
	}

	public int getColumn() {
		return this.col;
	}

	public void moveColumnRight(boolean hasToCheckcollection) {
		// The cell returned by moveEmptyCell for the target and current positions is set EMPTY
		// before row and column change. canGoOn then decides whether the cube keeps its GOING
		// state for another cell.
		this.world.moveEmptyCell(this.row, this.col + 1, this.row, this.col).setState(MovementState.EMPTY);
		setPosition(this.row, this.col + 1);
		if (!this.world.canGoOn(this)) {
			setState(MovementState.WAITING, false);
		}
		// With the check requested, the world re-tests the special cubes after every cell crossed,
		// not only when the slide ends.
		if (hasToCheckcollection) {
			this.world.checkSpecialCubes();
		}
	}

	public void moveColumnLeft(boolean hasToCheckcollection) {
		this.world.moveEmptyCell(this.row, this.col - 1, this.row, this.col).setState(MovementState.EMPTY);
		setPosition(this.row, this.col - 1);
		if (!this.world.canGoOn(this)) {
			setState(MovementState.WAITING, false);
		}

		if (hasToCheckcollection) {
			this.world.checkSpecialCubes();
		}
	}

	public void moveRowTop(boolean hasToCheckCollection) {
		this.world.moveEmptyCell(this.row - 1, this.col, this.row, this.col).setState(MovementState.EMPTY);
		setPosition(this.row - 1, this.col);
		if (!this.world.canGoOn(this)) {
			setState(MovementState.WAITING, false);
		}
		if (hasToCheckCollection) {
			this.world.checkSpecialCubes();
		}
	}

	public void moveRowBottom(boolean hasToCheckCollection) {
		this.world.moveEmptyCell(this.row + 1, this.col, this.row, this.col).setState(MovementState.EMPTY);
		setPosition(this.row + 1, this.col);
		if (!this.world.canGoOn(this)) {
			setState(MovementState.WAITING, false);
		}
		if (hasToCheckCollection) {
			this.world.checkSpecialCubes();
		}
	}

	public Rectangle getBoundingRectangle(float delta) {
		// The box is shrunk by delta on every side: block size 64 and delta 4 give a 56-pixel
		// square set 4 pixels in. Unlike drawing, it adds the world's current vertical scroll.
		return new Rectangle(
			getX() + this.moveX + delta,
			getY() + this.world.getCurrentScrollY() - this.moveY + delta,
			this.world.getContext().getBlockSize() - 2 * delta,
			this.world.getContext().getBlockSize() - 2 * delta
		);
	}
}
