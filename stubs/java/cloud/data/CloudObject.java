/*
 * Stand-in for the sign-in SDK of the host program, which can't be had here: plain values, and no
 * signed-in user until one is set.
 */
package cloud.data;

public class CloudObject {
    private final String objectId;

    public CloudObject(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }
}
