package com.ralledor.core;

public final class R {
    private R() {
    }
}
