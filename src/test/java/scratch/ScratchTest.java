package scratch;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.obvifen.x3dgame.GameStartTest;
import com.obvifen.x3dgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    static void idle(int n) throws Exception {
        for (int i = 0; i < n; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
    }
    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + v.getId() + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void explore() throws Exception {
        LocalData.savePrivacyStatus(RuntimeEnvironment.getApplication(), 1);
        MainActivity game = GameStartTest.start().get();
        idle(60);
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) dump(v, "");
        View menu = wm.getViews().get(wm.getViews().size()-1).findViewById(106);
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(2);
        for (View v : wm.getViews()) dump(v, "");
        menu = wm.getViews().get(wm.getViews().size()-1).findViewById(106);
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent next = Shadows.shadowOf(game).getNextStartedActivity();
        System.out.println("next=" + next);
        NPToolListActivity tl = Robolectric.buildActivity(NPToolListActivity.class, next).setup().get();
        idle(40);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) tl.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i : new int[]{2, 3, 4, 5}) {
            tabs.getChildAt(i).performClick();
            idle(40);
            System.out.println("=========== tab " + i);
            dump(((ViewGroup) ((ViewGroup) tl.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1), "");
        }
    }
}
