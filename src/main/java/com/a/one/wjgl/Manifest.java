/*
 * Holds a permission name as a string constant on a nested static class.
 */
package com.a.one.wjgl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.a.one.wj.permission.C2D_MESSAGE";
    }
}
