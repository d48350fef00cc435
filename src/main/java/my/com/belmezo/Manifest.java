/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package my.com.belmezo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "my.com.belmezo.permission.C2D_MESSAGE";
    }
}
