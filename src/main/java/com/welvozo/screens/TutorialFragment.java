/*
 * Five-page tutorial: a pager of child fragments each shows one tutorial image, and five circle
 * views mark the current page. The page listener lights one circle per page and, on the last page,
 * swaps the exit label for the cancel button. Both the label and the button log their text and
 * open the map.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.R;

public class TutorialFragment extends BaseScreenFragment {
    ViewPager pager;
    TutorialPagerAdapter adapter;
    View firstCircle, secondCircle, thirdCircle, fourthCircle, fifthCircle;
    TextView exitLabel;
    Button cancelButton;

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    /**
     * The type of each field picks the type findView returns.
     */
    private void bindViews(View view) {
        // Must run before onCreateView sets up the adapter and listeners, since they use these
        // fields.
        pager = findView(view, R.id.view_pager);
        firstCircle = findView(view, R.id.circle_image1);
        secondCircle = findView(view, R.id.circle_image2);
        thirdCircle = findView(view, R.id.circle_image3);
        fourthCircle = findView(view, R.id.circle_image4);
        fifthCircle = findView(view, R.id.circle_image5);
        cancelButton = findView(view, R.id.cancel_tutorial_btn);
        exitLabel = findView(view, R.id.exit_tutorial);
    }

    @Override
    public Screen getScreen() {
        return Screen.Help;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.help_fragment, container, false);

        bindViews(root);

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        adapter = new TutorialPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new TutorialPageListener());

        View.OnClickListener handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting to TextView works for both sources because Button extends TextView, so
                // the logged label is whichever text was tapped.
                WelvozoApplication.getInstance().logEvent("Tutorial", "none", ((TextView) v).getText().toString());
                coordinator.openScreen(Screen.Map);
            }
        };

        cancelButton.setOnClickListener(handler);
        exitLabel.setOnClickListener(handler);

        return root;
    }

    /**
     * Inner (non-static) so it can reach the circle and button fields of the enclosing fragment.
     */
    public class TutorialPageListener extends ViewPager.SimpleOnPageChangeListener {
        private int currentPage;

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            resetBullets();
            // Bullets fill in reverse order after resetBullets has emptied all five: page 0 lights
            // the fifth circle and page 4 the first.
            switch (position) {
                case 0: {
                    fifthCircle.setBackgroundResource(R.drawable.a_bullet_full);
                    break;
                }
                case 1: {
                    fourthCircle.setBackgroundResource(R.drawable.a_bullet_full);
                    break;
                }
                case 2: {
                    thirdCircle.setBackgroundResource(R.drawable.a_bullet_full);
                    break;
                }
                case 3: {
                    secondCircle.setBackgroundResource(R.drawable.a_bullet_full);
                    break;
                }
                // The last page shows the cancel button and hides the exit label; no other case
                // changes these two views.
                case 4: {
                    firstCircle.setBackgroundResource(R.drawable.a_bullet_full);
                    cancelButton.setVisibility(View.VISIBLE);
                    exitLabel.setVisibility(View.GONE);
                    break;
                }
            }
        }

        private void resetBullets() {
            firstCircle.setBackgroundResource(R.drawable.a_bullet_empty);
            secondCircle.setBackgroundResource(R.drawable.a_bullet_empty);
            thirdCircle.setBackgroundResource(R.drawable.a_bullet_empty);
            fourthCircle.setBackgroundResource(R.drawable.a_bullet_empty);
            fifthCircle.setBackgroundResource(R.drawable.a_bullet_empty);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, and it
     * keeps created fragments in the child fragment manager.
     */
    public class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "o";
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new TutorialPageFragment();
            Bundle bundle = new Bundle();

            // Each position passes its image as a resource id under drawableIdObject, the key
            // TutorialPageFragment reads.
            switch (position) {
                case 0:
                    bundle.putInt("drawableIdObject", R.drawable.tut1);
                    break;
                case 1:
                    bundle.putInt("drawableIdObject", R.drawable.tut2);
                    break;
                case 2:
                    bundle.putInt("drawableIdObject", R.drawable.tut3);
                    break;
                case 3:
                    bundle.putInt("drawableIdObject", R.drawable.tut4);
                    break;
                case 4:
                    bundle.putInt("drawableIdObject", R.drawable.tut5);
                    break;
            }

            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Static and public so the framework can re-instantiate it with the no-argument constructor;
     * the arguments bundle survives that recreation.
     */
    public static class TutorialPageFragment extends Fragment {
        int drawableId;
        String text;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.inner_help_fragment, container, false);
            Bundle bundleObject = getArguments();

            ImageView imageView = root.findViewById(R.id.help_image);
            // Requires the bundle set in getItem; without arguments, getArguments returns null and
            // this line throws.
            drawableId = bundleObject.getInt("drawableIdObject");
            text = bundleObject.getString("textObject");

            imageView.setImageResource(drawableId);
            return root;
        }
    }
}
