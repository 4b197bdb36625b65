package cn.solvadex.mall;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
