package com.zalmedex.custommaplayers;

public final class R {
    private R() {
    }
}
