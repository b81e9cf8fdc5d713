/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package sg.com.renvivia.courexdeliverymanager;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "sg.com.renvivia.courexdeliverymanager.permission.C2D_MESSAGE";
    }
}
