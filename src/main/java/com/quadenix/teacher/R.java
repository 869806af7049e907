package com.quadenix.teacher;

public final class R {

    private R() {}

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class drawable {

        private drawable() {}

        public static int app_launcher_foreground = 2130968577;
        public static int brand_login_hero = 2130968578;
        public static int ic_launcher_foreground = 2130968585;
        public static int ic_launcher_monochrome = 2130968586;
        public static int login_header_banner = 2130968587;
    }

    public static final class color {

        private color() {}

        public static int ic_launcher_background = 2130837508;
    }

    public static final class string {

        private string() {}

        public static int app_name = 2131296260;
    }

    public static final class xml {

        private xml() {}

        public static int file_paths = 2131492864;
    }
}
