/*
 * Keeps a permission name as a string constant for use elsewhere.
 */
package com.quamevio.pupilmeasure;

public final class Permissions {
    public static final class MessagePermission {
        public static final String messagePermission = "com.msmobile.pupilmeasure.permission.C2D_MESSAGE";
    }
}
