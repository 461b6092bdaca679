package com.belberio.newmoon.dl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the app manifest; change the permission there, not here.
         */
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
