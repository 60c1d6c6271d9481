// Stand-in for the phone's JSR-184 (M3G) World: the scene root with its background.
package javax.microedition.m3g;

public class World extends Group {
	private Background background;

	public void setBackground(Background background) {
		this.background = background;
	}

	Object3D[] references() {
		Object3D[] children = super.references();
		Object3D[] all = new Object3D[children.length + 1];
		System.arraycopy(children, 0, all, 0, children.length);
		all[children.length] = background;
		return all;
	}
}
