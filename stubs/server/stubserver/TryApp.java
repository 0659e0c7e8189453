package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

import com.dormevio.zhiyue.android.view.activity.main.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Not a test: starts the app in its host, Robolectric, against the stand-in server with the
 * sample data, and prints what the first screen shows. Run: mvn -B test -Dtest=TryApp
 */
@RunWith(RobolectricTestRunner.class)
public class TryApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0, new File("stubs/server/sample-data.json"));
		System.setProperty("zhiyue.server", server.url());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("title: " + activity.getTitle());
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu: " + menu.getItem(i).getTitle());
		}
		ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.main_frame)).getChildAt(0);
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.text_title);
			TextView user = (TextView) row.findViewById(R.id.text_user_name);
			System.out.println("row: " + (title == null ? "----" : title.getText())
					+ (user == null ? "" : " | " + user.getText()));
		}
		server.stop();
	}
}
