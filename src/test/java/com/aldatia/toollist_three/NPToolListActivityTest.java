package com.aldatia.toollist_three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.Looper;
import android.view.ViewGroup;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.aldatia.toollist_three.fragment.NPBoardFragment;
import com.aldatia.toollist_three.fragment.NPSuggestFragmentV2;
import com.aldatia.toollist_three.main.NPToolListActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NPToolListActivityTest {

    private static NPBookMarkData bookmark(String type, String title, String memo) {
        NPBookMarkData npBookMarkData = new NPBookMarkData();
        npBookMarkData.setBookmarkType(type);
        npBookMarkData.setBookmarkTitle(title);
        npBookMarkData.setBookmarkMemo(memo);
        return npBookMarkData;
    }

    /** The tool list's layout: the tab column, then the page area. */
    private static ViewGroup part(NPToolListActivity activity, int index) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private static Fragment page(NPToolListActivity activity) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(part(activity, 1).getId());
    }

    @Test
    public void eachBookmarkTabShowsThePageOfItsType() {
        AuthHttpClient.AppID = "";
        NPPlayGameSDK.npBookMarkDataList = new ArrayList<NPBookMarkData>();
        NPPlayGameSDK.npBookMarkDataList.add(bookmark("Banner", "News", "0"));
        NPPlayGameSDK.npBookMarkDataList.add(bookmark("9sGroup", "Board", ""));
        NPPlayGameSDK.npBookMarkDataList.add(bookmark("9sCs", "Service", "2"));
        NPToolListActivity activity = Robolectric.buildActivity(NPToolListActivity.class).setup().get();

        Fragment banner = page(activity);
        assertTrue(banner instanceof NPBannerFragment);
        assertTrue(banner.getArguments().getInt("bannerWidth") > 0);

        // the close button, then one tab per bookmark
        ViewGroup tabs = part(activity, 0);
        tabs.getChildAt(2).performClick();
        Fragment board = page(activity);
        assertTrue(board instanceof NPBoardFragment);
        assertEquals("Board", board.getArguments().getString("9sGroup"));

        tabs.getChildAt(3).performClick();
        assertTrue(page(activity) instanceof NPSuggestFragmentV2);
    }
}
