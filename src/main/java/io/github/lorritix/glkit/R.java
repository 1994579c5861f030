package io.github.lorritix.glkit;

public final class R {

    private R() {
    }
}
