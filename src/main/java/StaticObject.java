/*
 * Scene object in state 3, which GameScreen.tick keeps pinned above the player.
 */
import javax.microedition.m3g.Group;

public final class StaticObject extends SceneObject {
    public StaticObject(int nodeId, Group scene) {
        super(nodeId, scene);
        this.collidable = false;
        this.state = 3;
    }

    public final int getType() {
        return 13;
    }
}
