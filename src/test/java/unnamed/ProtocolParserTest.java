/*
 * Checks that ProtocolParser.parseElements turns the records of a layout packet into ImageElement
 * widgets and FormElement entries, appending them to the two vectors it is given, and that a cut
 * or unknown record stops the parse but keeps what was read before it. The helpers build packets
 * as chars: layout adds the header and count, record adds the part every record shares, and IMAGE
 * and FORM add each type's tail.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ProtocolParserTest {

    /** A layout packet: header, count, then the records as chars. */
    private static char[] layout(int count, String records) {
        return ("\3\0\0B" + (char) count + records).toCharArray();
    }

    /** The common part of a record: 'S', type, label, five 16-bit numbers, two colours. */
    private static String record(char type, String label) {
        return "S" + type + label + "\0" + "\0\1\0\2\0\3\0\4\0\0" + "\0\0\0\0" + "\0\0\0\0";
    }

    /**
     * The trailing "\3\350" is the 16-bit image id, 3 * 256 + 232 = 1000, as the first test
     * asserts.
     */
    private static final String IMAGE = record('e', "Art") + "\3\350T";

    private static final String FORM = record('b', "Footer") + "\0\0\0\62" + "\0\0\0\1" + "Title\0Rows\0Text\0Hint\0"
            + "\1\2\1\3" + "\0\0\1\0" + "\1\1\1\1\2\2\2\2\3\3\3\3" + "\2\1T";

    @Test
    public void recordsBecomeWidgetsAndFormElements() {
        Vector widgets = new Vector();
        Vector forms = new Vector();
        ProtocolParser.parseElements(layout(2, IMAGE + FORM), widgets, forms);
        assertEquals(1000, ((ImageElement) widgets.elementAt(0)).imageId);
        FormElement form = (FormElement) forms.elementAt(0);
        assertEquals(50, form.defaultValue);
        assertEquals(1, form.currentValue);
        assertEquals("Title|Rows|Text|Footer", form.text + "|" + form.caption + "|" + form.format + "|" + form.label);
        assertEquals(Font.FACE_MONOSPACE, form.rowFont.face);
        assertEquals(Font.SIZE_LARGE, form.rowFont.size);
        assertEquals(Font.STYLE_BOLD, form.rowFont.style);
        assertEquals(Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, form.rowFont.styleFlags);
        assertEquals(2, form.horizontalAlign);
        assertEquals(1, form.verticalAlign);
    }

    @Test
    public void aCutOrUnknownRecordEndsTheLayoutKeepingWhatCameBefore() {
        Vector widgets = new Vector();
        Vector forms = new Vector();
        // the cut form element stays, as far as it was read
        ProtocolParser.parseElements(layout(3, IMAGE + FORM.substring(0, 30)), widgets, forms);
        assertEquals(1, widgets.size());
        assertEquals(1, forms.size());
        // The vectors are not cleared between calls, so the widget from the first parse and the
        // IMAGE before the 'z' record make two, and the IMAGE after 'z' is never added.
        ProtocolParser.parseElements(layout(3, IMAGE + record('z', "Odd") + IMAGE), widgets, forms);
        assertEquals(2, widgets.size());
    }
}
