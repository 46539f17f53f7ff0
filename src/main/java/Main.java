/*
 * Serves as the MIDlet entry point: it stores itself in a static field and, on first start only,
 * builds the game on this MIDlet's display and shows it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {

    public CannonGame screen = null;
    public static Main instance = null;

    public Main() {
        super();
        instance = this;
    }

	public final void startApp() {

        // startApp also runs after a pause, so this check stops a second game being built.
        if (screen == null) {
            // 创建游戏主类实例
            screen = new CannonGame(Display.getDisplay(this));
            // 激活主类
            screen.showCanvas();
        }
    }

    public final void pauseApp() {
    }

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
