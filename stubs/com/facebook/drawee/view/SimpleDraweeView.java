/*
 * Stand-in for Fresco's SimpleDraweeView: an ImageView whose setImageURI also decodes the
 * asset:/// and file:// images that the app hands it.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes asset and file images at once on the calling thread and downloads nothing, unlike
 * Fresco, which loads images asynchronously.
 */
public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && "asset".equals(uri.getScheme())) {
            try (InputStream in = getContext().getAssets().open(uri.getPath().substring(1))) {
                setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                setImageDrawable(null);
            }
        } else if (uri != null && "file".equals(uri.getScheme())) {
            setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        } else {
            super.setImageURI(uri);
        }
    }
}
