/*
 * Full-screen canvas that runs a game loop on its own thread and remembers the last pressed key.
 * startLoop raises both flags and starts the thread. Each frame, run calls onPrepare and onUpdate,
 * then repaints and waits for painting to finish before sleeping out the rest of frameDelayMs.
 * hideNotify clears running to pause the inner loop and showNotify resumes it. stopLoop ends both
 * loops, so onStop runs once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameLoopCanvas extends Canvas implements Runnable
{
    private int keyCode;
    public int labelX;
    public int labelY;
    // Set by the UI thread and read by the loop thread.
    private volatile boolean running;
    private volatile boolean looping;
    public static long frameDelayMs = 50L;

    public GameLoopCanvas()
    {
        keyCode = 0;

        setFullScreenMode(true);

        labelX = 176;
        labelY = 204;
    }

    /**
     * The first label is anchored bottom-left at the left edge and the second bottom-right at
     * labelX, both with their bottoms at labelY. A null label is skipped.
     */
    public final void drawSoftKeys(String softKey1, String softKey2, Graphics g) {
        if (softKey1 != null) {
            g.drawString(softKey1, 0, this.labelY, 36);
        }

        if (softKey2 != null)
            g.drawString(softKey2, this.labelX, this.labelY, 40);
    }

    public final void keyReleased(int keyCode)
    {
        this.keyCode = 0;
    }

    public final void keyPressed(int keyCode)
    {
        this.keyCode = keyCode;
    }

    /**
     * A value of -1 clears the key the same way a release does.
     */
    public final void setKeyState(int keyCode) {
        this.keyCode = (keyCode == -1 ? 0 : keyCode);
    }

    public final int getKeyMagnitude()
    {
        return Math.abs(this.keyCode);
    }

    public final void startLoop()
    {
        this.running = true;
        this.looping = true;
        new Thread(this).start();
    }

    public void showNotify() {
        this.running = true;
    }

    public void hideNotify() {
        this.running = false;
    }

    public final void stopLoop() {
        this.running = false;
        this.looping = false;
    }

    public abstract void onUpdate();

    public abstract void onPrepare();

    public abstract void onStop();

    public final void run()
    {
        while (this.looping) {
            while (this.running) {
                long startTime = System.currentTimeMillis();
                this.onPrepare();
                this.onUpdate();
                repaint();
                serviceRepaints();
                // With the default 50 ms, a frame that takes 30 ms sleeps for 20 ms. A frame that
                // runs over budget starts the next one at once.
                long duration = System.currentTimeMillis() - startTime;

                try {
                    if (duration < frameDelayMs)
                        Thread.sleep(frameDelayMs - duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // While paused, the outer loop keeps calling onPrepare with no sleep until running or
            // looping changes.
            this.onPrepare();
        }
        this.onStop();
    }
}
