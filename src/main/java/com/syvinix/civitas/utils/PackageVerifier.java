/*
 * Throws when the given package name is not the expected one, which halts whatever calls it.
 */
package com.syvinix.civitas.utils;

/**
 * The integrity check that the app runs at start: it stops the app when it runs under any
 * package but its own.
 */
public class PackageVerifier {

    private static final String PACKAGE_NAME = "com.syvinix.civitasflix";

    public static void verify(String packageName) {
        // Calling equals on the constant means a null name also throws SecurityException, rather
        // than NullPointerException.
        if (!PACKAGE_NAME.equals(packageName)) {
            throw new SecurityException("Unexpected package: " + packageName);
        }
    }
}
