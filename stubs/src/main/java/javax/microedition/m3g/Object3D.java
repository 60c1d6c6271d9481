// Stand-in for the phone's JSR-184 (M3G) Object3D: no registry serves an M3G implementation.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
	private int userID;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	// This object, or the first object reachable through its references, with that user ID
	public Object3D find(int userID) {
		if (this.userID == userID)
			return this;
		Object3D[] references = references();
		for (int i = 0; i < references.length; i++) {
			Object3D found = references[i] == null ? null : references[i].find(userID);
			if (found != null)
				return found;
		}
		return null;
	}

	Object3D[] references() {
		return new Object3D[0];
	}

	// A shallow copy: the copy shares the objects that this one references
	public Object3D duplicate() {
		try {
			return (Object3D) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException();
		}
	}
}
