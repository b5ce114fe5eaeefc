package au.com.cynerel.colourmybraces;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
