package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.main.MainActivity;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;

import java.util.List;

/**
 * Base of every screen: the title in the action bar, and a menu that lists the app clips, where
 * picking one opens the main screen on that clip.
 */
public class FrameActivity extends Activity {

	private boolean slidingMenu;

	/**
	 * Marks a screen whose header has one button.
	 */
	public interface FrameHeader1btn {
	}

	protected void setHeaderTitle(int resId) {
		setTitle(resId);
	}

	protected void initSlidingMenu() {
		initSlidingMenu(true);
	}

	/**
	 * With false the screen has no clip menu. The clips are loaded in the background when they
	 * are missing.
	 */
	protected void initSlidingMenu(boolean enable) {
		slidingMenu = enable;
		List<ClipMeta> clips = getAppClips();
		if (enable && (clips == null || clips.isEmpty())) {
			// Only the clip menu needs the clips, so a screen without that menu does not start the
			// load.
			LoadingEssentialDialog.asyncCheckAndLoad(this);
		}
	}

	public Activity getActivity() {
		return this;
	}

	public void notice(int resId) {
		Notice.notice(this, getString(resId));
	}

	public void notice(String msg) {
		Notice.notice(this, msg);
	}

	private List<ClipMeta> getAppClips() {
		return ((ZhiyueApplication) getApplication()).getZhiyueModel().getAppClips();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means a screen without the clip menu shows no menu at all.
		return slidingMenu;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it opens, so clips loaded after the screen started still
		// appear.
		menu.clear();
		List<ClipMeta> clips = getAppClips();
		if (slidingMenu && clips != null) {
			for (int i = 0; i < clips.size(); i++) {
				// The item id and order are the clip's index, which onOptionsItemSelected relies
				// on to find the clip.
				menu.add(Menu.NONE, i, i, clips.get(i).getName());
			}
		}
		return slidingMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		List<ClipMeta> clips = getAppClips();
		// The index check covers a clip list that shrank after the menu was built. Any other id
		// goes to the default handling.
		if (slidingMenu && clips != null && item.getItemId() < clips.size()) {
			startActivity(MainActivity.buildIntent(this, clips.get(item.getItemId()).getId()));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
