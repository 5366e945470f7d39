/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.bridevio.imall.activity;

final public class Manifest {
    final public static class permission {
        public final static String JPUSH_MESSAGE="com.bridevio.imall.activity.permission.JPUSH_MESSAGE";

    }
}
