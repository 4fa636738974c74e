/*
 * Rebuilds the world from a level string of digits, read row by row with cellsWidth + 1 digits per
 * row. initiate clears pending positions, cells, cubes and enemies, then makes two passes. The
 * first pass registers free cells; the second places ice cubes, special cubes, enemies and the
 * penguin, and counts enemies for the world.
 */
package nl.obleren.pinguinpush;

class LevelItem {
	private boolean started;
	private int startedWithEnemies;
	private final World world;
	private final String level;
	private final int levelNumber;

	public LevelItem(World world, String level, int levelNumber) {
		this.started = false;
		this.startedWithEnemies = 0;
		this.world = world;
		this.level = level;
		this.levelNumber = levelNumber;
	}

	public void initiate() {
		setStarted(false);
		this.world.getNewPositions().clear();
		this.world.getNewEmptyCells().clear();

		this.world.getCells().clear();
		this.world.getIcecubes().clear();
		this.world.getSpecialCubes().clear();

		this.world.resetEnemies();

		// first initialize cells
		for (int row = 0; row <= this.world.cellsHeight; row += 1) {
			for (int col = 0; col <= this.world.cellsWidth; col += 1) {
				// Example: with cellsWidth 9 each row has 10 digits, so row 2 column 3 reads
				// character 23; a non-digit character makes parseInt throw.
				int cell = Integer.parseInt("" + this.level.charAt((this.world.cellsWidth + 1) * row + col));

				switch (cell) {
					case 0:
						this.world.addEmptyCell(row, col);
						break;
					// Cells holding an enemy or the penguin are registered as empty too, so those
					// objects start on open cells.
					case 3:
					case 4:
						this.world.addEmptyCell(row, col);
						break;
					default:
						break;
				}

			}
		}
		// sprites
		this.startedWithEnemies = 0;
		// Placement runs only after every empty cell has been registered.
		for (int row = 0; row <= this.world.cellsHeight; row += 1) {
			for (int col = 0; col <= this.world.cellsWidth; col += 1) {
				int cell = Integer.parseInt("" + this.level.charAt((this.world.cellsWidth + 1) * row + col));

				switch (cell) {
					case 1:
						this.world.addIceCube(row, col);
						break;
					case 2:
						this.world.addSpecialCube(row, col);
						break;
					case 3:
						this.world.addEnemy(row, col, true);
						this.startedWithEnemies += 1;
						break;
					case 4:
						this.world.resetPinguin(row, col);
						break;
					default:
						break;
				}

			}
		}
		this.world.setStartedWithEnemies(this.startedWithEnemies);
	}

	public boolean isStarted() {
		return this.started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public int getLevelNumber() {
		return this.levelNumber;
	}
}
