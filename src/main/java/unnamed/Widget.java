/*
 * Base for drawable controls: public bounds, padding and colours for painting, plus a label and a
 * type name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    public int left;
    public int top;
    public int width;
    public int height;
    public int padding;
    public String label;
    ///Color Attributes
    ColorSpec borderColor;
    public ColorSpec backgroundColor;
    public abstract String getTypeName();
    public abstract void paint(Graphics graphics);
}
