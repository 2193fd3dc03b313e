/*
 * Starts the game by creating the shared GameState canvas once, showing it, running Bootstrap.init
 * and building a GameSmsBilling on each start; pausing calls the canvas's hideNotify, and
 * destroying clears both statics.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

    public static CMIDlet midlet;
    public static GameState gameCanvas;

    public CMIDlet() {
        midlet = this;
    }

	public void startApp() {
		if (gameCanvas == null) gameCanvas = new GameState();
		Display.getDisplay(midlet).setCurrent(gameCanvas);
		Bootstrap.init();
		new GameSmsBilling(this);
    }

    public void pauseApp() {
        gameCanvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        midlet.notifyDestroyed();
        midlet = null;
        gameCanvas = null;
    }

}
