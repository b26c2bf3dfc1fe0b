/*
 * Turns a horizontal RecyclerView into a tab strip backed by TabStripAdapter, kept in a static
 * field that both listeners read. A click scrolls so the clicked tab's title moves to the centre
 * of the screen, then reports the selected index. Every non-zero scroll moves an indicator view
 * under the selected title, or parks it far to one side when that tab is off screen. setupTabStrip
 * must run before any click or scroll, and each call replaces the shared adapter for all earlier
 * listeners too.
 */
package com.braderia.collagemaker.collage.tabstrip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.filteredbitmapgenerator.DataController;
import com.braderia.collagemaker.collage.drawer.AppActions;
import com.braderia.collagemaker.collage.utils.BitmapUtils;
import com.kitegames.collagemaker.R;

import com.lantanor.kgspickerCollage.kgsnavigationtabstrip.TabItem;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.List;

public class TabStripHelper {
    /**
     * One adapter is shared by all strips; a later setupTabStrip call replaces the one that older
     * click and scroll listeners read.
     */
    private static TabStripAdapter adapter;
    /**
     * When true, clicks are ignored and scroll callbacks leave the indicator alone; it starts
     * false.
     */
    static boolean isScrolling;
    /**
     * When false, a click still selects the tab in the adapter, but it does not scroll and
     * onTabSelected is not called.
     */
    static boolean autoScrollEnabled = true;

    public interface TabSelectionListener {
        void onTabSelected(int tabIdx);
    }

