package unnamed;

/**
 * A pair of stored options: x is the language index (0 Hebrew, 1 English), y the activity mode.
 */
public final class IntPoint {
	public int x, y;

	public IntPoint() {
	}

	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
