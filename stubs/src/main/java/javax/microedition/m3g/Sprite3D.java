// Stand-in for the phone's JSR-184 (M3G) Sprite3D: an image node, never drawn.
package javax.microedition.m3g;

public class Sprite3D extends Node {
	private final boolean scaled;
	private Image2D image;
	private Appearance appearance;

	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
		this.scaled = scaled;
		this.image = image;
		this.appearance = appearance;
	}

	public void setImage(Image2D image) {
		this.image = image;
	}

	public void setAppearance(Appearance appearance) {
		this.appearance = appearance;
	}

	Object3D[] references() {
		return new Object3D[] {image, appearance};
	}
}
