// Stand-in for the phone's JSR-184 (M3G) Background: image, image modes and crop, never drawn.
package javax.microedition.m3g;

public class Background extends Object3D {
	private Image2D image;
	private int[] imageModes = new int[2];
	private int[] crop = new int[4];

	public void setImage(Image2D image) {
		this.image = image;
	}

	public Image2D getImage() {
		return image;
	}

	public void setImageMode(int modeX, int modeY) {
		imageModes = new int[] {modeX, modeY};
	}

	public void setCrop(int x, int y, int width, int height) {
		crop = new int[] {x, y, width, height};
	}

	Object3D[] references() {
		return new Object3D[] {image};
	}
}
