/*
 * Helpers for a screen-type check and for swapping a fragment into one of three containers, chosen
 * by a numeric action id, with optional custom animations and an optional back-stack entry.
 */
package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.pellatix.R;

public abstract class FragmentTransactions {
    /**
     * True only when the screenType string resource is exactly "Tablet".
     */
    public static boolean isTablet(Context context) {
        return context.getString(R.string.screenType)
                .equals("Tablet");
    }

    public static void replaceFragment(FragmentManager manager, int actionId, Fragment detailFragment, String tag, Boolean addToBackStack) {
        FragmentTransactions.replaceFragmentWithTransition(manager, actionId, detailFragment, tag, addToBackStack, 0, 0);
    }

    /**
     * addToBackStack is unboxed, so passing null throws NullPointerException. The final commit
     * throws if the activity has already saved its state.
     */
    public static void replaceFragmentWithTransition(FragmentManager manager, int actionId, Fragment detailFragment, String tag, Boolean addToBackStack, int animationIn, int animationOut) {
        FragmentTransaction transaction = manager.beginTransaction();
        int containerId;

        // Each action id has its own container; unknown ids do nothing
        if (actionId == 10) {
            containerId = R.id.mainContainer;
        } else if (actionId == 20) {
            containerId = R.id.detailContainer;
        } else if (actionId == 40) {
            containerId = R.id.sideContainer;
        } else {
            return;
        }
        // Passing 0 for both keeps the default transitions, which is what replaceFragment does.
        // Otherwise the same pair of animations serves entering, leaving and their back-stack
        // reversals.
        if (animationIn != 0 || animationOut != 0) {
            transaction.setCustomAnimations(animationIn, animationOut, animationIn, animationOut);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(containerId, detailFragment, tag);

        transaction.commit();
    }
}
