package unnamed;

/**
 * Plain holder of a connection's settings, menu and display colours; every field is public and set
 * by callers.
 */
public final class ConnectionConfig {
    public String title;
    public String url;
    public String password;
    
    public TreeNode[] menuItems;

    public int left;
    public int top;
    public int right;
    public int bottom;

    
    /**
     * Both flags default to 0.
     */
    public int visibleFlag = 0;
    public int enabledFlag = 0; 

    public ColorSpec normalColor;
    public ColorSpec focusColor;
    public ColorSpec borderColor;
    public ColorSpec textColor;

    public int align;
    public int valign;
    public int style;
    public int weight;
    public int titleStyle;
    public int stepIndex;
    public int screenState;

}
