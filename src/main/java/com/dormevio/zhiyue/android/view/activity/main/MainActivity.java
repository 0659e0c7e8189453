package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;

import java.util.List;

/**
 * The launcher: makes sure the clips and the user are loaded, then shows a clip's feed, the first
 * clip's unless the intent names one.
 */
public class MainActivity extends FrameActivity {

	static final String CLIP_ID = "clipId";

	public static Intent buildIntent(Context context, String clipId) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(CLIP_ID, clipId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadingEssentialDialog.checkAndLoad(this, new LoadingEssentialDialog.Callback() {

			@Override
			public void onLoadingFinished(boolean success) {
				if (success) {
					initSlidingMenu();
					showClip(getIntent().getStringExtra(CLIP_ID));
				} else {
					notice(R.string.load_essential_fail);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showClip(intent.getStringExtra(CLIP_ID));
	}

	private void showClip(String clipId) {
		List<ClipMeta> clips = ((ZhiyueApplication) getApplication()).getZhiyueModel().getAppClips();
		if (clips == null || clips.isEmpty()) {
			return;
		}
		ClipMeta clip = clips.get(0);
		for (ClipMeta each : clips) {
			if (each.getId().equals(clipId)) {
				clip = each;
			}
		}
		setTitle(clip.getName());
	}
}
