/*
 * A scene object of type 11 that starts at full speed in the negative direction, with a top speed
 * of 5. It is marked finished on the 41st tickLifetime call.
 */
import javax.microedition.m3g.Group;

public final class Torpedo extends SceneObject {
    private int lifetime = 40;

    public Torpedo(int nodeId, Group parent) {
        super(nodeId, parent);
        this.state = 0;
        this.setMaxVelocity(5.0F, true);
        super.velocity = -this.maxVelocity;
    }

    public final int getType() {
        return 11;
    }

    public final void tickLifetime() {
        --this.lifetime;
        if (this.lifetime < 0)
            this.markFinished();
    }
}
