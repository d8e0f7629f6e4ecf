package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The game's MIDlet: shows the GameCanvas and runs its loop on a thread of its own.
 */
public class MainMidlet extends MIDlet {

    public static MainMidlet instance;

    private GameCanvas canvas;

    public MainMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause; the null check keeps one canvas and one loop thread.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the MIDlet once the game loop has stopped. */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
