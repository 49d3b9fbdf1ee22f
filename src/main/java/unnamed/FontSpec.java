package unnamed;

/**
 * A font as ProtocolParser decodes it: face, size, style (plain or bold) and style flags (italic,
 * underlined). Callers build Font.getFont(face, style | styleFlags, size).
 */
public final class FontSpec
{
    public int face;
    public int size;
    public int style;
    /**
     * Combined with style by OR, so each bit adds one style.
     */
    public int styleFlags;
}
