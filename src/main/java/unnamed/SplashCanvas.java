package unnamed;

import incendo.vectir.wifiremote.ui.WiFiMidlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Splash screen that shows an image centred on white with a progress bar below it,
until a key or the pointer is pressed. */

public final class SplashCanvas extends Canvas {

    /** The timer. */
    private Timer timer = new Timer();
    
    /** Progress value at which the bar is full. */
    int progressMax = 3000;
    
    /** Progress. */
    protected int progress = 0;
    
    /** If image has been loaded. */
    private boolean imageDrawn = false;

    /** Finished flag. */
    private boolean finished = false;
    
    /** Y value of progress bar. */
    private int barY;
    
    /** X value of progress bar. */
    private int barX;
    
    /** Width of progress bar. */
    protected int barWidth;
    
    /** Image buffer. */
    private Image buffer = null;

    /** Main MIDlet */
    public WiFiMidlet midlet = null;
    
    /** Splash screen image. */
    private Image splashImage;
    
    /** Shows the splash screen.
     * @param disp Active display.
     * @param time Unused.
     * @param display Image to splash. */
    public SplashCanvas(Display disp, int time, Image display) {
    
        // Overrides the field initialiser; at 100 per tick the bar fills in about 40 ticks.
        progressMax = 4000;
        
        splashImage = display;
        
        // The last matching profile wins, so MIDP-2 and MIDP-1 together give 2.
        String profile = System.getProperty("microedition.profiles");
        int i = 0;
        if (profile.indexOf("MIDP-1")>=0) i = 1;
        if (profile.indexOf("MIDP-2")>=0) i = 2;
        if (profile.indexOf("MIDP-3")>=0) i = 3;
        if (profile.indexOf("MIDP-4")>=0) i = 4;
    
        // full screen mode only from MIDP 2 on
        if (i > 1)
            setFullScreenMode(true);
    
        
        // Shows itself on construction, so midlet must be set before a key or pointer press.
        disp.setCurrent(this);
        
    }
    
    protected final void keyPressed(int keyCode) {
        finishSplash();
    }
    
    protected final void pointerPressed(int x, int y) {
        finishSplash();
    }
    
    /** Loads image and calls for drawing.
     * @see Canvas#paint
     * @param screen Screen. */
    protected final void paint(Graphics screen) {
        if (!imageDrawn) {
            Image image = splashImage;
            // With no image only a white screen is drawn and no bar appears, since buffer stays
            // null.
            if (image == null) {
                int sw = getWidth();
                int sh = getHeight();
                // draw white background
                screen.setColor(255, 255, 255);
                screen.fillRect(0, 0, sw, sh);
            } else {
                int sw = getWidth();
                int sh = getHeight();
                // draw white background
                screen.setColor(255, 255, 255);
                screen.fillRect(0, 0, sw, sh);
                // The buffer keeps the image so the bar can grow on top of it without redrawing.
                buffer = Image.createImage(sw, sh);
                
                Graphics g = buffer.getGraphics();
                // draw image centered
                g.drawImage(image, sw/2, sh/2, Graphics.HCENTER | Graphics.VCENTER);
                screen.drawImage(buffer,sw/2, sh/2, Graphics.HCENTER | Graphics.VCENTER);
                // Bar sits right under the image and is exactly as wide as the image.
                barY = (sh/2) + (image.getHeight()/2);
                barX = (sw/2) - (image.getWidth()/2);
                barWidth = image.getWidth();
                imageDrawn = true;
            }
        }
        
        if (buffer!=null) {
            Graphics g = buffer.getGraphics();
            // Progress is rounded down to hundreds, then scaled to a percentage: 2050 of 4000
            // gives 2000/40 = 50%.
            int amount = progress / 100;
            amount *= 100;
            amount = amount / (progressMax / 100);
            int width = (barWidth * amount) / 100;
            // Nothing is redrawn while the bar would still be zero pixels wide.
            if (width > 0) {
                g.setColor(20, 169, 5);
                g.fillRect(barX, barY, width, 10);
                screen.drawImage(buffer, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
    
    protected final void showNotify() {
        try {
            // Ticks every 100 ms; a timer already cancelled throws, which is ignored here.
            if (!finished)
                timer.schedule(new ProgressTicker(this,this),0,100);
        }
        catch (Exception ee) {
        }
    }
    
    /** Finish up the splash screen, by cancelling the timer and calling the main MIDlet's onSplashFinished function. */
    void finishSplash() {
        // Set first so a later showNotify does not schedule ticks again.
        finished = true;
        timer.cancel();
        midlet.onSplashFinished();
    }
    
}
