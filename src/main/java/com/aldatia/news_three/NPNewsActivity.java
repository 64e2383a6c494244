/*
 * Full-screen activity that records today as the day the news was shown and hosts the tool list's
 * board fragment in a container built in code. The date is saved on every create, including
 * recreation after rotation. The fragment is added only on the first create, since the fragment
 * manager restores it afterwards.
 */
package com.aldatia.news_three;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.fragment.NPBoardFragment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The news (announcement board) shown at most once a day: it shows the tool list's board page
 * over the whole screen and records today's date.
 */
public class NPNewsActivity extends Activity {
    /**
     * Id given to the code-built FrameLayout so the fragment transaction can find it without a
     * layout file.
     */
    private static final int CONTAINER_ID = 0x4e504e;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);

        // The day is formatted in the default time zone as a zero-padded year-month-day string.
        LocalData.saveNewsDate(this, DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getDefault()).getTime()).toString());

        // Non-null state means the fragment manager restores the earlier board; adding again would
        // stack a second one.
        if (savedInstanceState == null) {
            // The banner gets the whole display in pixels, so the board fills the screen.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Bundle arguments = new Bundle();
            arguments.putInt("bannerWidth", metrics.widthPixels);
            arguments.putInt("bannerHeight", metrics.heightPixels);
            // Passed as 1 for portrait and 2 for any other orientation, square or undefined
            // included.
            arguments.putInt("npToolListOrientation", getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2);
            arguments.putString("9sGroup", NPUtil.getStringFromXml(this, "np_news_title"));
            NPBoardFragment boardFragment = new NPBoardFragment();
            boardFragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(CONTAINER_ID, boardFragment).commit();
        }
    }
}
