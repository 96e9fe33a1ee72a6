package com.ixvovan.e_running;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ixvovan.e_running.permission.JPUSH_MESSAGE";
    }
}
