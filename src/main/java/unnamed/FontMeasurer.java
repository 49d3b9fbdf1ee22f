/*
 * Measures a font's vertical extent by drawing white text on a black off-screen image and counting
 * rows that hold any non-background pixel. The constructor measures "I" for capHeight and "Ig" for
 * fullHeight, so the descender of g adds to the second count. topOffset records the first inked
 * row below the 2-pixel top margin.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontMeasurer{
	int fullHeight;
	int capHeight;
	int topOffset;

	public FontMeasurer(Font font)
	{
		fullHeight = 0;
		capHeight = 0;
		topOffset = 0;
		measure(font, "I", "g", font.getHeight());
	}

	// Counts the pixel rows covered by the text, first alone and then followed by the suffix
	private void measure(Font font, String text, String suffix, int size)
	{
		Image image = Image.createImage(size + 4, size + 4);
		Graphics graphics = image.getGraphics();
		graphics.setFont(font);
		graphics.setColor(0);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		int[] pixel = new int[1];
		// The background is read back from the image rather than assumed, so the comparison
		// matches however the platform stores black.
		image.getRGB(pixel, 0, image.getWidth(), 2, 2, 1, 1);
		int background = pixel[0];
		int rows = 0;
		graphics.setColor(16777215);
		graphics.drawString(text, 0, 2, Graphics.TOP | Graphics.LEFT);
		for (int y = 0; y < image.getHeight(); y++)
		{
			// Only the first size columns are scanned, and break counts each row at most once, so
			// rows is a count of inked rows, not pixels.
			for (int x = 0; x < size; x++)
			{
				image.getRGB(pixel, 0, image.getWidth(), x, y, 1, 1);
				if (pixel[0] != background)
				{
					if (this.topOffset == 0) {
						this.topOffset = (y - 2);
					}
					rows++;
					break;
				}
			}
		}
		this.capHeight = rows;
		rows = 0;
		graphics.setColor(16777215);
		// Drawn over the first string without clearing; both start with the same text at the same
		// spot, so the overlap adds no rows.
		graphics.drawString(text + suffix, 0, 2, Graphics.TOP | Graphics.LEFT);
		for (int y = 0; y < image.getHeight(); y++)
		{
			for (int x = 0; x < size; x++)
			{
				image.getRGB(pixel, 0, image.getWidth(), x, y, 1, 1);
				if (pixel[0] != background)
				{
					if (this.topOffset == 0) {
						this.topOffset = (y - 2);
					}
					rows++;
					break;
				}
			}
		}
		this.fullHeight = rows;
	}
}
