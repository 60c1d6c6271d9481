/*
 * A GameTask whose callbacks all do nothing, used as an empty scene.
 */
import javax.microedition.lcdui.Graphics;

public final class BlankScene extends GameTask { 

    public final void tick() { }
    public final void onAttach() { }
    public final void onDetach() { }
    public final void update(int i) { }
    public final void paint(Graphics g) { }

}
