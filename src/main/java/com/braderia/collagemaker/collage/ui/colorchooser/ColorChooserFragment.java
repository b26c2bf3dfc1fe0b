/*
 * Shows two horizontal pickers, one of solid colors and one of patterns, switched by two tab
 * views, and reports each pick to a Listener. onCreate builds a PurchaseViewModel from the
 * application's billing repository and loads the color and pattern lists, and onCreateView then
 * hands those lists to the two adapters. Two billing observers set hasPremium and unlock the
 * pattern adapter once a purchase is seen. While hasPremium is false, taps on pattern positions
 * above 3 open the purchase screen instead of selecting. setListener must run before the first
 * tap, since both click handlers call the listener directly.
 */
package com.braderia.collagemaker.collage.ui.colorchooser;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.core.repository.BillingRepository;
import app.billing.model.BillingState;
import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.PurchaseViewModel;
import com.braderia.collagemaker.collage.adapter.ColorAdapter;
import com.braderia.collagemaker.collage.adapter.PatternAdapter;
import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.braderia.collagemaker.collage.model.ColorPalette;
import com.braderia.collagemaker.collage.model.PatternLibrary;
import com.braderia.collagemaker.collage.utils.ScreenUtils;
import com.kitegames.collagemaker.R;

import java.util.List;

public class ColorChooserFragment extends BaseFragment {
    private static String TAG = ColorChooserFragment.class.getName();

    private ColorAdapter colorAdapter;
    private PatternAdapter patternAdapter;
    private RecyclerView colorsRecyclerView, patternRecyclerView;
    private LinearLayoutManager layoutManager;
    Listener listener;
    private int selectedColorPosition;

    private List<String> colors;
    private List<String> patterns;
    private ViewGroup containerView;
    private TextView colorTextView;
    private PurchaseViewModel viewModel;
    public int selectedTab=0;
    private boolean isReady=true;

    static String getLogTag() {
        return TAG;
    }
/**
 * Set by setListener and raised to true by either billing observer; it decides whether pattern
 * taps above position 3 are allowed.
 */
private boolean hasPremium=false;
    private View colorsHolderView;
    private View patternsHolderView;

    private TextView patternsTextView;
    private View colorGradientView;
    private View patternsGradientView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be CollageApplication; the repository comes
        // from its appContainer.
        BillingRepository repository = ((CollageApplication) getActivity().getApplication()).appContainer.getBillingRepository();

