package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Storage for a resource referenced on a form. */
public final class ResourceEntry {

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
    
    /** Item count. */
    public int count;
    
    /** Creates new ResourceEntry.
     * @param itemKey Resource key. */
    public ResourceEntry(int itemKey) {
        // Only the key is set; text, items, icon, data and count stay null or zero until filled.
        this.itemKey = itemKey;
    }
    
}
