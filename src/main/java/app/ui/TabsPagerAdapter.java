/*
 * Drives a ViewPager of fragments supplied through addFragment, each with a bundle carrying an
 * optional title and tag. Pages are added to the activity's fragment manager under a name taken
 * from the tag or from a switcher-style default. They are detached when they leave the pager's
 * range and reattached by that name when they return. The adapter also listens for page changes to
 * show two activity views only on the first two pages, and ties the current fragment's menu and
 * visibility hint to animationsEnabled.
 */
package app.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.pellatix.R;

import java.util.ArrayList;

/**
 * Pager of fragment tabs. instantiateItem and destroyItem queue their work on one pending transaction,
 * which finishUpdate commits and then clears.
 */
public class TabsPagerAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener {

    private final AppCompatActivity activity;
    private final ViewPager viewPager;
    private final FragmentManager fragmentManager;
    /**
     * Holds FragmentInfo entries in page order. Each bundle must be non-null, because titles and
     * tags are read from it without a check.
     */
    private final ArrayList fragmentInfos = new ArrayList<>();
    private boolean animationsEnabled = true;

    /** Pending transaction, committed when the update finishes */
    private FragmentTransaction transaction = null;
    /** Fragment currently set as the primary item */
    private Fragment currentFragment = null;

    static final class FragmentInfo {
        private final Bundle bundle;
        private final Fragment fragment;

        FragmentInfo(Fragment fragment, Bundle bundle) {
            this.fragment = fragment;
            this.bundle = bundle;
        }

        static Bundle getBundle(FragmentInfo info) {
            return info.bundle;
        }

        static Fragment getFragment(FragmentInfo info) {
            return info.fragment;
        }
    }

    public TabsPagerAdapter(AppCompatActivity activity, ViewPager viewPager) {
        super();
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        this.viewPager = viewPager;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
        clear();
    }

    public void clear() {
        fragmentInfos.clear();
    }

    public void addFragment(Fragment fragment, Bundle bundle) {
        FragmentInfo info = new FragmentInfo(fragment, bundle);
        fragmentInfos.add(info);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragmentInfos.size();
    }

    @Override
    public String getPageTitle(int position) {
        String title = FragmentInfo.getBundle((FragmentInfo) fragmentInfos.get(position)).getString("Title");
        return title == null ? "" : title;
    }

    /**
     * Example: with no Tag in the bundle, view id 7 and index 2 give "android:switcher:7:2". A
     * non-empty Tag is used as it is, so tags must differ between pages or findFragmentByTag would
     * return another page's fragment.
     */
    private String getFragmentName(int viewId, int index) {
        String tag = this.getFragmentTag(index);
        if (tag != null && !tag.equals(""))
            return tag;
        return "android:switcher:" + viewId + ":" + index;
    }

    private Fragment getFragment(int position) {
        return FragmentInfo.getFragment((FragmentInfo) fragmentInfos.get(position));
    }

    public String getFragmentTag(int position) {
        String tag = FragmentInfo.getBundle((FragmentInfo) fragmentInfos.get(position)).getString("Tag");
        return tag == null ? "" : tag;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = ((Fragment) object);
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                // The new primary page gets the animationsEnabled value, so while it is false even
                // the visible fragment has its menu hidden and its hint off.
                fragment.setMenuVisibility(animationsEnabled);
                fragment.setUserVisibleHint(animationsEnabled);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Pages 0 and 1 show both views and any later page hides them. The activity layout must
        // contain both ids, or findViewById returns null and this throws.
        if (position > 1) {
            this.activity.findViewById(R.id.firstPagesView).setVisibility(View.GONE);
            this.activity.findViewById(R.id.firstPagesExtraView).setVisibility(View.GONE);
        } else {
            this.activity.findViewById(R.id.firstPagesView).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.firstPagesExtraView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * The transaction is created on first need and reused until finishUpdate ends the round.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String name = getFragmentName(container.getId(), position);
        // A fragment found by name was detached earlier by destroyItem, so it is reattached.
        // Otherwise the stored fragment is added under that name, so the lookup finds it next
        // time.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getFragment(position);
            transaction.add(container.getId(), fragment, getFragmentName(container.getId(), position));
        }
        // Pages other than the primary one start with their menu and hint off; setPrimaryItem
        // turns them on later.
        if(fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This match works only after the queued transaction has run, since the fragment has no
        // view before that; finishUpdate makes sure of it by executing pending transactions.
        return (((Fragment)object).getView() == view);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching instead of removing destroys the fragment's view but keeps the fragment in the
        // manager under its name, so instantiateItem can reattach it.
        transaction.detach((Fragment)object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Finish transaction and commit the new view
        if(transaction != null) {
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost of losing the change if the activity is restored. executePendingTransactions
            // then creates the fragment views right away.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so restoreState has nothing to read and ignores its argument.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The Boolean is unboxed, so null throws NullPointerException. Only the fragment on the
     * current page is updated here; others receive the flag through setPrimaryItem later.
     */
    public void setAnimationsEnabled(Boolean animationsEnabled) {
        this.animationsEnabled = animationsEnabled;
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentName(viewPager.getId(), viewPager.getCurrentItem()));
        if (fragment != null) {
            fragment.setMenuVisibility(this.animationsEnabled);
            fragment.setUserVisibleHint(this.animationsEnabled);
        }
    }
}
