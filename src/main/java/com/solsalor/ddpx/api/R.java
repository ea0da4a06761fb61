package com.solsalor.ddpx.api;

public final class R {

    private R() {
    }

    public static final class xml {
        public static int flexion_backup_rules = 2132082692;

        private xml() {
        }
    }
}
