// The app's start here: runs LoginActivity (the launcher) in Robolectric against the school server
// replacement and prints the views and texts that the screen shows.
package schoolserver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        SchoolServer school = SchoolServer.start(0);
        try {
            Utilities.mpathshalapath = "http://127.0.0.1:" + school.port();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(school.port()));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            System.out.println("LoginActivity, server at " + Utilities.mpathshalapath);
            print(login.getWindow().getDecorView(), "");
        } finally {
            school.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = "";
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            text = " \"" + tv.getText() + "\"" + (tv.getHint() != null ? " hint \"" + tv.getHint() + "\"" : "");
        } else if (view instanceof Spinner && ((Spinner) view).getAdapter() != null) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                items.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
            }
            text = " [" + items + "]";
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
