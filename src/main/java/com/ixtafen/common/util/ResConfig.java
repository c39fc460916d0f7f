package com.ixtafen.common.util;

/**
 * Asset paths built from resFolder must match the folder's name on disk.
 */
public class ResConfig {
    /**
     * Asset folder of the line-art patterns; each has a thumbnail of the same name under "thumb".
     */
    public static final String resFolder = "pattern";
}
