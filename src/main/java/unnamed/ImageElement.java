package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image box, the 'e' record of ProtocolParser. Its image is fetched by imageId (1000 and up)
 * when the server's value for its label turns 1.
 */
public final class ImageElement extends Widget {

    public int imageId;
    public Image image;

    public final String getTypeName() {
        return "ImageBox";
    }

    public final void paint(Graphics g) {
        // Null until an image is set; until then the box draws nothing, not even a frame.
        if (image != null) {
            g.drawImage(image, left, top, Graphics.TOP|Graphics.LEFT);
        }
    }
}
