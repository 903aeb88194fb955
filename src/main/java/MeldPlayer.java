import java.util.Vector;

/**
 * One seat: its hand and melds, and the computer seats' choices.
 */
public class MeldPlayer extends MahjongCanvas2 {
	/** Per seat, a Vector of that seat's melds, each a list of 3 or 4 tiles */
	static Vector[] meldGroups = new Vector[4];
	/** The discards still lying on the table, oldest first */
	static TileList discardHistory = new TileList();

	public MeldPlayer() {
		handTiles = new TileList();
	}

	/**
	 * Inserts the tile after every tile of the same or a lower code.
	 */
	static void insertSorted(TileList tiles, Tile tile) {
		int i = 0;
		while (i < tiles.size() && ((Tile) tiles.elementAt(i)).tileCode <= tile.tileCode)
			i++;
		tiles.insertElementAt(tile, i);
	}

	/**
	 * Puts the tiles in tileCode order.
	 */
	static void sortHand(TileList tiles) {
		TileList sorted = new TileList();
		for (int i = 0; i < tiles.size(); i++)
			insertSorted(sorted, (Tile) tiles.elementAt(i));
		tiles.removeAllElements();
		tiles.append(sorted);
	}

	/**
	 * The tiles in the hand with the tile's code.
	 */
	TileList matching(Tile tile) {
		TileList list = new TileList();
		for (int i = 0; i < handTiles.size(); i++) {
			if (((Tile) handTiles.elementAt(i)).sameTileCode(tile))
				list.addElement(handTiles.elementAt(i));
		}
		return list;
	}

	/**
	 * Whether the hand wins with the tile added, or as it is when the tile is null.
	 */
	boolean canWin(Tile tile) {
		TileList hand = handTiles.copy();
		if (tile != null)
			hand.addElement(tile);
		sortHand(hand);
		return isCompleteHand(hand, tile);
	}

	/**
	 * One tile for each kong the hand can make: four alike, or the fourth of an exposed pung.
	 */
	TileList kongOptions() {
		TileList list = new TileList();
		for (int i = 0; i < handTiles.size(); i++) {
			Tile t = (Tile) handTiles.elementAt(i);
			TileList same = matching(t);
			if (same.firstElement() == t && (same.size() == 4 || isClaimed(t)))
				list.addElement(t);
		}
		return list;
	}

	/**
	 * The tile that fits the hand worst: the fewest tiles alike and near it in its suit.
	 */
	Tile chooseDiscard() {
		Tile worst = null;
		int least = Integer.MAX_VALUE;
		for (int i = 0; i < handTiles.size(); i++) {
			Tile t = (Tile) handTiles.elementAt(i);
			int fit = 0;
			for (int j = 0; j < handTiles.size(); j++) {
				Tile o = (Tile) handTiles.elementAt(j);
				int d = Math.abs(o.rank - t.rank);
				if (o == t || o.suit != t.suit)
					continue;
				if (d == 0)
					fit += 4;
				else if (t.suit < 4 && d <= 2)
					fit += 3 - d;
			}
			if (fit <= least) {
				least = fit;
				worst = t;
			}
		}
		return worst;
	}
}
