package com.ixtafen.nativead;

public final class R {
  public static final class id {
    private id() {
      // Class should not be instantiated
    }

    public static final int native_ad_image = 0x7f0a00f8;
    public static final int native_ad_brief = 0x7f0a00f6;
    public static final int native_ad_button = 0x7f0a00f7;
    public static final int native_ad_background = 0x7f0a00f5;
    public static final int native_ad_title = 0x7f0a00f9;
  }
}
