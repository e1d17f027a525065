package jp.co.fenrovex.ic.connectstation.tiles;

public final class TileDefaults {
	
	final int startLevelOffset;
	final int endLevelOffset;
	final int levelStep;

	/**
	 * Construct the default level range and prefetch radius.
	 */
	public TileDefaults() {
		// Offsets count levels from the one picked for the current scale: two coarser to two
		// finer.
		this.startLevelOffset = -2;
		this.endLevelOffset = 2;
		this.levelStep = 2;
	}

}
