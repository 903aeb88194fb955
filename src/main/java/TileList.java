import java.util.Vector;

/**
 * A list of tiles; tiles are found and removed by identity.
 */
public class TileList extends Vector {

	/**
	 * A new list with the same tiles.
	 */
	public TileList copy() {
		TileList list = new TileList();
		for (int i = 0; i < size(); i++)
			list.addElement(elementAt(i));
		return list;
	}

	/**
	 * Appends every element of the argument and returns this list.
	 */
	public TileList append(TileList other) {
		for (int i = 0; i < other.size(); i++)
			addElement(other.elementAt(i));
		return this;
	}
}
