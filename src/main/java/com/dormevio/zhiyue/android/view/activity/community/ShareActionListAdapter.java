package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

import java.util.List;

/**
 * The share dialog's targets, a row each with its icon and name; a tap shares there and closes
 * the dialog.
 */
public class ShareActionListAdapter extends BaseAdapter {

	final List<ShareAction.ShareActionItem> items;
	final LayoutInflater inflater;
	final Dialog dialog;

	public ShareActionListAdapter(List<ShareAction.ShareActionItem> items, LayoutInflater inflater,
			Dialog dialog) {
		this.items = items;
		this.inflater = inflater;
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.share_action_item,
				parent, false);
		final ShareAction.ShareActionItem item = items.get(position);
		((ImageView) view.findViewById(R.id.share_action_icon)).setImageResource(item.getActionIcon());
		((TextView) view.findViewById(R.id.share_action_desc)).setText(item.getActionDesc());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.getActionFunc().onClick();
				dialog.dismiss();
			}
		});
		return view;
	}
}
