package com.reactlibrary.compassheading;

public final class R {
    private R() {
    }
}
