/*
 * Supplies the tutorial pager with one TutorialFragment per TutorialPage constant, so the page
 * count and order follow the enum's declaration order. Each fragment is created with arguments
 * carrying its page's string and drawable resource ids.
 */
package ru.pelraro.fragments.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.my.mail.R;

import ru.pelraro.fragments.tutorial.TutorialFragment;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Three constants give three pages, and adding a constant adds a page.
        return TutorialPage.values().length;
    }

    @Override
    public Fragment getItem(int i) {
        TutorialFragment tutorialFragment = new TutorialFragment();
        // Position i maps to the i-th constant. For example, 0 is SECURITY and 2 is MOBILE_ONLY.
        TutorialPage page = TutorialPage.values()[i];
        Bundle args = new Bundle();
        // The fragment receives resource ids rather than resolved text or images, under these two
        // keys. Any code that reads the arguments has to use the same keys.
        args.putInt("param_string", page.mStringResId);
        args.putInt("param_drawable", page.mDrawableResId);
        tutorialFragment.setArguments(args);
        return tutorialFragment;
    }

    private enum TutorialPage {
        SECURITY(R.string.tutorial_security, R.drawable.tutorial_security),
        BIG_SIZE(R.string.tutorial_big_size, R.drawable.tutorial_big_size),
        MOBILE_ONLY(R.string.tutorial_mobile_only, R.drawable.tutorial_mobile_only);

        private final int mStringResId;
        private final int mDrawableResId;

        TutorialPage(int stringResId, int drawableResId) {
            mStringResId = stringResId;
            mDrawableResId = drawableResId;
        }
    }
}
