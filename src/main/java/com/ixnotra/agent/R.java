package com.ixnotra.agent;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int keep_live_logo = 0x7f020001;
        public static int ic_launcher_foreground = 0x7f020000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f030002;
        public static int accessibility_service_description = 0x7f030000;
        public static int accessibility_service_label = 0x7f030001;
        public static int keep_live_channel_name = 0x7f030003;
    }

    public static final class xml {
        private xml() {}
        public static int accessibility_service_config = 0x7f050000;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f010000;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f040000;
        public static int Theme_Transparent = 0x7f040001;
    }
}
