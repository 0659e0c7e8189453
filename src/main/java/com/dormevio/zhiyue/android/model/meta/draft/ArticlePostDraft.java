/*
 * Builds a discussion-article draft from server image info. The constructor turns each ImageInfo
 * into an ImageDraftImpl, then stores the title and contribution id on fields inherited from
 * ArticleDraft. It reports DraftType.article_post and its own display name.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ArticlePostDraft extends ArticleDraft {
	String contribId;

	public ArticlePostDraft() {
	}

	public ArticlePostDraft(long post_time, String postText, String clipId,
							String title, String contribId, List<ImageInfo> imageInfos, UploadStat uploadStat) {
		super(post_time, postText, uploadStat, clipId);
		// Starts with an empty list, so a null imageInfos still leaves images non-null after this
		// constructor.
		this.images = new ArrayList<ImageDraftImpl>(0);
		if (imageInfos != null) {
			for (ImageInfo imageInfo : imageInfos) {
				// Only the image id carries over; the other arguments are fixed at 0, false, 120
				// and 120 for every image.
				this.images.add(new ImageDraftImpl(imageInfo.getImageId(), 0,
						false, 120, 120));
			}
		}
		this.title = title;
		this.contribId = contribId;
	}

	@Override
	public DraftType type() {
		return DraftType.article_post;
	}

	@Override
	public String name() {
		return "讨论文章上传";
	}

	@Override
	public String getClipId() {
		return clipId;
	}

	@Override
	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public String getContribId() {
		return contribId;
	}

	public void setContribId(String contribId) {
		this.contribId = contribId;
	}

	/**
	 * The constructor does not set this; the imageInfos it gets are converted into images instead.
	 */
	List<ImageInfo> imageInfos;
}
