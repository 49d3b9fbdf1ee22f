package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** A message from the session to the midlet; the code decides which fields are filled. */
public final class Message
{
    public int code;
    public String text;
    public Vector parts;
    public Image image;
    public int imageId;
    public char[] data;

    public Message(int code)
    {
        this.code = code;
    }

    /**
     * Leaves parts, image and data null and imageId 0.
     */
    public Message(int code, String text)
    {
        this.code = code;
        this.text = text;
    }
}
