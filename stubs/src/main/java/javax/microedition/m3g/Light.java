// Stand-in for the phone's JSR-184 (M3G) Light: holds its color, lights nothing.
package javax.microedition.m3g;

public class Light extends Node {
	private int color = 0xFFFFFF;

	/**
	 * Keeps the top byte, unlike M3G, which ignores it.
	 */
	public void setColor(int rgb) {
		color = rgb;
	}
}
