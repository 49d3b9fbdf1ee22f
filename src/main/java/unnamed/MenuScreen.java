/*
 * Draws a title, an optional subtitle, a window of rows and an optional footer on a canvas, and
 * reports its commands to a RemoteScreen. The rows are the items array; selectedIndex and
 * scrollOffset say which row is highlighted and which row is drawn first. rows() works out from
 * the fonts, top and footer how many rows fit, and both keyPressed and paint use it. Setters only
 * store values and do not repaint, so callers set up the screen first and then call show() or
 * open(), which repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of rows under a title. Mode 0 is a section's menu: title, subtitle, the items with a
 * selection that moves and scrolls, and a footer; OK (or fire) sends command 0 to its target and Cancel
 * command 1. Mode 1 is a form element's text view: title, a text line, the rows, which scroll, and a
 * label; Back sends command 1.
 */
public final class MenuScreen extends Canvas implements CommandListener
{
    /**
     * The commands are static and shared by every instance; commandAction tells OK apart by
     * identity, so any other command, Cancel or Back, reports 1.
     */
    private static final Command okCommand = new Command("OK", Command.OK, 0);
    private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
    private static final Command backCommand = new Command("Back", Command.BACK, 0);

    private int mode;
    private Display display;
    private RemoteScreen target;
    private String title = "";
    private String subtitle;
    private String footer;
    /**
     * Starts empty and setItems turns null into an empty array, so paint, keyPressed and open
     * never see null.
     */
    private String[] items = new String[0];
    private int selectedIndex;
    private int scrollOffset;
    private int top;
    // right edge of the rows; 0 or more than the screen's width means the screen's width
    private int right;
    private int titleAlignment;
    private int itemAlignment;
    private ColorSpec background;
    private ColorSpec foreground;
    private ColorSpec focusBackground;
    private ColorSpec focusForeground;
    private Font titleFont = Font.getDefaultFont();
    private Font itemFont = Font.getDefaultFont();
    /**
     * Until show() or open() sets this, paint only fills the background.
     */
    private boolean visible = false;

    public MenuScreen(int mode)
    {
        this.mode = mode;
        if (mode == 0) {
            addCommand(okCommand);
            addCommand(cancelCommand);
        } else {
            addCommand(backCommand);
        }
        setCommandListener(this);
    }

    public final void setDisplay(Display display)
    {
        this.display = display;
    }

    public final void setCommandTarget(RemoteScreen target)
    {
        this.target = target;
    }

    public final void setTitle(String title)
    {
        // A null title is stored as the empty string.
        this.title = (title != null) ? title : "";
    }

    public final void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public final void setFooter(String footer)
    {
        this.footer = footer;
    }

    /** The text view's line under the title. */
    public final void setText(String text)
    {
        setSubtitle(text);
    }

    /** The text view's line at the bottom. */
    public final void setLabel(String label)
    {
        setFooter(label);
    }

    public final void setItems(String[] items)
    {
        this.items = (items != null) ? items : new String[0];
    }

    /** The text view's rows, one a line of the text. */
    public final void setRows(String rows)
    {
        java.util.Vector lines = new java.util.Vector();
        int start = 0;
        // The test start <= length lets the text after the last newline, even if empty, become a
        // row: "a\nb" gives "a" and "b", "a\n" gives "a" and "", "" gives one empty row, and null
        // gives no rows.
        while (rows != null && start <= rows.length()) {
            int end = rows.indexOf('\n', start);
            if (end < 0) {
                end = rows.length();
            }
            lines.addElement(rows.substring(start, end));
            start = end + 1;
        }
        String[] list = new String[lines.size()];
        lines.copyInto(list);
        setItems(list);
    }

    public final void setColors(ColorSpec background, ColorSpec foreground,
        ColorSpec focusBackground, ColorSpec focusForeground)
    {
        this.background = background;
        this.foreground = foreground;
        this.focusBackground = focusBackground;
        this.focusForeground = focusForeground;
    }

    public final void setTitleFont(Font font)
    {
        this.titleFont = font;
    }

    public final void setItemFont(Font font)
    {
        this.itemFont = font;
    }

    /** Alignments: 0 left, 1 centre, 2 right. */
    public final void setTitleAlignment(int alignment)
    {
        this.titleAlignment = alignment;
    }

    public final void setItemAlignment(int alignment)
    {
        this.itemAlignment = alignment;
    }

    public final void setTop(int top)
    {
        this.top = top;
    }

    public final void setRight(int right)
    {
        this.right = right;
    }

    /** The text view's width. */
    public final void setMaxLength(int width)
    {
        setRight(width);
    }

    public final void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final void setScrollOffset(int offset)
    {
        this.scrollOffset = offset;
    }

    public final int getScrollOffset()
    {
        return scrollOffset;
    }

