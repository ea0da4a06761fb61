package com.m2.motutracking;

public final class R {

    /**
     * Prevent instantiation of this class.
     */
    private R() {

    }

}
