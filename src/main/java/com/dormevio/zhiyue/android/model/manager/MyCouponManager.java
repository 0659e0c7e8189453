/*
 * Caches the user's coupon lists in memory, one list per status, where the status number is the
 * index into data and an unloaded slot holds null. checkSize grows data so a status has a slot.
 * loadNew fetches a first page when the slot is empty, and loadMore appends the next page using
 * the list's cursor. Taking or giving back a coupon calls the API, then updates the cached list
 * for that status and stores it through the API. Every read or write of data happens under
 * rwLocker.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * 我的优惠券管理器
 */
public class MyCouponManager {
	final ZhiyueApi api;
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	/**
	 * Indexed by coupon status; starts empty and is replaced by a larger list whenever checkSize
	 * grows it.
	 */
	List<CouponItemMetas> data = new ArrayList<CouponItemMetas>(0);

	public MyCouponManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * Drops every slot, so the next load for any status regrows the list through checkSize.
	 */
	public void clear() {
		rwLocker.writeLock().lock();
		data.clear();
		rwLocker.writeLock().unlock();
	}

	/**
	 * Negative or out-of-range statuses are ignored.
	 */
	public void clear(int status) {
		rwLocker.writeLock().lock();
		// The slot is emptied in place, so the lists of other statuses keep their slots.
		if (status>=0&&status<data.size()) {
			data.set(status, null);
		}
		rwLocker.writeLock().unlock();
	}

	/**
	 * Returns the cached list when it has items; an empty or missing list triggers a REMOTE_FIRST
	 * fetch.
	 */
	public CouponItemMetas loadNew(int status) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		// checkSize makes the slot exist; it holds null until a list is loaded for it.
		checkSize(status);
		CouponItemMetas couponItemMetas=getItems(status);
		if (couponItemMetas==null||couponItemMetas.size()<=0) {
			couponItemMetas=loadNew(ExcuteType.REMOTE_FIRST, status);
		}
		return couponItemMetas;
	}

	/**
	 * A null or empty reply leaves the old slot untouched but is still returned to the caller.
	 */
	public CouponItemMetas loadNew(ExcuteType type, int status)
			throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		final CouponItemMetas ret = api.getCouponMy(type, status, null);
		try {
			rwLocker.writeLock().lock();
			// The list takes its status's slot in place of the old one. A slot that checkSize has
			// not made throws, the catch swallows it, and the result is still returned uncached.
			if (ret != null && ret.size() > 0&&status>=0) {
				data.set(status,ret);
			}
		} catch (Throwable e) {
			// 缓存失败时仍返回加载结果
		} finally {
			rwLocker.writeLock().unlock();
		}
		return ret;
	}

	/**
	 * Three cases: with no cached list it loads the first page and returns its size; with a long
	 * next cursor above 0 it fetches the next page remote-only and appends it; otherwise,
	 * including a cursor of 0, it returns 0 with nothing fetched.
	 */
	public int loadMore(int status) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		checkSize(status);
		CouponItemMetas couponItemMetas=getItems(status);
		if (couponItemMetas == null) {
			couponItemMetas=loadNew(status);
			return couponItemMetas != null ? couponItemMetas.size() : 0;
		} else if (couponItemMetas.getLongNext() > 0) {

			final CouponItemMetas ret = api.getCouponMy(
					ExcuteType.REMOTE_ONLY, status, couponItemMetas.getNext());
			try {
				rwLocker.writeLock().lock();
				if (ret != null && ret.size() >= 0) {
					// The slot is read again under the lock; if clear emptied it meanwhile,
					// nothing is appended but the page size is still returned.
					couponItemMetas = data.get(status);
					if (couponItemMetas != null) {
						 couponItemMetas.getItems().addAll(ret.getItems());
						 // The stored cursor moves to the fetched page's next, so the following
						 // loadMore continues from there.
						 couponItemMetas.setNext(ret.getNext());
					}
					return ret.size();
				}
			} catch (Exception e) {
			} finally {
				rwLocker.writeLock().unlock();
			}
		} 
		return 0;
	}

	/**
	 * Returns null for a negative or out-of-range status and for an unloaded slot; otherwise
	 * returns the cached object itself.
	 */
	public CouponItemMetas getItems(int status) {
		try {
			rwLocker.readLock().lock();
			if (status<0||status>=data.size()) {
				return null;
			}else {
				return data.get(status);	
			}
		} finally {
			rwLocker.readLock().unlock();
		}
	}


	/**
	 * Only grows: a status below the current size, or a negative one, leaves data as it is.
	 */
	private void checkSize(int status) {
		rwLocker.writeLock().lock();
		if (status>=data.size()) {
			// With status 5 and 2 cached lists, the new list has 6 slots, the last 4 empty (null).
			List<CouponItemMetas> temp= new ArrayList<CouponItemMetas>(status+1);
			temp.addAll(data);
			while (temp.size()<=status) {
				temp.add(null);
			}
			// The new list replaces data under the write lock, keeping existing lists at their
			// indexes.
			data=temp;
		}
		rwLocker.writeLock().unlock();
	}

	/**
	 * 领取优惠券（领取成功后，自动加入到缓存列表，如果存在状态相同的列表）
	 */
	public CouponItemMeta getCouponForCustomer(String couponId)
			throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		// The status comes from the returned coupon, not from the caller, so the coupon joins the
		// list for the status the server reports.
		CouponItemMeta couponItemMeta= api.getCouponForCustomer(couponId);
		try {
			rwLocker.writeLock().lock();
			int status= couponItemMeta.getStatus();
			// Only a successful take (result 0) joins the list.
			if (couponItemMeta.getResult()==0&&status>=0&&status<data.size()) {
				CouponItemMetas couponItemMetas= data.get(status);
				if (couponItemMetas!=null) {
					couponItemMetas.getItems().add(couponItemMeta);
				}
				// Stores the list for that status through the API.
				api.storeCouponMy(couponItemMeta.getStatus(), couponItemMetas);
			}
		} catch (Throwable e) {
			// 缓存更新失败时仍返回领取结果
		} finally {
			rwLocker.writeLock().unlock();
		}
		return couponItemMeta;
	}

	/**
	 * 取消领取优惠券（取消成功后，自动删除缓存列表的优惠券，如果存在状态相同的列表）
	 */
	public CouponItemMeta removeCouponForCustomer(String num,int status)
			throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		// Here the status comes from the caller and the cache is updated without checking the API
		// result; only the first coupon whose num matches is removed.
		CouponItemMeta couponItemMeta= api.removeCouponForCustomer(num);
		try {
			rwLocker.writeLock().lock();
			if (status>=0&&status<data.size()) {
				CouponItemMetas couponItemMetas= data.get(status);
				Iterator<CouponItemMeta> iterator= couponItemMetas.getItems().iterator();
				while (iterator.hasNext()) {
					CouponItemMeta couponItemMeta2 = iterator.next();
					if (couponItemMeta2!=null&&couponItemMeta2.getNum().equals(num)) {
						iterator.remove();
						break;
					}
				}
				// The list for the status is written back through the API after the scan, whether
				// or not a match was removed.
				api.storeCouponMy(status, couponItemMetas);
			}
		} catch (Throwable e) {
			// 缓存更新失败时仍返回取消结果
		} finally {
			rwLocker.writeLock().unlock();
		}
		return couponItemMeta;
	}
}
