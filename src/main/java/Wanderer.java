/*
 * Models a scene object that can turn away from a target, hold at zero speed when close, and sink.
 * move runs each frame: in chase mode 99 it re-aims and holds or restores speed, while sinking it
 * counts frames toward finishing, and it always lowers the node by the current sink step. sink
 * sets state 1 and the sink rate.
 */
import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transformable;

public final class Wanderer extends SceneObject {
    
    
    public int buoyIndex;
    public int chaseMode;
    public int kind;
    private float sinkSpeed;
    public int health;

    public int group;

    private int roll;

    private int idleTicks;
    private int ticks;

	private static Random random;

    static {
        random = new Random();
    }

    public Wanderer(int id, Group group) {
        super(id, group);
        this.buoyIndex = -1;
        this.kind = 10;
        this.health = 1;
        this.group = 2;
        this.roll = 99;
        this.idleTicks = 15;
        this.ticks = 0;
    }

    public final int getType() {
        return 10;
    }

    /**
     * Returns zero until idleTicks runs out, then sinkSpeed, which stays 0 until sink sets it.
     */
    private float nextSinkStep() {
        if (this.idleTicks > 0) {
            --this.idleTicks;
            return 0.0F;
        } else {
            return this.sinkSpeed;
        }
    }

    private void releaseSpeed() {
        if (super.speedHeld) {
            super.speedHeld = false;
            super.maxVelocity = super.previousMaxVelocity;
            super.velocity = super.savedVelocity;
        }
    }

    /**
     * A direct call only swaps the limit. Otherwise it holds speed once, saving the old limit and
     * velocity and forcing velocity to the target. Further indirect calls are ignored until
     * releaseSpeed restores both.
     */
    public final void setMaxVelocity(float target, boolean direct) {
        if (direct) {
            super.previousMaxVelocity = super.maxVelocity;
            super.maxVelocity = target;
        } else if (!super.speedHeld) {
            super.speedHeld = true;
            super.previousMaxVelocity = super.maxVelocity;
            super.maxVelocity = target;
            super.savedVelocity = super.velocity;
            super.velocity = super.maxVelocity;
        }
    }

    /**
     * The first call draws 0, 1 or 2, flipping a negative remainder, and returns 0. Later calls
     * return 1, 0 or -1 for that draw.
     */
    public final int sinkRoll() {
        switch(this.roll) {
        case 0:
            return 1;
        case 1:
            return 0;
        case 2:
            return -1;
        case 99:
            this.roll = random.nextInt() % 3;
            if (this.roll < 0) {
                this.roll *= -1;
            }

            return 0;
        default:
            return 0;
        }
    }

    public final float[] move(float[] targetPosition) {
        float[] orientation = new float[4];
		((Transformable)node).getOrientation(orientation);
        if (this.chaseMode == 99) {
            float[] position = new float[3];
            ((Transformable)node).getTranslation(position);
            Bearing bearing;
            (bearing = new Bearing()).setTarget(position, targetPosition);
            // Adding 180 points the heading away from the bearing. Within 200 units speed is held
            // at zero, and farther away it is restored.
            this.setHeading(bearing.getAngle() + 180.0F);
            if (bearing.getDistance() < 200.0F) {
				this.setMaxVelocity(0.0F, false);
			} else {
                this.releaseSpeed();
            }
        }

        if (this.state == 1) {
            ++this.ticks;
            // After 75 sinking frames the object is finished and counted in shipsGone.
            if (this.ticks > 75) {
                this.markFinished();
                BattleScreen2.getInstance().battleScreen.shipsGone++;
            }
        }

        ((Transformable)node).translate(0.0F, -this.nextSinkStep(), 0.0F);
        return orientation;
    }

    public final boolean sink() {
        if (this.state == 1) {
            return false;
        } else {
            this.state = 1;
            this.setVelocity(-0.2F);
            this.idleTicks = 15;
            ((Transformable)this.node).translate(0.0F, -1.5F, 0.0F);
            // Only the first call returns true, and kind 12 sinks faster than any other kind.
            this.sinkSpeed = this.kind == 12 ? 0.5F : 0.35F;
            return true;
        }
    }

    public final boolean canFire() {
        return this.state != 1 && this.firepower != 0;
    }
}
