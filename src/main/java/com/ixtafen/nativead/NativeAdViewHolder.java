/*
 * RecyclerView row holder for one native ad, whose views are found by fixed ids in the row layout.
 * The constructor makes sure the image slot is an AdImageView. bind fills in the text, image and
 * optional colors, and sets one click handler on both the row and its button. A click reports to
 * stats, opens the store for the entry, and queues the next surplus entry from NativeAdManager as
 * a replacement for this adapter position.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class NativeAdViewHolder extends RecyclerView.ViewHolder {
    static boolean cardViewAvailable;

    static {
        // The probe catches Throwable, so a missing CardView library marks CardView as unavailable
        // instead of breaking class loading.
        try {
            CardView.class.getName();
            cardViewAvailable = true;
        } catch (Throwable throwable) {
            cardViewAvailable = false;
        }
    }

    AdImageView image;
    TextView titleView;
    TextView briefView;
    View backgroundView;
    View buttonView;
    boolean isCardView;

    NativeAdViewHolder(View itemView) {
        super(itemView);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.native_ad_image);
        // A plain ImageView in the layout is replaced in place by an AdImageView. It keeps the
        // same child index, id, layout params, scale type, padding and background, so attach and
        // click reports work with any image view.
        if (imageView instanceof AdImageView) {
            image = (AdImageView) imageView;
        } else {
            ViewGroup parent = (ViewGroup) imageView.getParent();
            int index = parent.indexOfChild(imageView);
            parent.removeView(imageView);

            image = new AdImageView(imageView.getContext());
            image.setId(R.id.native_ad_image);
            image.setScaleType(imageView.getScaleType());
            image.setPadding(imageView.getPaddingLeft(), imageView.getPaddingTop(),
                    imageView.getPaddingRight(), imageView.getPaddingBottom());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                image.setBackground(imageView.getBackground());
            } else {
                image.setBackgroundDrawable(imageView.getBackground());
            }

            parent.addView(image, index, imageView.getLayoutParams());
        }

        if (image == null) {
            throw new RuntimeException("miss native_ad_image");
        }

        titleView = (TextView) itemView.findViewById(R.id.native_ad_title);
        briefView = (TextView) itemView.findViewById(R.id.native_ad_brief);
        backgroundView = itemView.findViewById(R.id.native_ad_background);
        buttonView = itemView.findViewById(R.id.native_ad_button);

        // isCardView stays false when the CardView class is absent, so the cast in bind is reached
        // only when the library is present.
        if (cardViewAvailable) {
            isCardView = backgroundView != null && backgroundView instanceof CardView;
        }
    }

    void bind(final AdListener listener, final AdConfig2.AppEntry entry, final NativeAdManager manager, boolean colored) {
        image.setItem(entry);
        // The stats uploader receives the image's attach and click reports.
        image.setListener(manager.statsUploader);
        View.OnClickListener clickListener = new View.OnClickListener() {
            // Set while a click is being handled; a call that arrives before it is reset returns
            // at once.
            boolean clicking = false;

            @Override
            public void onClick(View v) {
                if (clicking) return;
                clicking = true;
                Context context = v.getContext();

                // A clicked entry's weight drops to zero, both in memory and in the stored
                // preferences.
                if (entry.weight > 0) {
                    entry.weight = 0;
                    manager.resetWeight(entry.pkg);
                }

                image.triggerClick();
                context.startActivity(AppUtils.buildMarketIntent(context, entry.pkg, entry.imageUrl));

                //显示待选广告
                List<AdConfig2.AppEntry> items = manager.adItems.get(listener);
                if (items != null && !items.isEmpty()) {
                    // Rotation example: with two surplus items, counter values 0, 1 and 2 pick
                    // items 0, 1 and 0, and the incremented counter is stored before use.
                    int index = manager.adIndexes.get(listener);
                    manager.adIndexes.put(listener, index + 1);
                    int position = NativeAdViewHolder.this.getAdapterPosition();

                    AdConfig2.AppEntry pendingItem = items.get(index % items.size());
                    AdLog.debug("pending update " + pendingItem.pkg);
                    // pendingClick records which adapter position to refill with pendingItem.
                    listener.pendingClick = Pair.create(position, pendingItem);
                    // If the replacement image is already on disk, the listener is armed to get
                    // onPendingReady when this activity resumes. Otherwise a download is queued,
                    // and the listener hears of it through onImageReady.
                    if (manager.isDownloaded(pendingItem.imageUrl)) {
                        manager.setPendingListener(listener);
                    } else {
                        manager.downloadImage(pendingItem.imageUrl);
                    }
                }

                // The caller's own click listener runs after the internal handling.
                if (listener.clickListener != null) {
                    listener.clickListener.onClick(v);
                }

                clicking = false;
            }
        };
        itemView.setOnClickListener(clickListener);
        if (buttonView != null) {
            buttonView.setOnClickListener(clickListener);
        }

        manager.loadImage(image, entry.imageUrl);
        if (titleView != null) {
            titleView.setText(entry.title);
        }

        if (briefView != null) {
            briefView.setText(entry.brief);
        }

        // When colored is set, the entry's colors are applied: a CardView background takes the
        // color directly, and any other background is tinted.
        if (colored) {
            if (backgroundView != null) {
                if (isCardView) {
                    ((CardView) backgroundView).setCardBackgroundColor(entry.bgColor);
                } else {
                    tintBackground(backgroundView, entry.bgColor);
                }
            }

            if (titleView != null) {
                titleView.setTextColor(entry.titleColor);
            }

            if (briefView != null) {
                briefView.setTextColor(entry.briefColor);
            }

            if (buttonView != null) {
                tintBackground(buttonView, entry.buttonColor);
            }
        }
    }

    void tintBackground(View view, int color) {
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            // SRC mode replaces the drawable's pixels with the flat color. The drawable is mutated
            // first so rows from the same layout do not share the filter, and set again so the
            // filter takes effect. A missing background falls back to a plain color.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        } else {
            view.setBackgroundColor(color);
        }
    }
}
