/*
 * Drives the player's camera node as a ship. Key handlers nudge velocity and steering. advance
 * applies friction, turns the heading and returns a fuel cost, and applyMovement moves the camera
 * along the heading with a small vertical bob.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transformable;

public final class Player2 extends SceneObject {
    private float bobOffset;

    private int ticks;

    public float steer;

    public Player2(int nodeId, Group scene) {
        super(nodeId, scene);
        this.bobOffset = 0.01F;
        Transformable camera = (Transformable)this.node;
        camera.setTranslation(0.0F, 6.831668F, 0.0F);
        ((Camera)this.node).setPerspective(30.0F, (float)BattleScreen2.screenWidth / BattleScreen2.screenHeight, 0.1F, 500.0F);
        camera.setOrientation(this.heading, 0.0F, 1.0F, 0.0F);
    }

    public final int getType() {
        return 12;
    }

    public final int advance() {

        // bobOffset is a vertical step per call, not a height. Blocks of ten calls at +0.05,
        // +0.15, +0.05, 0, -0.05, -0.15 and -0.05 sum to zero, so the camera rises and returns
        // every 70 calls after the first cycle.
        if (this.ticks >= 70) {
            this.ticks = 0;
            this.bobOffset = 0.05F;
        } else if (this.ticks >= 60) {
            this.bobOffset = -0.05F;
        } else if (this.ticks >= 50) {
            this.bobOffset = -0.15F;
        } else if (this.ticks >= 40) {
            this.bobOffset = -0.05F;
        } else if (this.ticks >= 30) {
            this.bobOffset = 0.0F;
        } else if (this.ticks >= 20) {
            this.bobOffset = 0.05F;
        } else if (this.ticks >= 10) {
            this.bobOffset = 0.15F;
        } else if (this.ticks >= 0) {
            this.bobOffset = 0.05F;
        }
        this.ticks ++;

        int count = 0;
        int tempCount = 0;
        if (getType() == 12) {
            // Speed loses a twentieth per call in either direction, and costs 1 plus a fifth of
            // the decayed speed; e.g. -6 decays to -5.7 and costs 2.
            if ((double)this.velocity > 0.0D) {
                subtractVelocity(this.velocity / 20.0F);
                if (this.velocity > 0.1D)
                    count = (int)(this.velocity / 5.0F + 1.0F);
            } else if ((double)this.velocity < 0.0D) {
                addVelocity(this.velocity / 20.0F * -1.0F);
                if (this.velocity < -0.1D)
                    count = (int)(this.velocity * -1.0F / 5.0F + 1.0F);
            }
            // Both branches keep 85% of steer, so turning decays toward zero from either side; it
            // adds 1 to the cost while its size exceeds 0.1.
            if ((double)this.steer > 0.0D) {
                steerRight(this.steer * 0.15F);
                if (this.steer > 0.1D)
                    tempCount = 1;
            } else if ((double)this.steer < 0.0D) {
                steerRight(this.steer * 0.15F);
                if (this.steer < -0.1D)
                    tempCount = 1;
            }
        }
        updateOrientation();
        return count + tempCount;
    }

    private void subtractVelocity(float amount) {
        addVelocity(-amount);
    }

    private void addVelocity(float amount) {
        setVelocity(this.velocity + amount);
    }

    private void steerLeft(float amount) {
        setSteer(this.steer + amount);
    }

    private void steerRight(float amount) {
        setSteer(this.steer - amount);
    }

    public final void startSteerLeft() {
        steerLeft(0.5F);
    }

    public final void startSteerRight() {
        steerRight(0.5F);
    }

    public final void goBack() {
        addVelocity(0.6F);
    }

    /**
     * Forward is negative velocity, which is why the HUD samples multiply by -10.
     */
    public final void goForward() {
        subtractVelocity(0.6F);
    }

    public final void stop() {
        setVelocity(0.0F);
        setSteer(0.0F);
    }

    public final void setSteer(float steer) {
        // Limits the heading change added in each advance to ±2.5 degrees.
        this.steer = Math.min(2.5F, Math.max(-2.5F, steer));
    }

    private void updateOrientation() {
        setHeading(this.heading + this.steer);
        ((Transformable)this.node).setOrientation(this.heading, 0.0F, 1.0F, 0.0F);
    }

    public final void applyMovement() {
        if (this.state == 0) {
            float[] vector = Scene3D.toVector(this.heading, this.velocity);
            ((Transformable)this.node).translate(vector[0], this.bobOffset, vector[1]);
        }
    }

}
