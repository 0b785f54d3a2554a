package slide.diffFrenzy;

/** Permission required to receive Android Cloud to Device Messaging. */
public final class Manifest {
    public static final class permission {
        /**
         * This permission name must match the app package name followed by
         * ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="slide.diffFrenzy.permission.C2D_MESSAGE";
    }
}
