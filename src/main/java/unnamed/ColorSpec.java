package unnamed;

/**
 * One colour as four channels of 0 to 255, in the order the packets carry them: red, green, blue,
 * alpha. An alpha of 0 means the colour is not drawn.
 */
public final class ColorSpec
{
    public int red;
    public int green;
    public int blue;
    /**
     * Only tested for 0: MenuScreen draws any other alpha as an opaque colour.
     */
    public int alpha;

    public ColorSpec(int red, int green, int blue, int alpha)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
