package eu.branebex.labs.android.camview;

public final class R {
    public static final class string {
        public static final int camview_string_camerainfragment_error=0x7f070403;
    }

    public static final class raw {
        public static final int camview_beep=0x7f060006;
    }

    public static final class layout {
        public static final int camview_view_scanner=0x7f030050;
    }

    public static final class id {
        public static final int cameraHud=0x7f0f0307;
        public static final int camview_camera=0x7f0f0006;
        public static final int camview_core_msg_livedataprocess_ok=0x7f0f0007;
        public static final int camview_core_msg_livedataprocess_quit=0x7f0f0008;
        public static final int camview_core_msg_livedataprocess_request=0x7f0f0009;
    }

    public static final class drawable {
        public static final int camview_scanner_frame=0x7f020077;
    }
}
