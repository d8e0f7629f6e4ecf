/*
 * Stand-in for Nokia's UI API class FullCanvas, a device API that no package registry serves.
 * It only gives the game a canvas that fills the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
