/*
 * Base for objects bound to an M3G node found by user ID. It holds movement values (velocity,
 * heading, speed limit) and a state code that GameScreen.tick reads to move, remove or pin the
 * object.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

public abstract class SceneObject {
    public final Node node;

    public int nodeId;

    public int state;

    public boolean collidable;

    public float velocity;

    public float maxVelocity;

    public boolean speedHeld;

    public float previousMaxVelocity;

    public int firepower;

    public float savedVelocity;

    public float heading;

    public SceneObject(int nodeId, Group scene) {
        this.nodeId = -1;
        this.state = 0;
        this.collidable = false;
        this.nodeId = nodeId;
        this.node = (Node)((Object3D)scene).find(this.nodeId);
    }

    public final void setVelocity(float velocity) {
        // Clamps to ±maxVelocity and sets any state other than 1, including 2 and 3, back to 0.
        this.velocity = Math.min(this.maxVelocity, Math.max(-this.maxVelocity, velocity));
        if (state != 1) {
            state = 0;
        }
    }

    public void setMaxVelocity(float target, boolean direct) {
        // The indirect form acts only while speedHeld is false. It saves the old limit and
        // velocity, jumps to the new limit and resets state to 0.
        if (!direct) {
            if (!this.speedHeld) {
                speedHeld = true;
                this.previousMaxVelocity = this.maxVelocity;
                this.maxVelocity = target;
                this.savedVelocity = this.velocity;
                this.velocity = this.maxVelocity;
                this.state = 0;
            }
        } else {
            this.previousMaxVelocity = this.maxVelocity;
            this.maxVelocity = target;
        }
    }

    public abstract int getType();

    public final void setHeading(float heading) {
        // Wraps into [0, 360); e.g. -30 becomes 330 and 725 becomes 5.
        this.heading = heading % 360.0F;
        if (this.heading < 0.0F) {
            this.heading += 360.0F;
        }
    }

    public final void markFinished() {
        state = 2;
    }
}
