/*
 * Holds one brush's drawing parameters, read from a style resource through the Brush styleable,
 * and keeps a process-wide array of the built-in brushes loaded once from a fixed style list. A
 * parallel array keeps each brush's starting size as a fraction of its min-max range; it is
 * captured at load and can be changed later. Size can be set and read in pixels or as a 0..1
 * fraction mapped linearly between minSize and maxSize. getInitialSize and setInitialSize read the
 * shared arrays directly, so brushes must be loaded first.
 */
package com.ixtafen.paintboard;

import android.content.Context;
import android.content.res.TypedArray;

public class Brush {
    /**
     * Built once per process. Later loads with another Context reuse it.
     */
    private static Brush[] brushes;

    /**
     * Entry i belongs to brushes[i].
     */
    private static float[] initialSizes;

    /**
     * Position in the array createBrushes built; setInitialSize uses it as the slot.
     */
    public final int index;
    public String name;
    public int iconId;
    public int previewResId;
    public boolean isEraser;
    public int coloringType;
    /**
     * Pixels, from getDimension. setSizeFraction keeps it within minSize..maxSize.
     */
    public float size;
    public float minSize;
    public float maxSize;
    public float textureDepth;
    public float angle;

    /**
     * 角度抖动系数
     */
    public float angleJitter;
    public float spread;
    public float spacing;
    public float colorPatchAlpha;

    public float lineEndSizeScale;
    public float lineEndAlphaScale;
    public float lineEndSpeedLength;
    public int lineEndFadeLength;
    public int lineTaperFadeLength;
    public int lineTaperStartLength;
    public int autoStrokeCount;
    public int autoStrokeLength;
    public float autoStrokeStraight;
    public float autoStrokeDistribution;
    public float autoStrokeJointPitch;
    public int defaultColor;
    public float smudgingPatchAlpha;
    public float jitterSaturation;
    public float jitterBrightness;
    public float jitterHue;
    public int[] maskImageIds;
    public boolean traceMode;
    public boolean useFlowingAngle;
    public boolean useFirstJitter;
    public boolean useSmudging;


    public Brush(int index) {
        this.index = index;
    }

    /**
     * Up to ten mask slots, read in order.
     */
    private static int[] maskImageAttrs = {
            R.styleable.Brush_maskImageArray0,
            R.styleable.Brush_maskImageArray1,
            R.styleable.Brush_maskImageArray2,
            R.styleable.Brush_maskImageArray3,
            R.styleable.Brush_maskImageArray4,
            R.styleable.Brush_maskImageArray5,
            R.styleable.Brush_maskImageArray6,
            R.styleable.Brush_maskImageArray7,
            R.styleable.Brush_maskImageArray8,
            R.styleable.Brush_maskImageArray9,
    };

    /**
     * Built-in brush order. getDefaultBrush returns the last entry.
     */
    private static int[] brushStyleResIds = {
            R.style.Brush_Pencil,
            R.style.Brush_Pen,
            R.style.Brush_Pastel,
            R.style.Brush_Fluo,
            R.style.Brush_WaterColor,
            R.style.Brush_Knife,
            R.style.Brush_Eraser,
    };

    /**
     * Each brush's index is its position in the given list. Each TypedArray is recycled right
     * after reading.
     */
    public static Brush[] createBrushes(Context context, int[] brushStyleResIds) {
        Brush[] brushes = new Brush[brushStyleResIds.length];
        for (int i = 0; i < brushes.length; i++) {
            Brush brush = new Brush(i);
            TypedArray typedArray = context.obtainStyledAttributes(brushStyleResIds[i], R.styleable.Brush);
            brush.readAttributes(typedArray);
            typedArray.recycle();
            brushes[i] = brush;
        }
        return brushes;
    }

