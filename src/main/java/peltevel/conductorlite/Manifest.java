/*
 * Exposes the C2D_MESSAGE permission name as a constant.
 */
package peltevel.conductorlite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "example.conductorlite.permission.C2D_MESSAGE";
    }
}
