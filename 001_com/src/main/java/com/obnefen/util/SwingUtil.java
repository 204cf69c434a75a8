package com.obnefen.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/** Swing helpers. */
public class SwingUtil {

  /** Moves the component to the middle of the screen. */
  public static void centerComponentOnScreen(Component component) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = component.getSize();
    component.setLocation(Math.max(0, (screen.width - size.width) / 2),
                          Math.max(0, (screen.height - size.height) / 2));
  }
}