    private void readAttributes(TypedArray typedArray) {
        angle = typedArray.getFloat(R.styleable.Brush_angle, 0f);
        angleJitter = typedArray.getFloat(R.styleable.Brush_angleJitter, 0f);
        autoStrokeCount = typedArray.getInt(R.styleable.Brush_autoStrokeCount, 0);
        autoStrokeDistribution = typedArray.getFloat(R.styleable.Brush_autoStrokeDistribution, 0f);
        autoStrokeJointPitch = typedArray.getFloat(R.styleable.Brush_autoStrokeJointPitch, 0f);
        // Defaults to 1; the other numeric attributes default to 0.
        autoStrokeLength = typedArray.getInt(R.styleable.Brush_autoStrokeLength, 1);
        autoStrokeStraight = typedArray.getFloat(R.styleable.Brush_autoStrokeStraight, 0f);
        colorPatchAlpha = typedArray.getFloat(R.styleable.Brush_colorPatchAlpha, 0f);
        coloringType = typedArray.getInt(R.styleable.Brush_coloringType, 0);
        iconId = typedArray.getResourceId(R.styleable.Brush_iconId, 0);
        isEraser = typedArray.getBoolean(R.styleable.Brush_isEraser, false);
        jitterBrightness = typedArray.getFloat(R.styleable.Brush_jitterBrightness, 0f);
        jitterHue = typedArray.getFloat(R.styleable.Brush_jitterHue, 0f);
        jitterSaturation = typedArray.getFloat(R.styleable.Brush_jitterSaturation, 0f);
        lineEndAlphaScale = typedArray.getFloat(R.styleable.Brush_lineEndAlphaScale, 0f);
        lineEndFadeLength = typedArray.getInt(R.styleable.Brush_lineEndFadeLength, 0);
        lineEndSizeScale = typedArray.getFloat(R.styleable.Brush_lineEndSizeScale, 0f);
        lineEndSpeedLength = typedArray.getFloat(R.styleable.Brush_lineEndSpeedLength, 0f);
        lineTaperFadeLength = typedArray.getInt(R.styleable.Brush_lineTaperFadeLength, 0);
        lineTaperStartLength = typedArray.getInt(R.styleable.Brush_lineTaperStartLength, 0);
        int i = 0;
        // Counts only leading slots that have a resource id. E.g. if slots 0 and 1 are set and
        // slot 2 is empty, two ids are kept even when slot 3 is set.
        while (i < maskImageAttrs.length && 0 != typedArray.getResourceId(maskImageAttrs[i], 0)) {
            i++;
        }
        maskImageIds = new int[i];
        for (i = 0; i < maskImageIds.length; i++) {
            maskImageIds[i] = typedArray.getResourceId(maskImageAttrs[i], 0);
        }
        // getDimension converts the attribute's units to pixels.
        maxSize = typedArray.getDimension(R.styleable.Brush_maxSize, 0f);
        minSize = typedArray.getDimension(R.styleable.Brush_minSize, 0f);
        // Null when the style gives no name.
        name = typedArray.getString(R.styleable.Brush_name);
        previewResId = typedArray.getResourceId(R.styleable.Brush_preview, 0);
        size = typedArray.getDimension(R.styleable.Brush_size, 0f);
        smudgingPatchAlpha = typedArray.getFloat(R.styleable.Brush_smudgingPatchAlpha, 0f);
        spacing = typedArray.getFloat(R.styleable.Brush_spacing, 0f);
        spread = typedArray.getFloat(R.styleable.Brush_spread, 0f);
        textureDepth = typedArray.getFloat(R.styleable.Brush_textureDepth, 0f);
        traceMode = typedArray.getBoolean(R.styleable.Brush_traceMode, false);
        useFirstJitter = typedArray.getBoolean(R.styleable.Brush_useFirstJitter, false);
        useFlowingAngle = typedArray.getBoolean(R.styleable.Brush_useFlowingAngle, false);
        useSmudging = typedArray.getBoolean(R.styleable.Brush_useSmudging, false);
        // 0 is transparent black when the style gives no color.
        defaultColor = typedArray.getColor(R.styleable.Brush_defaultColor, 0);
    }

    public static final void loadBrushes(Context context) {
        // Loads at most once. initialSizes records each brush's fraction from its styled size.
        if (brushes == null) {
            brushes = createBrushes(context, brushStyleResIds);
            initialSizes = new float[brushes.length];
            for (int i = 0; i < initialSizes.length; i++) {
                // E.g. size 12 with min 2 and max 42 gives (12 - 2) / 40 = 0.25.
                initialSizes[i] = brushes[i].getSizeFraction();
                Logger.info("init size:" + initialSizes[i] + " " + brushes[i].getSizeFraction());
            }
        }
    }

    public static Brush[] getBrushes(Context context) {
        if (brushes == null) {
            loadBrushes(context);
        }
        return brushes;
    }

    public static Brush getDefaultBrush(Context context) {
        loadBrushes(context);
        // Always the last loaded brush, which is built from the Eraser style.
        return brushes[brushes.length - 1];
    }

    public static float getInitialSize(Brush brush) {
        // Matches by identity, so only instances from the shared array are found; any other brush
        // falls through to the exception.
        for (int i = 0; i < brushes.length; i++) {
            if (brushes[i] == brush) {
                return initialSizes[i];
            }
        }
        throw new RuntimeException();
    }

    /**
     * Sets the starting size fraction that getInitialSize returns for a brush of the shared array.
     */
    public static void setInitialSize(Brush brush, float sizeFraction) {
        // Uses the brush's index without an identity check.
        initialSizes[brush.index] = sizeFraction;
    }

    @Override
    public String toString() {
        // Expects at least one mask id. A single id is printed alone; otherwise the first two are
        // joined by a slash.
        return "Brush " + angle + ", " + angleJitter + ", " + autoStrokeCount + ", "
                + name + ", " + isEraser + ", "
                + maskImageIds.length + ", "
                + (maskImageIds.length == 1 ? maskImageIds[0] : (maskImageIds[0]+"/"+maskImageIds[1]));
    }

    public boolean setSizeFraction(float sizeFraction) {
        // Out-of-range fractions are clamped, so 1.5 acts as 1 and gives maxSize.
        if (sizeFraction < 0) {
            sizeFraction = 0;
        } else if (sizeFraction > 1) {
            sizeFraction = 1;
        }
        float newSize = fractionToSize(sizeFraction);
        // Reports whether size actually changed.
        if (size == newSize) {
            return false;
        }
        size =  newSize;
        return true;
    }

    public float getSizeFraction() {
        // Inverse of fractionToSize.
        return (size - minSize) / (maxSize - minSize);
    }

    public float fractionToSize(float fraction) {
        // Linear map; e.g. min 2, max 42 and fraction 0.25 give 2 + 40 * 0.25 = 12.
        return minSize + (maxSize - minSize) * fraction;
    }
}