        PurchaseViewModel.Factory factory = new PurchaseViewModel.Factory(repository);
        // The factory passes the repository into the view model; scoping it to this fragment keeps
        // one instance across configuration changes.
        viewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);

        // Registering the view model's observer on this fragment's lifecycle lets billing follow
        // the fragment's lifecycle events; onDestroy removes it again.
        getLifecycle().addObserver(viewModel.getBillingLifecycleObserver());
        // LiveData tied to this fragment delivers only once the fragment is started, which is
        // after onCreateView has created patternAdapter.
        viewModel.getOwnedSkusLiveData().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                Log.d(TAG, "onChanged: paisi");
                // An empty owned list leaves hasPremium as it is, so nothing here ever resets
                // premium to false.
                if (!strings.isEmpty()) {
                    Log.d(TAG, "onChanged: " + strings);
                    hasPremium = true;
                    patternAdapter.setLocked(true);
                }
            }
        });
        viewModel.getPurchaseState().observe(this, new Observer<BillingState>() {
            @Override
            public void onChanged(BillingState billingState) {
                Log.d(TAG, "onChanged: " + billingState.toString());
                // The view model's purchased flag is checked on each state change; the
                // BillingState value itself is only logged.
                if (viewModel.isPurchased()) {
                    hasPremium = true;
                    patternAdapter.setLocked(true);
                }

            }
        });

        // Loaded once per fragment instance, before onCreateView hands both lists to the adapters.
        colors = ColorPalette.getColors(getContext());
        patterns = PatternLibrary.getPatterns(getContext());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_color_choosernew, container, false);
        colorTextView=rootView.findViewById(R.id.colortextviw);
        patternsTextView=rootView.findViewById(R.id.patternstxtview);
        colorsHolderView=rootView.findViewById(R.id.colorsholderview);
        patternsHolderView=rootView.findViewById(R.id.patternholderview);
        colorGradientView=rootView.findViewById(R.id.colorgradientview);
        patternsGradientView=rootView.findViewById(R.id.patternsgradientview);


        // Colors tab: highlights its label and gradient and shows only the color list; the
        // patterns tab below mirrors it the other way round.
        colorsHolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patternsTextView.setTextColor(Color.parseColor("#FF777777"));
                colorTextView.setTextColor(Color.parseColor("#7400FF"));
                colorGradientView.setVisibility(View.VISIBLE);
                patternsGradientView.setVisibility(View.INVISIBLE);
                // The list fields are assigned further down in onCreateView, before any tab click
                // can run.
                colorsRecyclerView.setVisibility(View.VISIBLE);
                patternRecyclerView.setVisibility(View.INVISIBLE);
            }
        });

        patternsHolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorTextView.setTextColor(Color.parseColor("#FF777777"));
                patternsTextView.setTextColor(Color.parseColor("#7400FF"));
                colorGradientView.setVisibility(View.INVISIBLE);
                patternsGradientView.setVisibility(View.VISIBLE);
                patternRecyclerView.setVisibility(View.VISIBLE);
                colorsRecyclerView.setVisibility(View.INVISIBLE);
            }
        });
        selectedColorPosition = 0;

        colorsRecyclerView = rootView.findViewById(R.id.colorsRecyclerView);
        containerView = rootView.findViewById(R.id.containerView);
        containerView.setClickable(false);
        // Returning true consumes every touch on the container, and asking the parent not to
        // intercept keeps a scrolling parent from taking gestures made inside it.
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d(TAG,"on touched");
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });

        colorAdapter = new ColorAdapter();
        colorAdapter.setCellSize(selectedColorPosition);
        colorAdapter.setColors(colors);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        colorsRecyclerView = rootView.findViewById(R.id.colorsRecyclerView);
        colorsRecyclerView.setLayoutManager(layoutManager);
        colorsRecyclerView.setAdapter(colorAdapter);
        colorAdapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedColorPosition = position;
                int screenWidth = ScreenUtils.getScreenWidth(getActivity());
                // Centers the tapped cell: with a 1080 px screen and a 120 px cell at x=900,
                // middleScreen is 540-60=480 and scrollVal is 480-900=-420, so smoothScrollBy(420)
                // moves the cell left to x=480.
                int middleScreen = (screenWidth / 2) - (view.getWidth() / 2);
                int[] findLocation = new int[2];
                view.getLocationOnScreen(findLocation);
                int scrollVal = middleScreen - findLocation[0];
                Log.d("topfilter", screenWidth + " " + findLocation[0] + " " + middleScreen + " " + scrollVal + " " + view.getWidth());
                colorsRecyclerView.smoothScrollBy(-scrollVal, 0);
                listener.onColorSelected(position);
                // Picking a color resets the pattern selection to position 0, and a pattern pick
                // below resets the color selection in the same way.
                patternAdapter.setSelectedPosition(0);


            }
        });
        // The lock state passed here comes from setListener or any billing update already
        // delivered; later purchases reach the adapter through setLocked(true).
        patternAdapter = new PatternAdapter(hasPremium);
        patternAdapter.setItemWidth(selectedColorPosition);
        patternAdapter.setItems(patterns);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        patternRecyclerView = rootView.findViewById(R.id.patternRecyclerView);
        patternRecyclerView.setLayoutManager(layoutManager);
        patternRecyclerView.setAdapter(patternAdapter);

        patternAdapter.setOnItemClickListener(new PatternAdapter.OnPatternClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Without premium, positions 0 to 3 are free to pick and any higher position only
                // opens the purchase screen.
                if (!hasPremium && position > 3) {
                    if (!hasPremium && position > 3) {
                        openPurchaseScreen();
                    }
                } else {
                    // Pattern position 0 is reported as color 0 rather than as a pattern.
                    if (position == 0) {
                        listener.onColorSelected(0);
                    } else {
                        listener.onPatternSelected(position);
                    }
                    colorAdapter.setSelectedPosition(0);

                    int screenWidth = ScreenUtils.getScreenWidth(getActivity());
                    int middleScreen = (screenWidth / 2) - (view.getWidth() / 2);
                    int[] findLocation = new int[2];
                    view.getLocationOnScreen(findLocation);
                    int scrollVal = middleScreen - findLocation[0];
                    Log.d("topfilter", screenWidth + " " + findLocation[0] + " " + middleScreen + " " + scrollVal + " " + view.getWidth());
                    // Uses the same centering arithmetic as the color list above.
                    patternRecyclerView.smoothScrollBy(-scrollVal, 0);
                }



            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer that onCreate added, so the view model's observer does not outlive
        // this fragment.
        getLifecycle().removeObserver(viewModel.getBillingLifecycleObserver());
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Opens PurchaseActivity with a bottom-up slide; the transition override has to come right
     * after startActivity to apply to it.
     */
    public void openPurchaseScreen() {
        Intent purchaseIntent = new Intent(getActivity(), PurchaseActivity.class);
        startActivity(purchaseIntent);
        getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }

    /**
     * The hasPremium passed here sets the initial lock state of the pattern adapter only if this
     * runs before onCreateView.
     */
    public void setListener(Listener listener, boolean hasPremium) {
        this.listener = listener;
        this.hasPremium = hasPremium;
    }

    /**
     * Implemented by the host; each position is an index into the color list or the pattern list.
     */
    public interface Listener {
        void onColorSelected(int position);

        void onPatternSelected(int position);
    }
}
