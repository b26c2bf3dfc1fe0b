/*
 * Renders each template's pieces as a live, read-only FrameCollageLayout inside a square cell,
 * rather than from a stored thumbnail. onBindViewHolder sizes the cell container to 80% of
 * cellSize. renderPreview then builds a frame layout at 70% of cellSize and replaces the
 * container's children with it. A click reports the position and the item's enabled flag. A
 * clickPending flag lets only the first tap through, and later taps are ignored until setItems
 * clears the flag. setCellSize must be called before binding, since every size derives from it.
 */
package com.braderia.collagemaker.collage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.frame.FrameCollageLayout;
import com.braderia.collagemaker.collage.model.TemplateItem;
import com.braderia.collagemaker.collage.utils.ImageUtils;
import com.kitegames.collagemaker.R;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
    private ArrayList<TemplateItem> items;
    private TemplateAdapter.OnTemplateClickListener listener;
    private int cellSize;
    private Context context;
    private boolean locked = false;
    View view;
    /**
     * Set by the first accepted tap and cleared only by the constructor and setItems; while it is
     * true every tap is ignored.
     */
    private boolean clickPending = false;

    public TemplateAdapter(ArrayList<TemplateItem> list, TemplateAdapter.OnTemplateClickListener listener, Context context, boolean lock) {
        items = list;
        this.listener = listener;
        this.context = context;
        locked = lock;
        this.clickPending = false;
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private final ImageView proBadge;

        TemplateViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.itemcontainerLayout);
            proBadge = v.findViewById(R.id.iv_pro);
        }
    }

    public void setCellSize(int size) {
        cellSize = size;
    }

    public void setItems(ArrayList<TemplateItem> items) {
        this.items = items;
        this.clickPending = false;
    }

    /**
     * Builds a new FrameCollageLayout on every bind, removing the container's existing children
     * first so a recycled container never holds two previews.
     */
    private void renderPreview(RelativeLayout container, TemplateItem item) {
        FrameCollageLayout frameLayout = new FrameCollageLayout(context, item.getPieces());

        frameLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        frameLayout.setElevation(13);
        // The preview side is cellSize minus 30%, truncated: with cellSize 300 that is 300 - 90 =
        // 210 px.
        int w = cellSize - (int) (cellSize * 0.3f);
        int h = cellSize - (int) (cellSize * 0.3f);
        Log.d("ViewSizeContiner", "CW : " + w + "  CH " + h + "   " + container.getHeight() + "  " + cellSize * 0.2f + "  " + cellSize);

        // Frames are laid out at w by h, with a 2 dp value converted to pixels through the
        // application context.
        frameLayout.buildReadOnlyFrames(w, h, 1.0f, ImageUtils.dipToPx(CollageApplication.Companion.getAppContext(), 2), 0.0f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                w,
                h
        );
        int left = (w - w) / 2;
        int top = (w - h) / 2;
        lp.leftMargin = left;
        lp.rightMargin = left;
        lp.topMargin = top;
        lp.bottomMargin = top;
        // CENTER_IN_PARENT places the preview in the middle of its container.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.removeAllViews();
        container.addView(frameLayout, lp);

        Log.d("ViewSize", "viewWidth : co " + container.getWidth() + "  viewHeight " + container.getHeight());

    }

    @Override
    public void onBindViewHolder(final TemplateAdapter.TemplateViewHolder holder, final int position) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
        // The container is cellSize minus 20%: with cellSize 300 that is 240 px, leaving the
        // centred 210 px preview 15 px of space on each side.
        lp.width = cellSize - (int) (cellSize * 0.2f);
        lp.height = cellSize - (int) (cellSize * 0.2f);
        holder.container.setLayoutParams(lp);
        // The item is looked up once here and captured, so the click reports the enabled flag from
        // this bind.
        final TemplateItem item = items.get(holder.getAdapterPosition());
        renderPreview(holder.container, item);
        if (locked || item.enabled == false) {
            holder.proBadge.setVisibility(View.GONE);
        } else {
            holder.proBadge.setVisibility(View.VISIBLE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first accepted tap sets clickPending before calling the listener, so
                // repeated taps on any cell are dropped until setItems runs.
                if (listener != null && !clickPending) {
                    clickPending = true;
                    // The position is re-read when the click happens, so it reflects any shift in
                    // the holder's adapter position since binding.
                    listener.onTemplateClick(holder.getAdapterPosition(), item.enabled);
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

    public interface OnTemplateClickListener {
        void onTemplateClick(int position, boolean enabled);
    }

    @Override
    public TemplateAdapter.TemplateViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View v = LayoutInflater.from(group.getContext())
                .inflate(R.layout.item_landing_preview_template_hor, group, false);
        view = v;
        return new TemplateAdapter.TemplateViewHolder(v);
    }
}
