/*
 * Shows one filter category as a horizontal list of filter items that fades in. The list is bound
 * through FilterAdapter, using the category and source bitmap passed to setCategory. A purchase
 * view model decides whether the adapter is unlocked; the observers and onResume switch it to
 * unlocked once a purchase is seen. Binding happens in onViewCreated, and again whenever the
 * fragment is both resumed and user-visible. Each FilterSelectedEvent makes it refresh all items
 * and scroll to the selection held in DataController.instance.
 */
package com.braderia.collagemaker.collage.filters;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.core.repository.BillingRepository;
import app.billing.model.BillingState;

import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.PurchaseViewModel;
import com.braderia.collagemaker.collage.SpacingItemDecoration;
import com.braderia.collagemaker.collage.filteredbitmapgenerator.DataController;
import com.braderia.collagemaker.collage.model.FilterCategory;
import com.braderia.collagemaker.collage.utils.BitmapUtils;
import com.braderia.collagemaker.collage.drawer.AppActions;
import com.kitegames.collagemaker.R;

import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterCategoryFragment extends Fragment {

    private static String TAG = FilterCategoryFragment.class.getName();

    private RecyclerView filtersRecyclerView;

    private FilterCategory category;
    private Bitmap bitmap;
    /**
     * userVisible comes from setUserVisibleHint and resumed from onResume, cleared in onPause.
     * Binding in those two callbacks needs both to be true.
     */
    private boolean userVisible = false;
    private boolean resumed = false;
    /**
     * Becomes true once a purchase has been seen and is never set back to false in this class.
     */
    private boolean dataLoaded = false;
    private FilterAdapter adapter;
    private PurchaseViewModel viewModel;

    /**
     * Scrolls to the selected filter when it belongs to this category, then centres it on screen.
     * When filter is 0, the list scrolls to the start even if another category is selected,
     * because the early return requires both a different category and a nonzero filter.
     */
    private void scrollToSelection() {
        DataController.FilterSelection selection = DataController.instance.getSelection();
        if (selection.category != category.getOrder() && selection.filter != 0) {
            return;
        }

        filtersRecyclerView.scrollToPosition(selection.filter);

        if (selection.filter == 0) {
            return;
        }

        // Center the selected item once it has been laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the item still has no view holder after 300 ms, no centring happens.
                RecyclerView.ViewHolder holder = filtersRecyclerView.findViewHolderForAdapterPosition(selection.filter);
                if (holder != null) {
                    int[] viewPos = new int[2];
                    holder.itemView.getLocationOnScreen(viewPos);
                    // Example: a 1080-pixel screen and a 200-pixel item give centerPoint 440. An
                    // item at x 700 gives dest -260, and scrollBy(260) moves the content left so
                    // the item lands at 440.
                    int centerPoint = (int) (AppActions.getScreenWidth(getActivity()) / 2.0F - holder.itemView.getWidth() / 2.0F);
                    int dest = centerPoint - viewPos[0];

                    Log.d("===>>>", "run: view pos: " + viewPos[0]
                            + " : center: " + centerPoint
                            + " : pos: " + dest);

                    filtersRecyclerView.scrollBy(-dest, 0);
                }
            }
        }, 300);
    }

    private boolean isReadyToShow() {
        return resumed && userVisible;
    }

    public FilterCategoryFragment() {

    }

    /**
     * Must be called before the view is created, because onViewCreated binds these values into the
     * adapter.
     */
    public void setCategory(FilterCategory category, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.category = category;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState stored. The bitmap is not saved, so it stays null
            // after the fragment is recreated.
            category = savedInstanceState.getParcelable("FILTER_CATEGORY");
        }

        // Paired with unregister in onDestroy. The subscriber method runs on the main thread.
        EventBus.getDefault().register(this);

        BillingRepository repository = ((CollageApplication)getActivity().getApplication()).appContainer.getBillingRepository();
        PurchaseViewModel.Factory factory = new PurchaseViewModel.Factory(repository);
        viewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
        getLifecycle().addObserver(viewModel.getBillingLifecycleObserver());
        // Records whether a purchase is already known and hands that state to the adapter when it
        // is created. Later changes arrive through the two observers below.
        dataLoaded = viewModel.isPurchased();
        adapter = new FilterAdapter(dataLoaded);

        // Asks RecyclerView to match items by id across the full refreshes done in
        // onFilterSelectionUpdated.
        adapter.setHasStableIds(true);

        // Both observers only ever move the adapter from locked to unlocked. A lost purchase does
        // not lock it again here.
        viewModel.getOwnedSkusLiveData().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                if (viewModel.isPurchased()) {
                    dataLoaded = true;
                    adapter.setUnlocked(dataLoaded);
                }
            }
        });

        viewModel.getPurchaseState().observe(this, new Observer<BillingState>() {
            @Override
            public void onChanged(BillingState billingState) {
                if (viewModel.isPurchased()) {
                    dataLoaded = true;
                    adapter.setUnlocked(dataLoaded);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_filters, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        filtersRecyclerView = view.findViewById(R.id.filtersRecyclerView);
        filtersRecyclerView.setLayoutManager(layoutManager);
        filtersRecyclerView.addItemDecoration(new SpacingItemDecoration(16));

        // Starts invisible. The animators in onViewCreated, onResume and setUserVisibleHint fade
        // it in to full opacity.
        filtersRecyclerView.setAlpha(0.f);
        filtersRecyclerView.setHasFixedSize(true);
        filtersRecyclerView.setItemViewCacheSize(10);
        filtersRecyclerView.setDrawingCacheEnabled(true);
        filtersRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        filtersRecyclerView.setAdapter(adapter);
        filtersRecyclerView.setNestedScrollingEnabled(false);
        OverScrollDecoratorHelper.setUpOverScroll(filtersRecyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        adapter.setListener(new FilterAdapter.FilterAdapterListener() {
            @Override
            public void onFilterItemSelected(View view) {
                // Uses the same centring as scrollToSelection, but with integer division and a
                // smooth scroll. On a 1080-pixel screen, a 200-pixel item is aimed at x 440.
                int centerPoint = AppActions.getScreenWidth(getActivity()) / 2 - view.getWidth()/2;
                int[] viewPos = new int[2];
                view.getLocationOnScreen(viewPos);
                int dest = centerPoint - viewPos[0];
                filtersRecyclerView.smoothScrollBy(-dest, 0);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getLifecycle().removeObserver(viewModel.getBillingLifecycleObserver());

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter lives from onCreate to onDestroy and is attached again in the next
        // onCreateView. Detaching it here stops it from pointing at the destroyed view's list.
        filtersRecyclerView.setAdapter(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterSelectionUpdated(FilterSelectedEvent event) {
        // Rebinds every item, then scrolls the list to the new selection.
        adapter.notifyDataSetChanged();
        scrollToSelection();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing this flag stops setUserVisibleHint from binding while the fragment is paused.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        // Runs only when a purchase is seen for the first time while this fragment was still
        // locked. Otherwise resuming changes nothing here.
        if (!dataLoaded && viewModel.isPurchased()) {
            dataLoaded = viewModel.isPurchased();
            adapter.setUnlocked(dataLoaded);

            // Rebinds only when the fragment is also user-visible, so the items of the page being
            // shown pick up the unlocked state.
            if (isReadyToShow()) {
                adapter.setCategory(category, bitmap);
                scrollToSelection();
            }

            ObjectAnimator animator = ObjectAnimator.ofFloat(filtersRecyclerView, "alpha", 0.0f, 0.5f, 1.0f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1000);
            animator.setStartDelay(200);
            animator.start();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("FILTER_CATEGORY", category);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Caches the source bitmap through BitmapUtils every time the fragment stops.
        BitmapUtils.cacheFilterBitmap(CollageApplication.Companion.getInstance(), bitmap);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds as soon as the view exists, whatever its visibility, so pages the pager keeps
        // offscreen also have their items.
        adapter.setCategory(category, bitmap);
        scrollToSelection();

        ObjectAnimator animator = ObjectAnimator.ofFloat(filtersRecyclerView, "alpha", 0.0f, 0.5f, 1.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        // Waits 200 ms, then fades linearly from 0 through 0.5 to 1 over 1 second.
        animator.setStartDelay(200);
        animator.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        // Stores the hint first so that isReadyToShow sees the new value.
        userVisible = isVisible;

        // Binds, scrolls and fades in only when the fragment is also resumed. This fade has no
        // start delay.
        if (isReadyToShow()) {
            adapter.setCategory(category, bitmap);
            scrollToSelection();
            ObjectAnimator animator = ObjectAnimator.ofFloat(filtersRecyclerView, "alpha", 0.0f, 0.5f, 1.0f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1000);
            animator.start();
        }
    }

}
