package unnamed;

/**
 * A control screen's menu section, opened by its key; every field is public and set
 * by callers.
 */
public final class MenuSection {
    /**
     * Every field starts null or 0 until a caller sets it.
     */
    public String title;
    public String subtitle;
    public String footer;
    
    public TreeNode[] menuItems;

    public int key;
    public int top;
    public int right;
    public int bottom;

    
    /**
     * Both flags default to 0.
     */
    public int menusFromServer = 0;
    public int enabledFlag = 0; 

    public ColorSpec normalColor;
    public ColorSpec focusColor;
    public ColorSpec borderColor;
    public ColorSpec textColor;

    public int align;
    public int size;
    public int face;
    public int styleFlags;
    public int style;
    public int selectedIndex;
    public int scrollOffset;

}
