package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** An event from the transport to ServerSession.onEvent; itemKey decides which fields are filled. */
public final class TransportEvent {

    /** Resource key. */
    public int itemKey;
    
    /** Resource string. */
    public String text;
    
    /** Collection of menu items within resource. */
    public Vector items;
    
    /** Icon image. */
    public Image icon;

    /** Raw character data. */
    public char[] data;
    
    /** Image id of an image reply. */
    public int imageId;
    
    /** Creates new TransportEvent.
     * @param itemKey Resource key. */
    public TransportEvent(int itemKey) {
        // Only the key is set; text, items, icon, data and imageId stay null or zero until filled.
        this.itemKey = itemKey;
    }
    
}
