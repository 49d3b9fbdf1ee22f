package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A key-bound form element, the 'b' (variant 0) and 'c' (variant 1) records of ProtocolParser. Its key
 * code is defaultValue and text its title. Variant 1 opens a text box. Variant 0 opens a text view: the
 * rows are caption, the line under the title format, the line at the bottom label, the first row shown
 * currentValue, the fonts rowFont (rows) and titleFont (title), the colours normalColor
 * (background) and focusColor (text), the alignments horizontalAlign (title) and verticalAlign (rows),
 * and its width width. It is not drawn on the canvas.
 */
public final class FormElement extends Widget {

    public int variant;
    public int defaultValue;
    public int currentValue;
    public String text;
    public String caption;
    public String format;
    public String hint;
    public FontSpec rowFont;
    public FontSpec titleFont;
    public ColorSpec normalColor;
    public ColorSpec focusColor;
    public ColorSpec outlineColor;
    public int horizontalAlign;
    /**
     * Alignment codes as MenuScreen reads them: 0 left, 1 centre, 2 right; any other value draws
     * left.
     */
    public int verticalAlign;

    public FormElement(int variant) {
        this.variant = variant;
    }

    public final String getTypeName() {
        return "FormElement";
    }

    /**
     * Empty, so this element never draws on the canvas, whatever its fields hold.
     */
    public final void paint(Graphics g) {
    }
}
