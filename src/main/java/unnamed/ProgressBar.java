/*
 * Widget that draws a horizontal or vertical fill bar for percent, optionally with an icon centred
 * on the fill's leading edge. Each paint stores barWidth or barHeight and the icon's drawn
 * top-left corner (iconOffsetX/Y) in public fields, so those values always match the last paint.
 * The drag and timestamp fields are plain state that paint does not read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Widget
{

    /** The icon is held by the pointer; values from the server are ignored meanwhile. */
    public boolean dragging = false;
    /**
     * Treated as 0 to 100: paint scales the bar length by percent/100 with integer division, so 50
     * on an 81-pixel bar fills 40.
     */
    public int percent;
    public int minValue = 0;
    public int maxValue = 0;
    public boolean vertical;
    /** The bar has an icon, fetched by iconId, that the pointer can drag. */
    public boolean hasIcon;
    
    public Image icon;
    public int iconX;
    public int iconY;
    public int valueId;
    public int iconId;
    public ControlScreen controller;
    public int iconOffsetX = 0;
    public int iconOffsetY = 0;
    /** The pointer's last position while it drags the icon. */
    public int dragX = 0;
    public int dragY = 0;
    public long timestamp = 0;
    public int barWidth;
    public int barHeight;
    ColorSpec foreColor;
	public final String getTypeName()
	{
		return "ProgressBar";
	}
	public final void paint(Graphics theScreen)
	{
        int localBorder = padding;
        int x = left;
        int y = top;
        int width = this.width;
        int height = this.height;

        // Background and fill are inset by padding at the top-left only; width-padding keeps the
        // right edge at left+width.
        if( backgroundColor.alpha != 0 )
        {
            theScreen.setColor( backgroundColor.red, backgroundColor.green, backgroundColor.blue );
            if( vertical ) {
            barHeight = height-localBorder;
            theScreen.fillRect( x+localBorder, y+localBorder, width-localBorder, barHeight );
            } else {
            barWidth = width-localBorder;
            theScreen.fillRect( x+localBorder, y+localBorder, barWidth, height-localBorder);
            }
        }
        if( localBorder > 0 )
        {
            if(borderColor.alpha != 0 )
            {
                theScreen.setColor( borderColor.red, borderColor.green, borderColor.blue );
                // drawRect covers width+1 by height+1 pixels, so the outline lies just outside the
                // filled area's right and bottom edges.
                theScreen.drawRect( x, y, width, height );
            }
        }
        theScreen.setColor( foreColor.red, foreColor.green, foreColor.blue );
        int p = percent;
        
        if( vertical )
        {
            barHeight = height-localBorder;
            int barWidth = width-localBorder;
            // Vertical bars fill from the bottom up: with barHeight 100 and percent 30,
            // filledHeight is 30 and filledY is y+padding+70.
            int filledHeight = barHeight * p / 100;
            int filledY = y + localBorder + (barHeight - filledHeight);
            theScreen.fillRect( x+localBorder, filledY, barWidth, filledHeight );
            if( icon != null )
            {
                int iWidth = icon.getWidth();
                int iHeight = icon.getHeight();
                // Centres the icon horizontally on the widget and vertically on the top edge of
                // the fill.
                iconOffsetX = left-iWidth/2+width/2;
                iconOffsetY = filledY - iHeight/2;
                theScreen.drawImage( icon, iconOffsetX, iconOffsetY, Graphics.TOP | Graphics.LEFT );
            }
        }
        else
        {
            barWidth = width-localBorder;
            int barHeight = height-localBorder;
            int filledWidth = barWidth * p / 100;
            theScreen.fillRect( x+localBorder, y+localBorder, filledWidth, barHeight );
            if( icon != null )
            {
                int iWidth = icon.getWidth();
                int iHeight = icon.getHeight();
                // Centres the icon on the fill's right end and vertically on the bar: left 10,
                // filledWidth 40 and a 16-pixel icon give iconOffsetX 42.
                iconOffsetX = left+filledWidth-iWidth/2;
                iconOffsetY = top-iHeight/2+barHeight/2+localBorder;
                theScreen.drawImage( icon, iconOffsetX, iconOffsetY, Graphics.TOP | Graphics.LEFT );
            }
        }
	}
}
