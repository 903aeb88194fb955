/**
 * One of the 144 tiles: 0-26 suited, 27-33 honours, 34-41 flowers.
 */
public class Tile {
	public int tileCode;
	/** 1-3 the suits, 4 honours, 5 flowers */
	public int suit;
	public int rank;
	/** 1-3 the suits, 3 + rank for each honour, 11 for flowers */
	public int kind;
	/** Serial number in the ordered set before shuffling */
	public int wallIndex;
	/** Highlighted in the hand */
	public boolean flagged;
	/** A tile of a concealed kong */
	public boolean concealed;

	/**
	 * Builds the tile with the given serial number, 0 to 143.
	 */
	public Tile(int wallIndex) {
		this.wallIndex = wallIndex;
		tileCode = wallIndex < 136 ? wallIndex / 4 : 34 + wallIndex - 136;
		if (tileCode < 27) {
			suit = tileCode / 9 + 1;
			rank = tileCode % 9 + 1;
			kind = suit;
		} else if (tileCode < 34) {
			suit = 4;
			rank = tileCode - 26;
			kind = 3 + rank;
		} else {
			suit = 5;
			rank = (tileCode - 34) / 2 + 1;
			kind = 11;
		}
	}

	/** A flower */
	public boolean isBonus() {
		return suit == 5;
	}

	public boolean isHonor() {
		return suit == 4;
	}

	/** Rank 1 or 9 of a suit, or an honour */
	public boolean isTerminal() {
		return suit == 4 || (suit < 4 && (rank == 1 || rank == 9));
	}

	public boolean sameKind(Tile t) {
		return kind == t.kind;
	}

	public boolean sameTileCode(Tile t) {
		return tileCode == t.tileCode;
	}
}
