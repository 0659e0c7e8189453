/*
 * Represents a post draft with targets, text, an id and a list of image drafts. The image list
 * drives two helpers. imageResult summarises the first image and the count for display, and the
 * static isEmpty decides whether a draft holds anything.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PostDraft extends Draft {

	String targets;
	/**
	 * Starts as an empty list, but setImages or the public constructor may set it to null;
	 * addImages and imageResult both handle that.
	 */
	private List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>(0);
	String id;

	public PostDraft() {
	}

	private PostDraft(long post_time, String targets, String postText,
			UploadStat uploadStat, String id) {
		super(post_time, postText, uploadStat);
		this.targets = targets;
		this.id = id;
	}

	public PostDraft(long post_time, String targets, String postText,
			List<ImageDraftImpl> images, UploadStat uploadStat, String id) {
		this(post_time, targets, postText, uploadStat, id);
		this.images = images;
	}

	public String getTargets() {
		return targets;
	}

	public DraftType type() {
		return DraftType.post;
	}

	@Override
	public String name() {
		return "发帖";
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	public void addImages(ImageDraftImpl images) {
		if (this.images == null) {
			// Creates the list on demand when a setter or constructor left it null.
			this.images=new LinkedList<ImageDraftImpl>();
		}
		
		this.images.add(images);
	}
	
	public ImageResult imageResult(){
		if(!(images == null || images.isEmpty())){
			// Uses the first image's path and local flag with the total count; for example, three
			// images give the first image's path and a count of 3.
			return new ImageResult(this.images.get(0).getPath(), this.images.get(0).local, this.images.size());
		}
		
		return null;
	}
	
	/**
	 * A null draft counts as empty, and so does one with blank or whitespace-only text and a null
	 * or empty image list.
	 */
	public static boolean isEmpty(PostDraft pd) {
		if (pd == null) return true;
		
		if (StringUtils.isNotBlank(pd.getPostText())) return false;
		if (pd.getImages() != null && pd.getImages().size() != 0) return false;
		
		return true;
	}
}
