/*
 * Starts the game once. startApp can be called again after a pause, and the null check keeps a
 * single Engine and loop thread. destroyApp stops the loop, which ends after its current frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: startApp creates the Engine, shows it and starts its loop once.
 */
public final class GameMain extends MIDlet {
    public static GameMain instance;
    /**
     * Shared random source; tests replace it with a seeded one so runs repeat.
     */
    public Random random = new Random();

    public GameMain() {
        instance = this;
    }

    protected void startApp() {
        if (Engine.engine == null) {
            Engine engine = new Engine(this);
            Display.getDisplay(this).setCurrent(engine);
            engine.running = true;
            new Thread(engine).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Engine.engine.running = false;
    }
}
