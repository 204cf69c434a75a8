package com.obnefen.eas.util;

import java.awt.GraphicsEnvironment;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

import com.obnefen.util.SwingUtil;

/**
 * A window showing an image while a tool starts up. Nothing is shown without a display or when
 * the image resource is missing.
 */
public class SplashScreen
{
    static JWindow window;

    /**
     * Shows the image found as a class path resource, e.g. "/images/splash.jpg".
     */
    public static synchronized void show(String imageResource)
    {
        if (window != null || GraphicsEnvironment.isHeadless())
            return;

        show(SplashScreen.class.getResource(imageResource));
    }

    /**
     * Shows the image at url; nothing is shown for a null url.
     */
    public static synchronized void show(URL url)
    {
        if (window != null || url == null || GraphicsEnvironment.isHeadless())
            return;

        window = new JWindow();
        window.getContentPane().add(new JLabel(new ImageIcon(url)));
        window.pack();
        SwingUtil.centerComponentOnScreen(window);
        window.setVisible(true);
    }

    /**
     * Closes the window, if one is shown.
     */
    public static synchronized void dispose()
    {
        if (window != null)
        {
            window.dispose();
            window = null;
        }
    }
}
