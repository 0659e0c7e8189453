/*
 * Holds a contribution draft: text, target, title, images, contact, location, tag, item id and
 * order items, on top of Draft's fields. It is the base of the article drafts, whose name() and
 * type() override its own. Its display name falls back to a fixed label when no name is set.
 * imageResult summarises the first image for listing.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

public class TougaoDraft extends Draft {

	String target;
	String title; // 标题
	String itemId;
	List<ImageDraftImpl> images; // 图片信息
	Contact contact; // 联系方式
	String loc; // 地点

	String tagId;

	List<OrderItemMeta> orders;
	/**
	 * 用于列表显示
	 */
	String name;
	
	public TougaoDraft() {
	}

	/**
	 * Leaves title, images, contact, loc, tagId and name null; subclasses or setters fill them
	 * later.
	 */
	public TougaoDraft(long post_time, String postText, UploadStat uploadStat,
			String target, List<OrderItemMeta> orders) {
		super(post_time, postText, uploadStat);
		this.target = target;
		this.orders = orders;
	}
	
	/**
	 * Same as the constructor above, and also records the item id.
	 */
	public TougaoDraft(long post_time, String postText, UploadStat uploadStat,
			String target, List<OrderItemMeta> orders, String itemId) {
		this(post_time, postText, uploadStat,target, orders);
		this.itemId = itemId;
	}

	public List<OrderItemMeta> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderItemMeta> orders) {
		this.orders = orders;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String name() {
		// A null, empty or whitespace-only name falls back to the fixed label, so setName(" ")
		// still shows the default.
		return StringUtils.isNotBlank(getName()) ? getName() : "投稿";
	}

	@Override
	public DraftType type() {
		return DraftType.tougao;
	}
	
	@Override
	public ImageResult imageResult(){
		// Returns null when there are no images. Otherwise it returns the first image's path and
		// local flag with the total count; two images give a count of 2.
		if(!(images == null || images.isEmpty())){
			return new ImageResult(this.images.get(0).getPath(), this.images.get(0).local, this.images.size());
		}
		
		return null;
	}
}
