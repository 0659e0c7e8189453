/*
 * Models a user profile, built empty or from a VoUserMe response, where integer flags become
 * booleans. expired() compares the seconds elapsed since createTime with expireSeconds. isVip,
 * isAdmin and isAnonymous all consult it, so a lapsed user stops reporting VIP or admin status and
 * is treated as anonymous. Raw getters such as getVip and getRole return the stored values
 * unchanged.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class User {

    /**
     * Flag values for the shop field as returned by getShop.
     */
    public static int USER_NOT_CREATED_SHOP = 0;
    public static int USER_HAVE_CREATED_SHOP = 1;

    String id;
    /**
     * 用户名
     */
    String name;
    /**
     * 用户头像
     */
    String avatar;
    /**
     * 用户注册时间
     */
    long createTime;
    /**
     * 是否匿名用户
     */
    boolean anonymous;
    int blockComment;
    /**
     * 用户权限 0，普通用户 1，管理员
     */
    int role;
    /**
     * 有效秒数，-1 表示永不过期
     */
    long expireSeconds;
    /**
     * 0,普通用户 1,VIP
     */
    int vip;
    Vendors vendors;
    String desc;
    boolean blocked;
    /**
     * Kept separate from blocked; the two come from distinct VoUserMe fields.
     */
    boolean block;
    String phone;
    /**
     * true: 已关注
     */
    boolean following;
    PortalRegion region;
    String addr;
    int shop;

    public User() {
    }

    public User(VoUserMe userMe) {
        this.id = userMe.getUserId();
        this.name = userMe.getName();
        this.avatar = userMe.getAvatar();
        this.createTime = userMe.getCreateTime();
        // Only exactly 1 counts as anonymous, while blocked, block and following below treat any
        // nonzero as true; a value of 2 gives false here but true for blocked.
        this.anonymous = userMe.getAnonymous() == 1;
        this.blockComment = userMe.getBlockComment();
        this.role = userMe.getRole();
        this.expireSeconds = userMe.getExpireSeconds();
        this.vip = userMe.getVip();
        // Vendors receives this user while it is only partly filled, so desc, region and the later
        // fields are not yet assigned when Vendors is built.
        this.vendors = userMe.getVendors() == null ? null : new Vendors(userMe.getVendors(), this);
        this.desc = userMe.getDesc();
        this.blocked = userMe.getBlocked() == 0 ? false : true;
        this.block = userMe.getBlock() == 0 ? false : true;
        this.phone = userMe.getPhone();
        this.following = userMe.getFollowing() == 0 ? false : true;
        this.region = userMe.getRegion();
        this.addr = userMe.getAddr();
        this.shop = userMe.getShop();
    }

    public PortalRegion getRegion() {
        return region;
    }

    public String getRegionName() {
        // Returns an empty string rather than null when no region is set.
        return region == null ? "" : region.getName();
    }

    public void setRegion(PortalRegion region) {
        this.region = region;
    }

    public int getShop() {
        return shop;
    }

    public void setShop(int shop) {
        this.shop = shop;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setBlockComment(int blockComment) {
        this.blockComment = blockComment;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFollowing() {
        return following;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Vendors getVendors() {
        return vendors;
    }

    public void setVendors(Vendors vendors) {
        this.vendors = vendors;
    }

    public long getExpireSeconds() {
        return expireSeconds;
    }

    public void setExpireSeconds(long expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    public int getVip() {
        return vip;
    }

    @JsonIgnore
    public boolean isVip() {
        // Ignored by Jackson, which leaves getVip as the serialised vip property; true only when
        // vip is 1 and the session has not expired.
        return vip == 1 && !expired();
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isAnonymous() {
        // Also true once the session has expired, even if the stored anonymous flag is false.
        return anonymous || expired();
    }

    public int getBlockComment() {
        return blockComment;
    }

    public int getRole() {
        return role;
    }

    public boolean isAdmin() {
        // Role 1 counts as admin only while the session has not expired.
        return role == 1 && !expired();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * An expireSeconds of -1 never expires. Otherwise the current epoch seconds minus createTime
     * must exceed expireSeconds; with createTime 1000, expireSeconds 3600 and now 4700, 3700 >
     * 3600, so the session has expired. createTime must be in seconds to match the division by
     * 1000.
     */
    private boolean expired() {
        return getExpireSeconds() == -1 ? false
                : (System.currentTimeMillis() / 1000 - createTime) > getExpireSeconds();
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

}
