/*
 * Widget that draws one line of text. Text that fits is aligned. Wider text scrolls back and forth
 * a step at a time across repeated paint calls. Offset, direction state and pause counter persist
 * between paints and reset when the text changes. Each step waits for at least 398 ms of wall
 * time, so the animation only advances when paint is called that often or more.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingTextField extends Widget
{
    public String text;
    int alignment;
    int baseStyle;
    int extraStyle;
    int fontFace;
    int fontSize;
    ColorSpec textColor;
    private int scrollOffset = 0;
    /**
     * 0 lowers the offset toward 0, 1 raises it toward the end, and 2 pauses; starting at 2 makes
     * a new field wait before it moves.
     */
    private int scrollState = 2;
    private int pauseCount = 0;
    private long lastScrollTime = 0L;
    private String lastText;
    public final String getTypeName()
    {
        return "TextBox";
    }

    public final void paint(Graphics theScreen)
    {
        // Comparing with the previous paint's text restarts scrolling from offset 0, paused,
        // whenever the content changes.
        if ((this.lastText != null) && (!this.lastText.equals(this.text)))
        {
            this.scrollState = 2;
            this.scrollOffset = 0;
            this.pauseCount = 0;
        }
        
        // The caller's clip is saved so the narrowing done by the scrolling branch can be undone
        // at the end.
        int prevClipW = theScreen.getClipWidth();
        int prevClipH = theScreen.getClipHeight();
        int prevClipX = theScreen.getClipX();
        int prevClipY = theScreen.getClipY();
        
        int localHeight = top;
        int localLeft = left;
        int localWidth = width;

        theScreen.setColor( textColor.red, textColor.green, textColor.blue);

        theScreen.setFont( Font.getFont( fontFace, baseStyle | extraStyle, fontSize ) );

        Font font = theScreen.getFont();

        int hTextWidth = 0;
        if( (font != null) && (text != null) )
        {
            hTextWidth = font.stringWidth( text );
        }
        if(hTextWidth>localWidth)
        {
            // Text is wider than the field: scroll it back and forth, pausing at each end
            int maxScroll = hTextWidth-localWidth+4;
            // Each step moves 6 pixels, and maxScroll adds 4 pixels for the 2-pixel insets. Text
            // 130 wide in a 100-wide field gives maxScroll 34, reached in six steps, the last
            // clamped from 36 to 34.
            if(System.currentTimeMillis()-lastScrollTime>=398)
            {
              lastScrollTime = System.currentTimeMillis();
              switch(scrollState)
              {
                  case 0:
                      if(scrollOffset-6>0) {

                          scrollOffset -= 6;

                      } else {

                          scrollOffset = 0;
                          scrollState = 2;
                          pauseCount = 0;
                      }
                      break;
                 case 1:
                      if (scrollOffset+6 < maxScroll)
                      {
                          scrollOffset += 6;
                      }
                      else
                      {
                          scrollOffset = maxScroll;
                          scrollState = 2;
                          pauseCount = 0;
                      }
                   break;
                 case 2:
                      // Post-increment delays the flip until pauseCount is already 7, which is the
                      // eighth timed step, about 3.2 s. That step only changes direction, toward
                      // whichever end was not reached.
                      if(pauseCount++ >= 7)
                      {
                        if(scrollOffset == 0) {
                            scrollState = 1;
                        } else {
                            scrollState = 0;
                        }
                          
                      }
                      break;

                  default:
                      break;
              }
            }

            // Scrolling text sits 2 pixels in from each side of the field.
            localLeft +=2;
            localWidth -=4;
            // Clips to the inset field, inside the caller's clip, so scrolled text does not draw past
            // its edges.
            theScreen.clipRect( localLeft, prevClipY, localWidth, prevClipH);
        } else {
            // Fitting text never scrolls. Alignment 1 centres, 2 right-aligns, and any other value
            // stays left. For example, 40-pixel text in a 100-wide field, centred, starts 30
            // pixels in.
            scrollOffset = 0;
            int alignment = this.alignment;
            if( hTextWidth > 0 )
            {
                switch( alignment )
                {
                    case 1:
                        localLeft += localWidth/2-hTextWidth/2;
                        break;
                    case 2:
                        localLeft += localWidth-hTextWidth;
                        break;
                }
            }
        }
        
         
        // Subtracting scrollOffset shifts the text left as the offset grows; the clip hides what
        // falls outside.
        if( text != null ) theScreen.drawString( text, localLeft-scrollOffset, localHeight, Graphics.TOP | Graphics.LEFT );
        lastText = text;
        // Restores exactly the clip saved before painting, undoing clipRect.
        theScreen.setClip( prevClipX, prevClipY, prevClipW, prevClipH);

    }
}
