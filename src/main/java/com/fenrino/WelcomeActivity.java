/*
 * Tutorial screen that pages through five full-screen images with a circle indicator. The footer
 * reads "skip" until the last page is reached, then shows the start-using text. Tapping the footer
 * either just closes the tutorial, when it was opened with "from_footer", or opens the main menu
 * and closes it.
 */
package com.fenrino;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenrino.constant.BaseFragmentActivity;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class WelcomeActivity extends BaseFragmentActivity implements View.OnClickListener {

    TextView footer_text;

    ViewPager pager;

    CirclePageIndicator indicator;

    ArrayList<Integer> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        setHeading(getString(R.string.tutorial));
        // Both branches set the same heading. "from_footer" only changes what the footer click
        // does.
        if (getIntent().hasExtra("from_footer")) {
            setFooterHeading(getString(R.string.skip));
        } else {
            setFooterHeading(getString(R.string.skip));

        }

        if (getIntent().hasExtra("Preference")) {
            hidebackclick();
        }
        backclick("");

        footer_text = (TextView) findViewById(R.id.footer_text);
        footer_text.setOnClickListener(this);


        // The order here is the page order. The list size gives the page count, and index 4 is the
        // last page.
        images = new ArrayList<Integer>();
        images.add(R.drawable.wel_first);
        images.add(R.drawable.wel_second);
        images.add(R.drawable.wel_third);
        images.add(R.drawable.wel_fourth);
        images.add(R.drawable.wel_fifth);


        pager = (ViewPager) findViewById(R.id.pager);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        pager.setAdapter(new WelcomeScreensAdapter(getSupportFragmentManager(), images));
        // With five pages, a limit of 5 keeps every page alive instead of recreating it on swipe.
        pager.setOffscreenPageLimit(5);
        indicator.setViewPager(pager);
        Utils.SOP("imagessss" + images);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires on every scroll frame with the index of the leftmost
                // visible page. The heading switches while page 4 is showing. For example, it
                // stays on "skip" while dragging from 3 toward 4 and changes once 4 is the
                // leftmost page.
                if (position == 4) {
                    setFooterHeading(getString(R.string.start_using_gitr));
                } else {
                    setFooterHeading(getString(R.string.skip));
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_text:
                // Opened with "from_footer", the tutorial just closes. Otherwise the main menu is
                // started before this activity finishes.
                if (getIntent().hasExtra("from_footer")) {
                    Utils.finishactivity(this);

                } else {

                    startActivity(new Intent(this, MainMenuFragmentAcitivity.class));
                    Utils.finishactivity(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The empty override keeps the system back press from closing the tutorial.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Supplies one WelcomeFragment per drawable id in imageList.
     */
    private class WelcomeScreensAdapter extends FragmentStatePagerAdapter {

        ArrayList<Integer> imageList;

        public WelcomeScreensAdapter(FragmentManager fm, ArrayList<Integer> imagesList) {
            // The adapter is bound to the enclosing activity's support fragment manager.
            super(getSupportFragmentManager());
            this.imageList = imagesList;
            Utils.SOP("imagew" + imagesList.toString());
        }

        @Override
        public Fragment getItem(int position) {
            Utils.SOP("position" + position);
            WelcomeFragment fr = new WelcomeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("image", imageList.get(position));
            fr.setArguments(bundle);
            return fr;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }
    }
}
