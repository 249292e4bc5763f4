package com.dorverel;

public final class R {
    private R() {
    }
}