    public final void show()
    {
        visible = true;
        repaint();
    }

    public final void hide()
    {
        visible = false;
        repaint();
    }

    /** Shows the text view from its selected row. */
    public final void open()
    {
        // Clamps the first shown row into 0 to items.length - 1; with no items min gives -1 and
        // max lifts it to 0.
        scrollOffset = Math.max(0, Math.min(selectedIndex, items.length - 1));
        show();
    }

    public final void commandAction(Command c, Displayable d)
    {
        // With no target set, commands are ignored.
        if (target != null) {
            target.handleScreenCommand((c == okCommand) ? 0 : 1, this);
        }
    }

    protected final void keyPressed(int key)
    {
        int action = getGameAction(key);
        if (mode == 0) {
            if (action == UP && selectedIndex > 0) {
                selectedIndex--;
            } else if (action == DOWN && selectedIndex < items.length - 1) {
                selectedIndex++;
            } else if (action == FIRE && target != null) {
                // Fire reports command 0 and returns at once, skipping the scroll update and the
                // repaint.
                target.handleScreenCommand(0, this);
                return;
            }
            // Keeps the selection inside the visible window: with 5 rows fitting, scrollOffset 0
            // and the selection moved to 5, scrollOffset becomes 5 - 5 + 1 = 1. setSelectedIndex
            // does not do this, so callers set a matching scroll offset themselves.
            if (selectedIndex < scrollOffset) {
                scrollOffset = selectedIndex;
            } else if (selectedIndex >= scrollOffset + rows()) {
                scrollOffset = selectedIndex - rows() + 1;
            }
        } else if (action == UP && scrollOffset > 0) {
            scrollOffset--;
        } else if (action == DOWN && scrollOffset < items.length - 1) {
            scrollOffset++;
        }
        repaint();
    }

    private int headerHeight()
    {
        return titleFont.getHeight() + ((subtitle != null) ? itemFont.getHeight() : 0);
    }

    /** How many rows fit between the header and the footer. */
    private int rows()
    {
        // Example: a 320-pixel canvas, top 0, a 20-pixel title font and a 16-pixel item font with
        // subtitle and footer leave 320 - 0 - 36 - 16 = 268 pixels, and 268 / 18 gives 14 rows. At
        // least one row is always reported, even when no space is left.
        int space = getHeight() - top - headerHeight() - ((footer != null) ? itemFont.getHeight() : 0);
        return Math.max(1, space / (itemFont.getHeight() + 2));
    }

    protected final void paint(Graphics g)
    {
        int width = (right > 0 && right < getWidth()) ? right : getWidth();
        // The whole canvas is cleared to the background, white when none is set, before the
        // visible check, so a hidden screen is blank.
        setColor(g, background, 0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (!visible) {
            return;
        }
        int y = top;
        setColor(g, foreground, 0);
        g.setFont(titleFont);
        drawText(g, title, 0, y, width, titleAlignment);
        y += titleFont.getHeight();
        g.setFont(itemFont);
        if (subtitle != null) {
            drawText(g, subtitle, 0, y, width, titleAlignment);
            y += itemFont.getHeight();
        }
        int rowHeight = itemFont.getHeight() + 2;
        int end = scrollOffset + rows();
        for (int i = scrollOffset; i < items.length && i < end; i++) {
            // Only the menu mode highlights a row; the text view draws every row in the foreground
            // colour.
            if (mode == 0 && i == selectedIndex) {
                setColor(g, focusBackground, 0x000080);
                g.fillRect(0, y, width, rowHeight);
                setColor(g, focusForeground, 0xFFFFFF);
            } else {
                setColor(g, foreground, 0);
            }
            // Each row is 2 pixels taller than the font, and its text is inset 2 pixels at each
            // side and 1 pixel from the row's top.
            drawText(g, items[i], 2, y + 1, width - 4, itemAlignment);
            y += rowHeight;
        }
        if (footer != null) {
            setColor(g, foreground, 0);
            // The footer sits at the canvas bottom whatever the number of rows, and uses the
            // title's alignment.
            drawText(g, footer, 0, getHeight() - itemFont.getHeight(), width, titleAlignment);
        }
    }

    private static void setColor(Graphics g, ColorSpec color, int fallback)
    {
        // A missing colour or one with alpha 0 is replaced by the fallback rather than skipped, so
        // the text or fill is still drawn.
        if (color == null || color.alpha == 0) {
            g.setColor(fallback);
        } else {
            g.setColor(color.red, color.green, color.blue);
        }
    }

    private static void drawText(Graphics g, String text, int x, int y, int width, int alignment)
    {
        if (text == null) {
            return;
        }
        // Any alignment other than 1 or 2 draws from the left edge.
        if (alignment == 1) {
            g.drawString(text, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
        } else if (alignment == 2) {
            g.drawString(text, x + width, y, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
