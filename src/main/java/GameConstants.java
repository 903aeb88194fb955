/**
 * Constants shared by the canvases.
 */
public interface GameConstants {
	/** The four winds, indexed by wind - 1. */
	String[] windNames = new String[] {"东", "南", "西", "北"};
}
