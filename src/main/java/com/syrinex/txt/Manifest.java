/*
 * Holds one constant naming the package's C2D_MESSAGE permission string.
 */
package com.syrinex.txt;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.syrinex.txt.permission.C2D_MESSAGE";
    }
}
