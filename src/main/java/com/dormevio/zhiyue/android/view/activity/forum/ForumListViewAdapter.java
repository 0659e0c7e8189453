/*
 * Feeds a list view with forum posts from a card link, placing the leading run of pinned posts at
 * the top between two grey separator rows. setData and notifyDataSetChanged count that pinned run,
 * and getCount, getItemViewType and getCardMetaAtomByPosition all derive the row layout from the
 * count. getView reuses a recycled row only when its tagged holder matches the position's type;
 * otherwise it inflates a new row. It then passes the position's atom to the holder. Normal rows
 * show the title, up to three thumbnails sized from the screen width, the author or an admin
 * fallback, the date and the comment count.
 */
package com.dormevio.zhiyue.android.view.activity.forum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;

import java.util.ArrayList;
import java.util.List;

public class ForumListViewAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_GREY_SPACE = 1;
	private static final int TYPE_PIN = 2;

	final MainFrameContext context;
	private CardLinkWrapper cardData;
	/**
	 * Length of the unbroken run of pinned atoms at the start of the list; counting stops at the
	 * first atom that is not pinned, so a pinned post further down is treated as normal.
	 */
	private int pinItemCount = 0;
	IMainFrameEvent frameEvent;
	View.OnClickListener imageOnClickListener;
	int imageSize;

	public ForumListViewAdapter(MainFrameContext context,
			IMainFrameEvent frameEvent) {
		super();
		this.context = context;
		this.cardData = new CardLinkWrapper(null);
		this.frameEvent = frameEvent;

		this.imageOnClickListener = null;

		// Square thumbnail edge: screen width minus 20dp, divided by 3.8. For example, 1080px at
		// density 3 gives (1080 - 60) / 3.8 = 268px.
		imageSize = (int) ((context.getDisplayMetrics().widthPixels - 20
				* context.getDisplayMetrics().density) / 3.8);
	}

	public CardLink getCardData() {
		return cardData.getCardLink();
	}

	@Override
	public int getItemViewType(int position) {
		// With two pinned atoms, position 0 is grey, 1-2 are pin rows, 3 is grey, and positions
		// from 4 on fall through to the TYPE_ITEM default.
		int result = TYPE_ITEM;
		if (pinItemCount == 0) {
			result = TYPE_ITEM;
		} else if (position > 0 && position <= pinItemCount) {
			result = TYPE_PIN;
		} else if (position <= pinItemCount + 1) {
			result = TYPE_GREY_SPACE;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		// When there are no pins only TYPE_ITEM is ever returned, so one type is enough; with
		// pins, all three constants are in use.
		return (pinItemCount > 0 ? 3 : 1);
	}

	@Override
	public int getCount() {

		// The two extra rows are the separators placed before and after the pinned block.
		return (pinItemCount > 0 ? cardData.getListAtomCount() + 2 : cardData
				.getListAtomCount());

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// The pinned run is recounted here because the wrapped card link can change without
		// setData being called; it must be current before the list asks for counts and types
		// again.
		pinItemCount = 0;

		int pinTempItemCout = cardData.getListAtomCount();
		for (int i = 0; i < pinTempItemCout; i++) {
			CardMetaAtom atom = cardData.getListAtom(i);
			if (atom != null && atom.getArticle() != null && atom.isPin()) {
				pinItemCount++;
			} else {
				break;
			}
		}
		super.notifyDataSetChanged();
	}

	public void clear() {
		// Clearing resets the wrapper and the pin count, then refreshes the list.
		setData(null);
		notifyDataSetChanged();
	}

	public ForumListViewAdapter setData(CardLink cardData) {
		this.cardData.setCardLink(cardData);

		// 统计有几行置顶
		this.pinItemCount = 0;

		int pinTempItemCout = this.cardData.getListAtomCount();
		for (int i = 0; i < pinTempItemCout; i++) {
			CardMetaAtom atom = this.cardData.getListAtom(i);
			if (atom != null && atom.getArticle() != null && atom.isPin()) {
				this.pinItemCount++;
			} else {
				break;
			}
		}

		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getItemViewType(position);
		// A recycled row can come from another type once the pin count changes, so its holder
		// class is checked before reuse rather than trusting convertView.
		if (view == null || view.getTag() == null
				|| !checkViewHolderMatch(view.getTag(), type)) {
			view = createView(type);
		}
		CardMetaAtom atom = getCardMetaAtomByPosition(position);
		ForumViewHolder viewHolder = (ForumViewHolder) view.getTag();
		// Grey rows receive a null atom, which their holder ignores; pin and normal holders
		// dereference the atom, so their positions must map to a real entry.
		viewHolder.setData(atom);

		return view;
	}

	public CardMetaAtom getCardMetaAtomByPosition(int position) {
		CardMetaAtom atom = null;
		if (pinItemCount == 0) {
			// 无置顶, 直接返回
			atom = cardData.getCardLink().getAtom(position);
		} else {
			// Pinned rows shift by one for the top separator, and later rows shift by two. With
			// two pins, position 1 maps to atom 0, position 2 to atom 1, and position 4 to atom 2.
			if (position == 0 || position == pinItemCount + 1) {
				// 分割线的位置返回null
			} else if (position <= pinItemCount) {
				// 置顶的数据
				atom = cardData.getCardLink().getAtom(position - 1);

			} else {
				// 正常的数据
				atom = cardData.getCardLink().getAtom(position - 2);
			}
		}
		return atom;
	}

	private View createView(int type) {
		View view;
		Object viewHolder;
		if (type == TYPE_ITEM) {
			view = context.getInflater().inflate(R.layout.forum_item_normal,
					null);
			viewHolder = new NormalViewHolder(view);
		} else if (type == TYPE_PIN) {
			view = context.getInflater()
					.inflate(R.layout.forum_item_pin, null);
			viewHolder = new PinViewHolder(view);
		} else {
			view = context.getInflater().inflate(
					R.layout.forum_item_grey_space, null);
			viewHolder = new GreySpaceViewHolder(view);
		}

		view.setTag(viewHolder);
		return view;
	}

	/**
	 * The instanceof checks mirror the branches in createView, so each type is paired only with
	 * the holder that createView builds for it.
	 */
	private boolean checkViewHolderMatch(Object holder, int type) {

		boolean match = false;

		if (type == TYPE_ITEM && holder instanceof NormalViewHolder) {
			match = true;
		} else if (type == TYPE_PIN && holder instanceof PinViewHolder) {
			match = true;
		} else if (type == TYPE_GREY_SPACE
				&& holder instanceof GreySpaceViewHolder) {
			match = true;
		}

		return match;
	}

	static final String TAG = "ForumListViewAdapter";

	private interface ForumViewHolder {
		void setData(CardMetaAtom atom);
	}

	// 置顶item的样式
	class PinViewHolder implements ForumViewHolder {
		View view;

		TextView text_title;

		public PinViewHolder(View view) {
			super();
			this.view = view;
			this.text_title = (TextView) view.findViewById(R.id.text_title);
		}

		@Override
		public void setData(CardMetaAtom atom) {
			// Pin rows show only the article title.
			this.text_title.setText(atom.getArticleTitle());

		}

	}

	// 普通灰色item样式
	private class GreySpaceViewHolder implements ForumViewHolder {

		public GreySpaceViewHolder(View view) {
			super();
		}

		@Override
		public void setData(CardMetaAtom atom) {
		}

	}

	// 普通item的样式
	private class NormalViewHolder implements ForumViewHolder {

		View view;
		TextView text_title;

		LinearLayout lay_images;
		FrameLayout frame_image_1;
		FrameLayout frame_image_2;
		FrameLayout frame_image_3;
		ImageView image_1;
		ImageView image_2;
		ImageView image_3;
		TextView text_images_count;

		FrameLayout lay_user_avatar;
		ImageView image_user_avatar;
		TextView text_user_name;
		TextView text_date;
		TextView text_comments_count;

		public NormalViewHolder(View view) {
			super();
			this.view = view;

			this.text_title = (TextView) view.findViewById(R.id.text_title);

			this.lay_images = (LinearLayout) view.findViewById(R.id.lay_images);
			this.frame_image_1 = (FrameLayout) view
					.findViewById(R.id.frame_image_1);
			this.frame_image_2 = (FrameLayout) view
					.findViewById(R.id.frame_image_2);
			this.frame_image_3 = (FrameLayout) view
					.findViewById(R.id.frame_image_3);

			this.image_1 = (ImageView) view.findViewById(R.id.image_1);
			this.image_2 = (ImageView) view.findViewById(R.id.image_2);
			this.image_3 = (ImageView) view.findViewById(R.id.image_3);
			this.image_1.setDrawingCacheEnabled(false);
			this.image_2.setDrawingCacheEnabled(false);
			this.image_3.setDrawingCacheEnabled(false);
			this.text_images_count = (TextView) view
					.findViewById(R.id.text_images_count);

			this.lay_user_avatar = (FrameLayout) view
					.findViewById(R.id.lay_user_avatar);
			this.image_user_avatar = (ImageView) view
					.findViewById(R.id.image_user_avatar);
			this.text_user_name = (TextView) view
					.findViewById(R.id.text_user_name);
			this.text_date = (TextView) view.findViewById(R.id.text_date);
			this.text_comments_count = (TextView) view
					.findViewById(R.id.text_comments_count);
		}

		@Override
		public void setData(CardMetaAtom atom) {
			// A recycled row may still show the previous post's thumbnails and avatar, so they are
			// cleared before new data is bound.
			resetView();

			this.text_title.setText(atom.getArticleTitle());

			Article article = atom.getArticle();
			List<ImageInfo> imageInfos = article.getContent().getImageInfos();
			if (imageInfos != null && imageInfos.size() > 0) {
				lay_images.setVisibility(View.VISIBLE);

				// Full-screen-width URLs are built for every image, not only the three that get
				// thumbnails.
				List<String> list = new ArrayList<String>(imageInfos.size());

				ZhiyueApplication app = context.getApplication();
				for (ImageInfo imageInfo : imageInfos) {
					list.add(ZhiyueUrl.genImageUrl0(imageInfo.getImageId(),
							app.getSystemManager().getDisplayMetrics().widthPixels, 0));
				}
				
				// The first thumbnail is always bound when any image exists. Frames two and three
				// are hidden with GONE when the post has fewer images.
				setImage(this.image_1, this.frame_image_1,
						imageInfos.get(0), list, 0, article);
				if (imageInfos.size() > 1) {
					setImage(this.image_2, this.frame_image_2,
							imageInfos.get(1), list, 1, article);
				} else {
					this.frame_image_2.setVisibility(View.GONE);
				}
				if (imageInfos.size() > 2) {
					setImage(this.image_3, this.frame_image_3,
							imageInfos.get(2), list, 2, article);
				} else {
					this.frame_image_3.setVisibility(View.GONE);
				}
				
				// The count shows the total number of images; for example, five images show three
				// thumbnails and a count of five.
				this.text_images_count.setText(String.format(context.getApplication().getString(R.string.forum_images_count), imageInfos.size()));
			} else {
				lay_images.setVisibility(View.GONE);
			}

			// Visibility is set in both branches because a recycled row keeps whatever state its
			// last post left.
			if (article.getCreator() != null) {
				this.lay_user_avatar.setVisibility(View.VISIBLE);
				this.text_user_name.setVisibility(View.VISIBLE);
				this.image_user_avatar.setVisibility(View.VISIBLE);

				this.text_user_name.setText(article.getCreator().getName());
				context.getImageFetcher().loadCroppedImage(
						article.getCreator().getAvatar(), 0, 0,
						this.image_user_avatar);
			} else {// 如果无创建人，则显示广场官方名称
				this.text_user_name.setVisibility(View.VISIBLE);
				this.image_user_avatar.setVisibility(View.VISIBLE);
				this.lay_user_avatar.setVisibility(View.VISIBLE);
				this.text_user_name.setText(R.string.admin_name);
				// Without a creator, the row shows the admin name string and the cropped app icon
				// instead of a user avatar.
				context.getImageFetcher().loadCroppedAppIcon(context.context,
						this.image_user_avatar);
			}

			this.text_date.setText(DateUtils.friendDate(article.getUpdateTime()));
			this.text_comments_count.setText(Integer.toString(article.getStat()
					.getCommentCount()));
		}

		private void resetView() {
			// The default avatar is shown until the fetcher delivers the real one.
			this.image_user_avatar.setImageResource(R.drawable.default_avatar);

			ImageWorker.recycleImageViewChilds(image_1);
			ImageWorker.recycleImageViewChilds(image_2);
			ImageWorker.recycleImageViewChilds(image_3);
			this.image_1.setImageResource(0);
			this.image_2.setImageResource(0);
			this.image_3.setImageResource(0);
		}

		private void setImage(ImageView img, FrameLayout frame,
				ImageInfo imageInfo, List<String> imageUrls, int i,
				Article article) {
			img.destroyDrawingCache();
			// Every thumbnail is forced to an imageSize square before it is measured.
			img.getLayoutParams().width = imageSize;
			img.getLayoutParams().height = imageSize;

			// A missing or blank image id makes the frame INVISIBLE rather than GONE, so it still
			// takes up its slot in the row.
			if (imageInfo == null || !StringUtils.isNotBlank(imageInfo.getImageId())) {
				frame.setVisibility(View.INVISIBLE);
			} else {
				frame.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams ilp = img.getLayoutParams();
				ViewGroup.LayoutParams flp = frame.getLayoutParams();
				ImageUtils.ImageDrawInfo imgInfo;
				// Draw sizes are derived from the frame and image layout params, the source
				// image's width and height, and the square target. The image is then loaded at the
				// computed width and height.
				imgInfo = ImageUtils.fixRectOptimizeDrawInfoForStart(flp, 0, 0, ilp, imageInfo.getWidth(),
						imageInfo.getHeight() , imageSize, imageSize);
				context.getImageFetcher().loadImage(
						imageInfo.getImageId(), imgInfo.imageWidth,
						imgInfo.imageHeight, img);
			}

		}

	}

	/**
	 * Stores a click listener on the adapter.
	 */
	public void setImageOnClickListener(View.OnClickListener imageOnClickListener) {
		this.imageOnClickListener = imageOnClickListener;
	}
}
