/*
 * Holds the query and navigation state for one main feed screen: which clip or feed kind to show,
 * how cards are displayed, tag filters, user id, flags, and pending notice or draft data. Its
 * fields are public and also have setters, so callers may change it either way, and readers such
 * as the card frame event pick up the current values each time they build a request. clone
 * produces a new holder with the same values, reset points an existing holder at a new feed, and
 * clearJumpData drops only the pending notice and draft data.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public class MainMeta {

    public String userId;//我的用户
    public String tag;

    public List<ClipMeta.Tag> tags;
    public boolean privated;//我的
    public boolean main;

    public String noticeJson;
    public String noticeType;

    public boolean isRemote;//记录是不是远程请求

    public boolean lbs;
    public boolean hideOpenMenu;

    public int sub;
    public MainMeta() {
    }

    /**
     * Builds a copy carrying every field; the tags list itself is shared, not copied, so changing
     * its contents affects both objects.
     */
    public MainMeta clone() {
        MainMeta n = new MainMeta(clipId, title, dataType, showType, main, privated, tags);
        n.setTag(tag);
        n.setDraft(draft);
        n.setNoticeJson(noticeJson);
        n.setNoticeType(noticeType);
        n.setUserId(userId);
        n.setRemote(isRemote);
        n.setHideOpenMenu(hideOpenMenu);
        n.setSub(sub);
        n.setLbs(lbs);
        return n;
    }

    /**
     * Sets the core feed fields; sub starts at 0, userId, tag, notice and draft at null, and
     * isRemote, hideOpenMenu and lbs at false.
     */
    public MainMeta(String clipId, String title, IReLoadableMainActivity.DataType dataType, CardLink.ShowType showType,
                     boolean main, boolean privated,
                     List<ClipMeta.Tag> tags) {
        super();
        this.clipId = clipId;
        this.title = title;
        this.dataType = dataType;
        this.showType = showType;
        this.main = main;
        this.privated = privated;
        this.tags = tags;
        hideOpenMenu = false;
        lbs = false;
    }

    //重置meta
    public MainMeta reset(String clipId, String title, IReLoadableMainActivity.DataType dataType, CardLink.ShowType showType,
                          boolean privated, List<ClipMeta.Tag> tags, int sub, boolean lbs) {
        // Points this holder at a new feed and returns it for chaining; main, userId, isRemote and
        // draft keep their old values, while tag, both notice fields and hideOpenMenu are cleared.
        this.clipId = clipId;
        this.title = title;
        this.dataType = dataType;
        this.showType = showType;
        this.privated = privated;
        this.tags = tags;

        this.tag = null;
        this.noticeJson = null;
        this.noticeType = null;
        this.hideOpenMenu = false;
        this.sub = sub;
        this.lbs = lbs;
        return this;
    }

    public boolean isLbs() {
        return lbs;
    }

    public void setLbs(boolean lbs) {
        this.lbs = lbs;
    }

    public int getSub() {
        return sub;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public boolean isHideOpenMenu() {
        return hideOpenMenu;
    }

    /**
     * Unlike the other setters this one returns this, so it can be chained after construction or
     * reset.
     */
    public MainMeta setHideOpenMenu(boolean hideOpenMenu) {
        this.hideOpenMenu = hideOpenMenu;
        return this;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<ClipMeta.Tag> getTags() {
        return tags;
    }

    public void setTags(List<ClipMeta.Tag> tags) {
        this.tags = tags;
    }

    public boolean isPrivated() {
        return privated;
    }

    public void setPrivated(boolean privated) {
        this.privated = privated;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public String getNoticeJson() {
        return noticeJson;
    }

    public void setNoticeJson(String noticeJson) {
        this.noticeJson = noticeJson;
    }

    /**
     * 清空跳转的数据
     */
    public void clearJumpData(){
        // Leaves tag, tags and the feed fields untouched.
        this.noticeType = null;
        this.noticeJson = null;
        this.draft = null;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String draft;

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public IReLoadableMainActivity.DataType getDataType() {
        return dataType;
    }

    public void setDataType(IReLoadableMainActivity.DataType dataType) {
        this.dataType = dataType;
    }

    public CardLink.ShowType getShowType() {
        return showType;
    }

    public void setShowType(CardLink.ShowType showType) {
        this.showType = showType;
    }

    public String getCurLastUpdateName() {
        String updateOn = null;

        // Maps the feed kind to a name: USER_FEED gives "user-feed", MYLIKE_FEED gives "my-liked",
        // CLIP_FEED gives the clip id, and the three CUTT_USER_DATA kinds fall to default and
        // return null. dataType must not be null, since a switch on a null enum throws
        // NullPointerException.
        switch (dataType) {
            case USER_FEED:
                updateOn = "user-feed";
                break;
            case MYLIKE_FEED:
                updateOn = "my-liked";
                break;
            case CLIP_FEED:
                updateOn = clipId;
                break;
            default:
                break;
        }
        return updateOn;
    }

    // clip id
    public String clipId;

    // clip title
    public String title;

    // data type clip_feed, user_feed
    public IReLoadableMainActivity.DataType dataType;

    // card 展示方式
    public CardLink.ShowType showType;
}
