package sg.com.renvivia.courexdeliverymanager;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
