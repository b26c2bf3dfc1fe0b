package app.fragment.util;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class FragmentFilter {
    private FragmentFilter() {
    }

    /**
     * Leaves out the headless fragments that image-request libraries add to an activity (such as
     * Glide's request manager fragment), so only screen fragments remain. The result is a new list.
     */
    public static List<Fragment> filterOutRequestFragments(List<Fragment> fragments) {
        List<Fragment> screens = new ArrayList<>();
        for (Fragment fragment : fragments) {
            if (!fragment.getClass().getSimpleName().endsWith("RequestManagerFragment")) {
                screens.add(fragment);
            }
        }
        return screens;
    }
}
