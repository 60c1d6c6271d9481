/**
 * Gives a horizontal bearing in degrees and a distance in the XZ plane from an origin to a target,
 * ignoring Y. setTarget must run first, since until then or after invalidate both getters return
 * NaN. setTarget keeps the smaller axis delta, a base angle of 0 or 90 and a sign flag. getAngle
 * turns dx/distance into degrees with a cubic series whose second coefficient is a sixth of the
 * first (180/π), then adds or subtracts 90 minus that from the base.
 */
public final class Bearing {
    private float dx;
    private float distance;
    private float polarAngle;
	private boolean direction;

    private static float approxAtan(float dx) {
        return dx * (57.295776F + dx * dx * 9.549296F);
    }

    private boolean validMeasurement;

    public Bearing() {
        this.validMeasurement = false;
    }

    public final void setTarget(float[] origin, float[] target) {
        float deltaX = target[0] - origin[0];
        float deltaXSq = deltaX * deltaX;
        float deltaZ = target[2] - origin[2];
        float deltaZSq = deltaZ * deltaZ;
        this.distance = (float)Math.sqrt(deltaXSq + deltaZSq);

		if(deltaZSq > deltaXSq) {
			this.dx = deltaX;
            this.polarAngle = 90.0F;
            this.direction = deltaZ < 0.0F;
		} else {
			this.dx = deltaZ;
            this.polarAngle = 0.0F;
            this.direction = deltaX > 0.0F;
		}
        
        this.validMeasurement = true;
    }

    public final void invalidate() {
        this.validMeasurement = false;
    }

    public final float getAngle() {
        if (!this.validMeasurement) {
            return Float.NaN;
        } else {
            float returnAngle = 90.0F - approxAtan(this.dx / this.distance);
            return this.direction ? this.polarAngle + returnAngle : this.polarAngle - returnAngle;
        }
    }

    public final float getDistance() {
        return !this.validMeasurement ? Float.NaN : this.distance;
    }
}
