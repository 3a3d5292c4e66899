package com.quaderia.faceapps.sharing;

/**
 * Kinds of share targets, counting from 1. EMAIL is DEFAULT and SAVE is LIBRARY: each pair is one
 * kind under two names.
 */
public final class ShareKind {

    public static final int DEFAULT = 1;
    public static final int EMAIL = DEFAULT;
    public static final int LIBRARY = 2;
    public static final int SAVE = LIBRARY;
    public static final int FACEBOOK = 3;
    public static final int TWITTER = 4;

    private static final int[] VALUES = { DEFAULT, LIBRARY, FACEBOOK, TWITTER };

    public static int[] values() {
        return VALUES.clone();
    }

    private ShareKind() {
    }
}
