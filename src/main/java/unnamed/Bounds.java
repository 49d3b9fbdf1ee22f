package unnamed;

/**
 * A font as ProtocolParser decodes it: first the face, second the size, third the style (plain or
 * bold) and fourth the style flags (italic, underlined). Callers build
 * Font.getFont(first, third | fourth, second).
 */
public final class Bounds
{
    public int first;
    public int second;
    public int third;
    public int fourth;
}
