package jp.eldeza.apli.iroiro;

/**
 * Wrapper class for the resources directory.
 */
public final class R {
    private R() {
        // class is not instantiatable
    }

    public static final class color {
        private color() {
        }  // class is not instantiatable

        public static int black = 0x7f050021;
        public static int white = 0x7f050301;
    }

    public static final class drawable {
        private drawable() {
        }  // class is not instantiatable

        public static int ic_launcher_background = 0x7f07008b;
        public static int ic_launcher_foreground = 0x7f07008c;
    }

    public static final class id {
        private id() {
        }  // class is not instantiatable

        public static int webview = 0x7f0801e5;
    }

    public static final class layout {
        private layout() {
        }  // class is not instantiatable

        public static int activity_main = 0x7f0b001c;
        public static int content_main  = 0x7f0b001d;
        public static int main          = 0x7f0b0033;
    }

    public static final class mipmap {
        private mipmap() {
        }  // class is not instantiatable

        public static int ic_launcher         = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round   = 0x7f0d0002;
    }

    public static final class string {
        private string() {
        }  // class is not instantiatable

        public static int app_name = 0x7f0f001c;
    }

    public static final class style {
        private style() {
        }  // class is not instantiatable

        public static int Base_Theme_Iroiro = 0x7f100059;
        public static int Theme_Iroiro      = 0x7f100228;
    }

    public static final class xml {
        private xml() {
        }  // class is not instantiatable

        public static int backup_rules         = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
}
