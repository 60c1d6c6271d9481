import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transformable;

public final class Wanderer extends SceneObject {
    
    
    public int heading2;
    public int targetHeading;
    public int speed;
    private float drift;
    public int prevHeading;

    public int prevTarget;

    private int mode;

    private int idleTicks;
    private int ticks;

	private static Random random;

    static {
        random = new Random();
    }

    public Wanderer(int id, Group group) {
        super(id, group);
        this.heading2 = -1;
        this.speed = 10;
        this.prevHeading = 1;
        this.prevTarget = 2;
        this.mode = 99;
        this.idleTicks = 15;
        this.ticks = 0;
    }

    public final int getType() {
        return 10;
    }

    private float nextDrift() {
        if (this.idleTicks > 0) {
            --this.idleTicks;
            return 0.0F;
        } else {
            return this.drift;
        }
    }

    private void commitHeading() {
        if (super.turning) {
            super.turning = false;
            super.maxVelocity = super.previousTarget;
            super.velocity = super.savedVelocity;
        }
    }

    public final void setTarget(float target, boolean direct) {
        if (direct) {
            super.previousTarget = super.maxVelocity;
            super.maxVelocity = target;
        } else if (!super.turning) {
            super.turning = true;
            super.previousTarget = super.maxVelocity;
            super.maxVelocity = target;
            super.savedVelocity = super.velocity;
            super.velocity = super.maxVelocity;
        }
    }

    public final int chooseMode() {
        switch(this.mode) {
        case 0:
            return 1;
        case 1:
            return 0;
        case 2:
            return -1;
        case 99:
            this.mode = random.nextInt() % 3;
            if (this.mode < 0) {
                this.mode *= -1;
            }

            return 0;
        default:
            return 0;
        }
    }

    public final float[] move(float[] targetPosition) {
        float[] orientation = new float[4];
		((Transformable)node).getOrientation(orientation);
        if (this.targetHeading == 99) {
            float[] position = new float[3];
            ((Transformable)node).getTranslation(position);
            Bearing bearing;
            (bearing = new Bearing()).setTarget(position, targetPosition);
            this.setHeading(bearing.getAngle() + 180.0F);
            if (bearing.getDistance() < 200.0F) {
				this.setTarget(0.0F, false);
			} else {
                this.commitHeading();
            }
        }

        if (this.state == 1) {
            ++this.ticks;
            if (this.ticks > 75) {
                this.markFinished();
                BattleScreen2.getInstance().battleScreen.hitCount++;
            }
        }

        ((Transformable)node).translate(0.0F, -this.nextDrift(), 0.0F);
        return orientation;
    }

    public final boolean launch() {
        if (this.state == 1) {
            return false;
        } else {
            this.state = 1;
            this.setVelocity(-0.2F);
            this.idleTicks = 15;
            ((Transformable)this.node).translate(0.0F, -1.5F, 0.0F);
            this.drift = this.speed == 12 ? 0.5F : 0.35F;
            return true;
        }
    }

    public final boolean isMoving() {
        return this.state != 1 && this.counter != 0;
    }
}
