/*
 * Declares the app's custom permission string as a constant for code references.
 */
package cn.solvadex.mall;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.solvadex.mall.permission.JPUSH_MESSAGE";
    }
}
