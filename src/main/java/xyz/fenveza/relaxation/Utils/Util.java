package xyz.fenveza.relaxation.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Set;

import xyz.fenveza.relaxation.R;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Util() {
    }

    /**
     * Adds every TextView (buttons included) found anywhere under the layout to the set, so a screen
     * can translate all its texts at once.
     */
    public static void getTextViews(ViewGroup layout, Set<TextView> textViews) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                textViews.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                getTextViews((ViewGroup) child, textViews);
            }
        }
    }

    /**
     * True when Google Play services can be used. Otherwise the user is offered the fix Google Play
     * services has for it, when there is one.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(result)) {
                availability.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * The quality of a plan. The argument is either the user's UHD flag (1) or a resolution in
     * pixels (1440 and above allows UHD, as in the settings' quality list).
     */
    public static String getSubsType(int resolution) {
        return resolution == 1 || resolution >= 1440 ? "UHD" : "HD";
    }

    /**
     * The name of a licence period ("month" or "year"); empty when the period is unknown.
     */
    public static String getSubsPeriodName(Context context, String licencePeriod) {
        if ("month".equals(licencePeriod)) {
            return context.getString(R.string.vcw_subs_monthly);
        } else if ("year".equals(licencePeriod)) {
            return context.getString(R.string.vcw_subs_yearly);
        }
        return "";
    }
}
