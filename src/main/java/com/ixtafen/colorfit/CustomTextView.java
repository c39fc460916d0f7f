/*
 * A TextView built from XML attributes that loads its typeface from an asset path in the Custom
 * styleable, or from the default font string when none is given. When the second attribute is true
 * or absent, it also applies the app's text colour and content text size.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CustomTextView extends TextView {

  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Custom);

    // attribute index 0: font asset path
    String fontPath = typedArray.getString(0);
    if (TextUtils.isEmpty(fontPath)) {
      fontPath = getResources().getString(R.string.default_font_path);
    }
    // The path is resolved against the app's assets, and createFromAsset throws if the font file
    // is missing.
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
    setTypeface(typeface);

    // attribute index 1: whether to apply the default text color and size
    boolean textStyle = typedArray.getBoolean(1, true);

    // The typed array is read completely before recycle, since it must not be touched afterwards.
    typedArray.recycle();

    if(textStyle) {
      setTextColor(getResources().getColor(R.color.text));
      // The value from getDimension is already in pixels, so PX units keep it from being scaled
      // again.
      setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_text_size));
    }
  }
}
