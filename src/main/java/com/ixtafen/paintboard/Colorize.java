/*
 * Recolors a pixel by its brightness. The color's weighted luma picks one of 256 entries on a ramp
 * of fixed hue and saturation, whose value range depends on the brightness setting, and below full
 * opacity the result's alpha is replaced. The ramp is built on the first lookup and reused
 * afterwards. The four settings travel through a Parcel in the same order both ways.
 */
package com.ixtafen.paintboard;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class Colorize implements Parcelable {
    private int[] colorCache;
    private boolean cacheReady;
    private float hue;
    private float saturation;
    private float brightness;
    private float opacity;
    private float[] hsv = new float[3];

    public Colorize() {}

    public int mapColor(int color) {
        int luma = toLuma(color);
        return lookupColor(luma);
    }

    private int lookupColor(int luma) {
        if (!cacheReady) {
            if (colorCache == null) {
                colorCache = new int[256];
            }
            float min, max;
            hsv[0] = hue;
            hsv[1] = saturation;
            // The value range is half wide, shifted by brightness; e.g. brightness 0.25 gives
            // 0..0.75, and 0.8 gives 0.3..1.0.
            if (brightness < 0.5f) {
                min = 0.0f;
                max = 1.0f * brightness + 0.5f;
            }
            else {
                min = 1.0f * (brightness - 0.5f);
                max = 1.0f;
            }
            float delta = max - min;
            for (int i=0; i < 256; i++) {
                // Entry i steps linearly across that range, so luma 0 maps to min and 255 to max.
                hsv[2] = delta * i / 255.0f + min ;
                colorCache[i] = Color.HSVToColor(hsv);
            }
            cacheReady = true;
        }
        // Below full opacity the ramp color's alpha is scaled by the opacity.
        return opacity == 1.0f ? colorCache[luma] : ((int) (opacity * 255) << 24) | (colorCache[luma] & 0x00ffffff);
    }

    @Override
    public String toString() {
        return "Colorize HSVP:" + hue + ", " + saturation + ", " + brightness + ", " + opacity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. The cache is not written and is rebuilt on
        // first use.
        dest.writeFloat(hue);
        dest.writeFloat(saturation);
        dest.writeFloat(brightness);
        dest.writeFloat(opacity);
    }

    public static final Creator<Colorize> CREATOR = new Creator<Colorize>() {
        @Override
        public Colorize createFromParcel(Parcel in) {
            return new Colorize(in);
        }

        @Override
        public Colorize[] newArray(int size) {
            return new Colorize[size];
        }
    };

    private Colorize(Parcel in) {
        this.hue = in.readFloat();
        this.saturation = in.readFloat();
        this.brightness = in.readFloat();
        this.opacity = in.readFloat();
    }

    // weighted luma (2r + 5g + b) / 8, in the range 0..255
    private int toLuma(int color) {
        // Shifting the masked channels gives 4g and 2r directly, and adding g4 >> 2 makes 5g. E.g.
        // pure red gives 510 >> 3 = 63 and white gives 255. Alpha bits are masked out.
        int g4 = (0x00ff00 & color) >> 6;
        int r2 = (0xff0000 & color) >> 15;
        int b = (0x0000ff & color);
        return (r2 + g4 + (g4 >> 2) + b) >> 3;
    }
}
