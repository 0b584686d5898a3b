package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image the canvas loaded, with its size; GameWorld reads only width and height.
 */
public final class Bitmap
{
	public Image image;
	public int width, height;

	public Bitmap(Image image)
	{
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}
}
