package com.m2.m2frame_nova;

public final class R {
    private R(){
    }
}
