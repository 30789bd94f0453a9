package com.baidu.protect.sdk;

/**
 * Stand-in for the code protector's native dispatcher (not served anywhere). The real one runs an
 * encrypted body chosen by id; this one runs nothing, decodes nothing and returns the type's default.
 */
public final class A688feb4d3de5b2abc43e5b3d83e19724262a7aea {
    private A688feb4d3de5b2abc43e5b3d83e19724262a7aea() {
    }

    public static void V(int id, Object... args) {
    }

    public static boolean Z(int id, Object... args) {
        return false;
    }

    public static int I(int id, Object... args) {
        return 0;
    }

    public static long J(int id, Object... args) {
        return 0L;
    }

    public static Object L(int id, Object... args) {
        return null;
    }
}
