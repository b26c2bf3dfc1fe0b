/*
 * Shows template thumbnails in a horizontal RecyclerView and reports each tap with the item's
 * enabled flag. Each bind loads the thumbnail from its path and picks the pro badge from the
 * locked flag and the item's enabled field. Original templates are shown as loaded, while all
 * others are redrawn at low alpha into a new ARGB_8888 bitmap so they look faded. setLocked
 * rebinds every row so the badges follow the new flag.
 */
package com.braderia.collagemaker.collage.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.model.TemplateItem;
import com.braderia.collagemaker.collage.utils.ImageUtils;
import com.kitegames.collagemaker.R;

import java.util.ArrayList;

public class PreviewTemplateAdapter extends RecyclerView.Adapter<PreviewTemplateAdapter.PreviewViewHolder> {
    View view;
    private ArrayList<TemplateItem> items;
    private OnPreviewClickListener listener;
    /**
     * When true, no item shows the badge, whatever its enabled value.
     */
    private boolean locked = false;

    public PreviewTemplateAdapter(ArrayList<TemplateItem> list, OnPreviewClickListener listener, boolean isLocked) {
        items = list;
        this.listener = listener;
        this.locked = isLocked;
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private final ImageView proBadge;

        PreviewViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageView);
            proBadge = v.findViewById(R.id.iv_pro);
        }
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, final int position) {
        Bitmap bitmapImage = ImageUtils.loadBitmap(holder.image.getContext(), items.get(position).getThumbnailPath());
        final TemplateItem item = items.get(position);
        // The badge shows only when unlocked and enabled: locked false with enabled true shows it,
        // and every other combination hides it.
        if (locked || item.enabled == false) {
            holder.proBadge.setVisibility(View.GONE);
        } else {
            holder.proBadge.setVisibility(View.VISIBLE);
        }
        if (items.get(position).isOriginal()) {
            holder.image.setImageBitmap(bitmapImage);
        } else {
            // A non-original thumbnail is copied into a same-sized transparent bitmap and drawn
            // with alpha 30 of 255, roughly 12% opacity, so it appears faded.
            Bitmap copy = Bitmap.createBitmap(
                    bitmapImage.getWidth(),
                    bitmapImage.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(copy);
            Paint paint = new Paint();
            paint.setAlpha(30);
            canvas.drawBitmap(bitmapImage, 0, 0, paint);
            holder.image.setImageBitmap(copy);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the item, the clicked view, the position and the enabled
                    // flag captured at bind time.
                    listener.onPreviewClick(items.get(position), v, position, item.enabled);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLocked(boolean l) {
        locked = l;
        notifyDataSetChanged();
    }

    public interface OnPreviewClickListener {
        void onPreviewClick(TemplateItem item, View v, int i, boolean enabled);
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View v = LayoutInflater.from(group.getContext())
                .inflate(R.layout.item_preview_template_hor, group, false);
        view = v;
        return new PreviewViewHolder(v);
    }
}
