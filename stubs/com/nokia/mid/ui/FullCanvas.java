/*
 * Stand-in for the Nokia UI API's FullCanvas, which came with the phones
 * and is served by no registry: a Canvas that takes the whole screen, so
 * the soft keys reach keyPressed as raw key codes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's, addCommand is not refused.
 */
public abstract class FullCanvas extends Canvas {

   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
