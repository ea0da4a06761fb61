package com.m2.m2frame;

/**
 * Wrapper class for the library's resources and other references required to the applications
 */
public final class R {
    public static final class drawable {
        public static int game_default = 0x7f08018b;
        public static int skip = 0x7f0801f7;
        public static int xiaoloading = 0x7f0803f5;
        public static int xiaoloading_bg = 0x7f0803f6;

        private drawable() {}
    }

    private R() {}
}