    public static void setupTabStrip(
            @NonNull final RecyclerView recyclerView,
            final View rightScrollIndicator,
            final List<TabItem> tabs,
            boolean restoreSavedTabAfterDataLoaded,
            final TabSelectionListener listener
    ) {
        Context context = recyclerView.getContext();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        adapter = new TabStripAdapter(tabs);
        // Must be called before setAdapter at the end of this method, because RecyclerView rejects
        // the change once the adapter has observers.
        adapter.setHasStableIds(true);
        if (restoreSavedTabAfterDataLoaded) {
            // The stored category index is used directly as the tab position to mark.
            DataController.FilterSelection selection = DataController.instance.getSelection();
            adapter.setSelectedPosition(selection.category);
        }
        adapter.setTabClickListener(new TabStripAdapter.TabClickListener() {
            @Override
            public void onTabLaidOut(View tab) {

            }

            @Override
            public void onTabClicked(View tab) {
                // This early return also skips listener.onTabSelected, so the caller is not told
                // about the click.
                if (isScrolling || !autoScrollEnabled) {
                    return;
                }
                TextView title = tab.findViewById(R.id.text_view_title);
                int[] itemLoc = new int[2];
                int[] textLoc = new int[2];
                float divWidth = recyclerView.getContext().getResources().getDimension(R.dimen.tab_strip_item_divider_width);
                // Treats every tab as being as wide as the clicked one: 5 tabs of 200 px with 2 px
                // dividers give 1000 + 8 = 1008.
                float totalWidth = tab.getWidth() * tabs.size() + divWidth * (tabs.size() - 1);
                // The RecyclerView's context must be a FragmentActivity, or this cast throws
                // ClassCastException.
                int width = AppActions.getScreenWidth(((FragmentActivity) recyclerView.getContext()));
                float scrollableArea = totalWidth - width;
                int rightScrollOffset = recyclerView.computeHorizontalScrollOffset();
                // Continuing the example with a 720 px screen, scrollableArea is 288, and a scroll
                // offset of 100 leaves 188.
                int leftScrollOffset = (int) (scrollableArea - rightScrollOffset);
                Log.d("===>", "onItemClick: totalWidth: " + totalWidth + " : scrollable area: " + scrollableArea +
                        " : rightScrollOffset: " + rightScrollOffset + " : leftScrollOffset: " + leftScrollOffset);

                // Scroll so that the clicked tab's title ends up centred on the screen
                width = width / 2;
                // Target x for the title's left edge: screen width 1080 and title width 200 give
                // 540 - 100 = 440.
                width = width - title.getWidth() / 2;
                int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                Log.d("===>", "onItemClick: " + lastCompletelyVisible);

                ViewGroup recyclerParent = (ViewGroup) recyclerView.getParent();
                // The RecyclerView's parent must sit inside a LinearLayout, or this cast throws.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) recyclerParent.getLayoutParams();
                int start = param.leftMargin;
                tab.getLocationOnScreen(itemLoc);
                title.getLocationOnScreen(textLoc);

                // With the title at x 700, offset is 440 - 700 = -260, and scrolling by 260 moves
                // the title left to 440.
                int offset = width - textLoc[0];
                Log.d("===>", "onItemClick: " + width +
                        " : " + itemLoc[0] + " : " +
                        offset +
                        " : text: " + title.getText());
                // With the title at x 300, offset is 440 - 300 = 140, and scrolling by -140 moves
                // the content right until the title reaches 440.
                recyclerView.smoothScrollBy(-offset, 0);
                if (listener != null) {
                    // The adapter's own click handler calls selectItem before onTabClicked, so
                    // this already reads the clicked position.
                    listener.onTabSelected(adapter.getSelectedPosition());
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled with 0 and 0 after a layout pass; those calls
                // are skipped here.
                if (dx != 0 || dy != 0) {
                    if (isScrolling)
                        return;
                    Log.d("===>", "onScrolled touch: ");
                    // Returns null when the selected tab currently has no laid-out view, for
                    // example when it has been scrolled off screen.
                    RecyclerView.ViewHolder selectedViewHolder = recyclerView.findViewHolderForAdapterPosition(adapter.getSelectedPosition());

                    if (selectedViewHolder != null) {
                        // Keep the indicator under the selected tab's title
                        ViewGroup indicatorParent = (ViewGroup) rightScrollIndicator.getParent();
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) indicatorParent.getLayoutParams();
                        // setX is relative to the indicator's parent, so that parent's left margin
                        // is subtracted from the screen x: a title at 300 with margin 16 and an 8
                        // dp shift at density 3 gives 300 + 24 - 16 = 308.
                        int start = param.leftMargin;

                        View title = selectedViewHolder.itemView.findViewById(R.id.text_view_title);
                        int[] lastLoc = new int[2];
                        title.getLocationOnScreen(lastLoc);

                        int titleW = title.getWidth();
                        int indW = rightScrollIndicator.getWidth();

                        int extraPadding = 0;
                        // Titles longer than five characters move the indicator 8 dp further
                        // right.
                        if (((TextView) title).getText().length() > 5) {
                            extraPadding = BitmapUtils.dpToPx(8);
                        }
                        // Brings the indicator back from its left parked position at -1000 before
                        // it is placed again.
                        if (rightScrollIndicator.getX() < -500)
                            rightScrollIndicator.setX(0);
                        float preX = rightScrollIndicator.getX();
                        int lastPos = lastLoc[0];
                        float currentX = rightScrollIndicator.getX();
                        Log.d("rv", "onScrolled: dx: " + dx + " view: " + selectedViewHolder.itemView.getX());
                        rightScrollIndicator.setX(lastLoc[0] + extraPadding - start);
                    } else {
                        // Selected tab is off screen: move the indicator out of sight on its side
                        if (adapter.getSelectedPosition() > (adapter.getItemCount() / 2) - 1) {
                            rightScrollIndicator.setX(10000);
                        }else{
                            rightScrollIndicator.setX(-1000);
                        }
                    }
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);


        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        // Draws the tabstrip_item_divider drawable between tabs; the click handler's width figure
        // uses tab_strip_item_divider_width as the divider width.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.HORIZONTAL);
        Drawable dividerDrawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.tabstrip_item_divider);
        itemDecoration.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter is attached last, after the layout manager, listeners and decorations are in
        // place, so the first binds already see the click listener.
        recyclerView.setAdapter(adapter);
    }
}
