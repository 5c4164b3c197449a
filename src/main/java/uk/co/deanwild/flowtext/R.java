package uk.co.deanwild.flowtext;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020142;
        public static final int ic_action_search=0x7f02013b;
    }
    public static final class raw {
        public static final int template1=0x7f060001;
    }
    public static final class string {
        public static final int title_activity_main=0x7f0700b7;
        public static final int menu_settings=0x7f070099;
        public static final int hello_world=0x7f070089;
        public static final int app_name=0x7f07004a;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0049;
    }
    public static final class menu {
        public static final int activity_main=0x7f100000;
    }

    public static final class id {
        public static final int menu_settings=0x7f0e00f3;
    }
}
