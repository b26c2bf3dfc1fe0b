// Stand-in for the picker's ad manager (an ad service): no ads are served here, so it always reports
// that no ad is loaded.
package app.collage.picker.utils;

public final class AdManager {
    private static final AdManager instance = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    public String getAdStatus() {
        return "no ad loaded";
    }
}
