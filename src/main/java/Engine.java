/*
 * Owns the screen and a fixed-rate loop thread that hands each tick to the menu or to the game, as
 * state says. Both sides queue sounds in SaveManager; frame plays them after the update, empties
 * the queue, then flushes the buffer. Key events arrive on the platform's thread and go to
 * whichever side is current. The constructor sets the static engine, width and height first, so
 * the objects made after them can reach the engine.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas and its loop. State 0 gives the frames and keys to the menu
 * (MenuScreen), state 1 to the game (GameHost).
 */
public final class Engine extends GameCanvas implements Runnable {
    public static Engine engine;
    public static GameHost game;
    public static int width, height;
    public static String[] titles;
    public MIDlet midlet;
    public SaveManager store;
    public GameFont font;
    public Graphics graphics;
    public boolean running;
    private byte state;

    /** The size is read before MenuScreen is first touched: its static finals read it once. */
    public Engine(MIDlet midlet) {
        super(false);
        setFullScreenMode(true);
        engine = this;
        this.midlet = midlet;
        width = getWidth();
        height = getHeight();
        graphics = getGraphics();
        font = new GameFont();
        store = new SaveManager();
        game = new GameHost();
        new MenuScreen().preStart();
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            frame();
            // A 50 ms budget gives about 20 frames a second; a frame that took 60 ms still sleeps
            // 1 ms, so the loop always yields.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) { }
        }
    }

    /** One frame of the menu or the game, then the sounds it asked for, then the screen. */
    public final void frame() {
        if (state == 0) {
            MenuScreen.instance.frame();
        } else {
            game.update();
            game.draw();
        }
        // queueSound queued the sounds only while sound is on.
        for (int i = 0; i < store.soundQueue.count; i++) {
            try {
                // playTone takes a MIDI note, so sound 2 plays note 62 for 120 ms at volume 80; a
                // failing tone is dropped so it cannot stop the loop.
                Manager.playTone(60 + store.soundQueue.data[i], 120, 80);
            } catch (Exception e) { }
        }
        // Cleared every frame in either state, so sounds queued in one frame never carry into the
        // next.
        store.clearSounds();
        flushGraphics();
    }

    public final void setState(byte state) {
        this.state = state;
    }

    protected void keyPressed(int keyCode) {
        // keyReleased below reaches only the menu; the game reacts to presses alone.
        if (state == 0) MenuScreen.instance.EventKeys(keyCode);
        else game.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        if (state == 0) MenuScreen.instance.EventKeyReleased(keyCode);
    }

    public final Image loadImage(String name) throws IOException {
        return Image.createImage("/" + name + ".png");
    }

    public final void clearScreen(int colour) {
        graphics.setClip(0, 0, width, height);
        graphics.setColor(colour);
        graphics.fillRect(0, 0, width, height);
    }

    /** A bar 20 pixels in from each side, filled stage/last. */
    public final void drawProgress(byte stage, int y, byte last) {
        graphics.setColor(3448998);
        graphics.drawRect(20, y, width - 40, 6);
        // With width 240, stage 1 and last 4, the fill is 200 * 1 / 4 = 50 pixels; last must not
        // be zero.
        graphics.fillRect(20, y, (width - 40) * stage / last, 6);
    }
}
