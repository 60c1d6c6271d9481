// Stand-in for the phone's JSR-184 (M3G) Image2D: an image's format and size.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
	private final int format;
	private final int width;
	private final int height;

	// image: a MIDP Image
	public Image2D(int format, Object image) {
		this(format, ((Image) image).getWidth(), ((Image) image).getHeight(), null);
	}

	public Image2D(int format, int width, int height, byte[] image) {
		this.format = format;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
