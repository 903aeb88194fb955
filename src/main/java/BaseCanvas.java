import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A full-screen canvas that hands its commands on to handleCommand.
 */
public abstract class BaseCanvas extends Canvas implements CommandListener {
	/** When set before construction, the subclass adds its soft-key commands. */
	protected static boolean withCommands;

	public BaseCanvas() {
		setFullScreenMode(true);
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable d) {
		handleCommand(cmd, d);
	}

	/**
	 * Handles a command of this canvas.
	 */
	public abstract void handleCommand(Command cmd, Displayable d);
}
