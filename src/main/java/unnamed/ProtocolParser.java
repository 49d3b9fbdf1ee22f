/*
 * Decodes packets held as char arrays into screen elements and menu nodes, reading multi-char
 * numbers big-endian at eight bits per char. parseElements walks a counted run of records framed
 * by 'S' and 'T'; it adds each widget to the buttons or inputs list as soon as it is created, then
 * fills its fields. The decode helpers map one-char codes to MIDP Font constants. Both menu
 * parsers fill a caller's TreeNode array and return the offset where reading stopped.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class ProtocolParser {

    /** Reads the element records of a packet.
     * @param data Packet data; the element count is at index 4.
     * @param buttons Receives all elements except form fields.
     * @param inputs Receives the form fields. */
    public static void parseElements(char[] data, Vector buttons, Vector inputs) {
        // Each element is added to its list before its fields are read, so the element whose
        // record ran short stays in its list with only the fields set so far.
        try {
            readElements(data, buttons, inputs);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // a record runs past the end of the packet: keep the elements read so far
        }
    }

    private static void readElements(char[] data, Vector buttons, Vector inputs) {

        FormElement formElement;
        ScrollingTextField textField;
        ProgressBar bar;
        ButtonElement button;
        Widget element;
        ImageElement imageBox;
    
        
        // Records start right after the count at index 4; indexes 0 to 3 are not read here.
        int pos = 5;
        
        // The count is a single char, so at most 65535 records. A position whose char is not 'S'
        // still uses up one count and only that one char.
        for (int i = 0; i < data[4]; i++) {
            
            if (data[pos++] == 'S') {
                element = null;
                
                char type = data[pos];
                switch (type) {
                    case 'a':
                        element = new ProgressBar();
                        buttons.addElement(element);
                    break;
                    case 'c':
                    case 'b':
                        // 'b' yields variant 0 and 'c' variant 1, and the variant later decides
                        // how much of the record is read.
                        formElement = new FormElement(type == 'b' ? 0 : 1);
                        inputs.addElement(formElement);
                        element = formElement;
                    break;

                    case 'd':
                        element = new ButtonElement();
                        buttons.addElement(element);
                    break;

                    case 'e':
                        element = new ImageElement();
                        buttons.addElement(element);
                    break;
                    case '`':
                        element = new ScrollingTextField();
                        buttons.addElement(element);
                    break;
                }

                // an unknown element type ends parsing
                if (element == null) {
                    return;
                }

                // label, at most 100 characters
                pos++;
                String s = new String();
                int count = 0;
                // The terminator is tested before count++, so appending the 100th character
                // already makes count 100. The longest label kept is therefore 99 characters.
                for (; data[pos] != '\0' && count++ < 100; pos++) {
                    s = new StringBuffer().append(s).append(data[pos]).toString();
                }
                // A label of 100 or more characters ends parsing instead of being truncated, and its
                // element is dropped.
                if (count >= 100) {
                    buttons.removeElement(element);
                    inputs.removeElement(element);
                    return;
                }
                element.label = s;
                pos++;
                // Operands are evaluated left to right, so the first char is the high byte: chars
                // 0x01 and 0x2C give 0x012C, which is 300.
                element.left = data[pos++] << 8 | data[pos++];
                element.top = data[pos++] << 8 | data[pos++];
                element.width = data[pos++] << 8 | data[pos++];
                element.height = data[pos++] << 8 | data[pos++];
                element.padding = data[pos++] << 8 | data[pos++];
                element.borderColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                element.backgroundColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                
                // type-specific part of the record
                switch (type) {
                    case '`':
                        textField = (ScrollingTextField) element;
                        
                        textField.fontFace = decodeFace(data[pos++]);
                        textField.fontSize = decodeSize(data[pos++]);
                        textField.baseStyle = decodeStyle(data[pos++]);
                        textField.extraStyle = decodeStyleFlags(data[pos++]);
                        // An alignment code other than 0, 1 or 2 consumes its char but leaves
                        // alignment unchanged.
                        switch (data[pos++]) {
                            case 1:
                                textField.alignment = 1;
                            break;
                            case 2:
                                textField.alignment = 2;
                            break;
                            case 0:
                                textField.alignment = 0;
                            break;
                        }
                        textField.textColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                    break;
                    case 'a':
                        bar = (ProgressBar) element;
                        
                        // Only a zero char makes the bar vertical, and hasIcon is true only for
                        // exactly 1.
                        bar.vertical = (data[pos++] == 0);
                        bar.foreColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                        bar.hasIcon = (data[pos++] == 1);
                        bar.iconId = data[pos++];
                        // A high char of 0x80 or above makes this 32-bit value negative.
                        bar.valueId = data[pos++] << 24 | data[pos++] << 16 | data[pos++] << 8 | data[pos++];
                    break;
                    case 'c':
                    case 'b':
                        formElement = (FormElement) element;
                        
                        formElement.defaultValue = data[pos++] << 24 | data[pos++] << 16 | data[pos++] << 8 | data[pos++];
                        formElement.currentValue = data[pos++] << 24 | data[pos++] << 16 | data[pos++] << 8 | data[pos++];
                        // readString stops at the terminator without consuming it, hence the + 1.
                        // A text running to the packet's end pushes pos past the end, so the next
                        // read throws and parsing stops.
                        s = readString(data, pos, data.length - pos);
                        pos += s.length() + 1;
                        formElement.text = s;
                        // only variant 0 carries the remaining fields
                        if (formElement.variant != 0)
                            break;

                        s = readString(data, pos, data.length - pos);
                        pos += s.length() + 1;
                        formElement.caption = s;

                        s = readString(data, pos, data.length - pos);
                        pos += s.length() + 1;
                        formElement.format = s;

                        s = readString(data, pos, data.length - pos);
                        pos += s.length() + 1;
                        formElement.hint = s;
                        
                        FontSpec b = new FontSpec();
                        b.face = decodeFace(data[pos++]);
                        b.size = decodeSize(data[pos++]);
                        b.style = decodeStyle(data[pos++]);
                        b.styleFlags = decodeStyleFlags(data[pos++]);
                        formElement.rowFont = b;
                        
                        b = new FontSpec();
                        b.face = decodeFace(data[pos++]);
                        b.size = decodeSize(data[pos++]);
                        b.style = decodeStyle(data[pos++]);
                        b.styleFlags = decodeStyleFlags(data[pos++]);
                        formElement.titleFont = b;
                        
                        formElement.normalColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                        formElement.focusColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                        formElement.outlineColor = new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                        
                        // The horizontal alignment code comes first, then the vertical. As with
                        // text fields, an unknown code leaves the field unchanged.
                        switch (data[pos++]) {
                            case 1:
                                formElement.horizontalAlign = 1;
                            break;
                            case 2:
                                formElement.horizontalAlign = 2;
                            break;
                            case 0:
                                formElement.horizontalAlign = 0;
                            break;
                        }
                        switch (data[pos++]) {
                            case 1:
                                formElement.verticalAlign = 1;
                            break;
                            case 2:
                                formElement.verticalAlign = 2;
                            break;
                            case 0:
                                formElement.verticalAlign = 0;
                            break;
                        }
                    break;
                    case 'd':
                        button = (ButtonElement) element;
                        
                        button.keyCode = data[pos++] << 24 | data[pos++] << 16 | data[pos++] << 8 | data[pos++];
                        button.imageCount = data[pos++];
                        button.iconId = data[pos++];
                        button.pressedIconId = data[pos++];
                        // the rest of the record is read but not kept
                        pos += 4;
                        new ColorSpec(data[pos++], data[pos++], data[pos++], data[pos++]);
                        // The string is skipped by its length plus its terminator, so the 'T'
                        // check lands right after it.
                        pos += readString(data, pos, data.length - pos).length() + 1;
                    break;
                    case 'e':
                        imageBox = (ImageElement) element;
                        
                        // Image id is a 16-bit big-endian number.
                        imageBox.imageId = data[pos++] << 8 | data[pos++];
                    break;
                }

                // 'T' ends a record; anything else ends parsing and drops the record's element
                if (data[pos++] != 'T') {
                    buttons.removeElement(element);
                    inputs.removeElement(element);
                    return;
                }
            }

        }
        
    }
    
    /**
     * Unknown codes return 0, which equals Font.FACE_SYSTEM, so they act like code 2.
     */
    public static int decodeFace(char c) {
        switch (c) {
            case 0:
                return Font.FACE_PROPORTIONAL;
            case 1:
                return Font.FACE_MONOSPACE;
            case 2:
                return Font.FACE_SYSTEM;
        }
        return 0;
    }
    /**
     * Unknown codes return 0, which equals Font.SIZE_MEDIUM, the same result as code 1.
     */
    public static int decodeSize(char c) {
        switch (c) {
            case 0:
                return Font.SIZE_SMALL;
            case 1:
                return Font.SIZE_MEDIUM;
            case 2:
                return Font.SIZE_LARGE;
        }
        return 0;
    }
    /**
     * Only bold comes from this code; italic and underline come from decodeStyleFlags.
     */
    public static int decodeStyle(char c) {
        switch (c) {
            case 0:
                return Font.STYLE_PLAIN;
            case 1:
                return Font.STYLE_BOLD;
        }
        return 0;
    }
    /**
     * Code 3 yields Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, which is 6; unknown codes give
     * plain.
     */
    public static int decodeStyleFlags(char c) {
        switch (c) {
            case 0:
                return Font.STYLE_PLAIN;
            case 1:
                return Font.STYLE_ITALIC;
            case 2:
                return Font.STYLE_UNDERLINED;
            case 3:
                return Font.STYLE_ITALIC | Font.STYLE_UNDERLINED;
        }
        return 0;
    }
    /**
     * Reads up to maxlen characters or until a '\0', without consuming the terminator. count <
     * maxlen is tested first, so a maxlen of 0 returns an empty string without touching data[pos].
     */
    private static String readString(char[] data, int pos, int maxlen) {
        String s = new String();
        for (int count = 0; count < maxlen && data[pos] != '\0'; count++, pos++) {
            s = new StringBuffer().append(s).append(data[pos]).toString();
        }
        return s;
    }

    /** @param pos Start position in the packet.
     * @param list List of menu items to fill.
     * @param data Packet data.
     * @return Position after the last item read. */
    public static int parseMenuItems(int pos, TreeNode[] list, char[] data) {
        for (int i = 0; i < list.length; i++) {
            
            if (pos >= data.length) {
                break;
            }
            // A char other than '`' uses up this slot and one char, leaving list[i] unchanged.
            if (data[pos++] == '`') {
            
                // The node is stored before its name is checked, so a rejected record leaves a
                // node whose name was never set.
                list[i] = new TreeNode();
                String s = new String();
                
                int count = 0;
                for (; pos < data.length && data[pos] != '\0' && count++ < 100; pos++) {
                    s = new StringBuffer().append(s).append(String.valueOf(data[pos])).toString();
                }
                // Five chars must follow the name: its terminator, the size code, two kind chars
                // and the 'a' marker. This check keeps those reads in bounds, so short data ends
                // the walk instead of throwing.
                if (count >= 100 || pos + 5 > data.length) {
                    break;
                }
                list[i].name = s;
                pos++;
                
                switch (data[pos++]) {
                    case 0:
                        list[i].size = 0;
                    break;
                    case 1:
                        list[i].size = 1;
                    break;
                    case 2:
                        list[i].size = 2;
                    break;
                    case 3:
                        list[i].size = 3;
                    break;
                    default:
                        list[i].size = 0;
                }
                // kind is 16-bit big-endian; chars 0x00 and 0x05 give 5.
                int level = data[pos++] << 8 | data[pos++];
                list[i].kind = level;
                
                // A missing 'a' ends the walk, but pos has already moved past that char.
                if (data[pos++] != 'a') {
                    break;
                }
            }
        }
        // The caller can continue parsing a following block from this offset.
        return pos;
    }

    /**
     * Reads up to itemCount names, never more than list.length, packed back to back with no
     * markers; each node gets the given kind and size 1.
     */
    public static int parseFixedMenuItems(int pos, int itemCount, int kind, TreeNode[] list, char[] data) {
        
        for (int i = 0; i < itemCount && i < list.length; i++) {
            list[i] = new TreeNode();
            String s = new String();
            int count = 0;
            for (; pos < data.length && data[pos] != '\0' && count++ < 100; pos++) {
                s = new StringBuffer().append(s).append(String.valueOf(data[pos])).toString();
            }
            // A name of 100 or more chars, or one with no terminator before the end, stops the
            // loop with an unnamed node in this slot, and the returned pos has not passed that
            // name's terminator.
            if (count >= 100 || pos >= data.length) {
                break;
            }
            pos++;
            list[i].name = s;
            
            list[i].kind = kind;
            list[i].size = 1;
        }
        return pos;
    }
}
