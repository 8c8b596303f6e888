package hu.selvolia.meetandeat;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
