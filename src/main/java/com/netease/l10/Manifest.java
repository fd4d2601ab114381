/*
 * Holds the package's custom permission name as a string constant.
 */
package com.netease.l10;

public final class Manifest {
    public static final class permission {
        public static final String ngpush="com.netease.l10.permission.ngpush";
    }
}
