/*
 * A Button built from XML attributes that sets its typeface from an asset path in the Custom
 * styleable, falling back to a default font string. Unless the second attribute is false, it also
 * applies the app's text colour and content text size.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class CustomButton extends Button {

  public CustomButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Custom);

    // attribute index 0: font asset path
    String fontPath = typedArray.getString(0);
    if (TextUtils.isEmpty(fontPath)) {
      fontPath = getResources().getString(R.string.default_font_path);
    }
    // createFromAsset resolves the path inside the app's assets and throws if no font is there.
    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
    setTypeface(typeface);

    // attribute index 1: whether to apply the default text color and size
    boolean textStyle = typedArray.getBoolean(1, true);

    // Both attributes are read before the recycle, because the array must not be used after it.
    typedArray.recycle();

    if(textStyle) {
      setTextColor(getResources().getColor(R.color.text));
      // getDimension already returns pixels, so the size is set in PX units to avoid scaling it a
      // second time.
      setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_text_size));
    }
  }
}
