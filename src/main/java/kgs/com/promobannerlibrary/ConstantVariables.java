package kgs.com.promobannerlibrary;

/** Flags the promo banner reads: whether the user bought, and the remote switch for its native ad. */
public class ConstantVariables {
    public static boolean isPurchasedUser = false;
    public static boolean shouldShowNativeAdRemoteConfig = false;
}
