/*
 * Holds compile-time constants for a release build: debug off, package name, build type, empty
 * flavor, version code and name.
 */
package com.ixberix.tiku.cfa;

/**
 * 构建配置常量
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.ixberix.tiku.cfa";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 110;
    public static final String VERSION_NAME = "3.0.0.1";
}
