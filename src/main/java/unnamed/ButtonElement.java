package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Button widget drawn from its images only; the label and colours set by the parser are not
 * painted here.
 */
public final class ButtonElement extends Widget {

    public int keyCode;
    /** 2 when the button has a pressed image besides its icon. */
    public int imageCount;
    public int iconId;
    public int pressedIconId;
    public Image icon;
    public Image pressedIcon;

    public boolean pressed = false;
    
    public final String getTypeName() {
        return ("Button");
    }
    
    /**
     * Draws nothing when neither image applies, so a button without icons is invisible.
     */
    public final void paint(Graphics g) {
        // while pressed, the pressed image is preferred and the normal icon is the fallback
        if (pressed) {
            if (pressedIcon != null) {
                g.drawImage(pressedIcon, left, top, Graphics.TOP|Graphics.LEFT);
            } else if (icon != null) {
                g.drawImage(icon, left, top, Graphics.TOP|Graphics.LEFT);
            }
        } else if (icon != null) {
            g.drawImage(icon, left, top, Graphics.TOP|Graphics.LEFT);
        }
    }
    
}
