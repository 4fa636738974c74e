package nl.obleren.pinguinpush;

import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.ArrayList;

/**
 * A square without a cube: EMPTY, OCCUPIED (reserved by a sliding cube) or GONE. It remembers the
 * enemies that stand on it or have reserved it as their next square.
 */
class EmptyCell {

	private final World world;
	private final Sprite sprite;
	private final ArrayList<Enemy> enemyTargets = new ArrayList<Enemy>();
	private MovementState state = MovementState.EMPTY;
	private int row = -1;
	private int col = -1;

	public EmptyCell(World world, Sprite sprite) {
		this.world = world;
		this.sprite = sprite;
	}

	/**
	 * moved is true when the square is carried to the place a cube just left; the reservations
	 * made for its old place do not hold there.
	 */
	public void setPosition(int row, int col, boolean moved) {
		if (moved) {
			enemyTargets.clear();
		}
		this.row = row;
		this.col = col;
	}

	/**
	 * True when the released touch lies on this square.
	 */
	public boolean checkIfTouched() {
		return world.isTouchedRowColumn(row, col, PinguinPush.TouchStatus.UP);
	}

	public void addEnemyTarget(Enemy enemy) {
		if (!enemyTargets.contains(enemy)) {
			enemyTargets.add(enemy);
		}
	}

	public void delEnemyTarget(Enemy enemy) {
		enemyTargets.remove(enemy);
	}

	public void clearOccupiedByEnemiesWith(Enemy enemy) {
		delEnemyTarget(enemy);
	}

	/**
	 * True when an enemy other than the given one stands on or has reserved this square.
	 */
	public boolean isEnemyTarget(Enemy enemy) {
		for (Enemy target : enemyTargets) {
			if (target != enemy) {
				return true;
			}
		}
		return false;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return col;
	}

	public MovementState getState() {
		return state;
	}

	public void setState(MovementState state) {
		this.state = state;
	}
}
