/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package galsalio.com.zerofall;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="galsalio.com.zerofall.permission.C2D_MESSAGE";
    }
}
