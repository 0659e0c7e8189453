/*
 * Shows one coupon and lets the signed-in user take it. The coupon comes from saved state first,
 * then from JSON in the launching intent, and otherwise is fetched by id before `initActivityView`
 * renders it. Tapping take goes through a login check and then a phone check before `take()` calls
 * the server. A successful take lowers the local remaining count and switches the status view to a
 * button that opens the QR detail screen. `finish()` hands the coupon id and its current remaining
 * count back to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

// 用户查看并领取优惠券的详情页
public class CouponCustomerDetailCheckActivity extends FrameActivity {

	/**
	 * Extra keys for the coupon JSON and the taken-coupon JSON. The same keys are used for the
	 * launching intent and for the saved-instance bundle.
	 */
	static final String CouponItemMeta = "couponItemMeta";
	static final String TakedCouponItemMeta = "takedCouponItemMeta";
	static final String CouponShopId = "couponShopId";

	/**
	 * `Canjump` decides whether the shop section is shown and clickable. `CouponItemId` makes
	 * `onCreate` fetch the coupon from the server when no coupon JSON was passed.
	 */
	static final String CouponItemId = "CouponItemId";
	static final String Canjump = "Canjump";

	/**
	 * Result extras that `finish()` writes, so the caller can update the remaining count it
	 * displays for this coupon.
	 */
	public static final String CouponLeft = "CouponLeft";
	public static final String CouponId = "CouponId";

	DisplayMetrics displayMetrics;
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Request codes matched in `onActivityResult`. `REQUEST_DETAIL_INFO` is passed to the QR
	 * detail screen, and the other two are passed to the login and bind-phone screens.
	 */
	static final int REQUEST_DETAIL_INFO = 0;
	static final int REQUEST_CODE_LOGIN_FOR_COUPON = 8;
	static final int REQUEST_CODE_BIND_PHONE_FOR_COUPON = 10;

	/**
	 * Returns null for a blank id, so callers must check the result. The intent carries only the
	 * id, which makes `onCreate` load the coupon through `loadCouponItem`, and `Canjump` is always
	 * true so the shop section is shown.
	 */
	public static Intent buildIntent(Context act, String couponId) {
		if (StringUtils.isBlank(couponId))
			return null;
		Intent intent = new Intent(act, CouponCustomerDetailCheckActivity.class);
		intent.putExtra(CouponItemId, couponId);
		intent.putExtra(Canjump, true);
		return intent;
	}

	/**
	 * Sends the coupon as JSON so `onCreate` can render it without a network call. If
	 * serialization throws, the activity is still launched, but without either extra.
	 */
	public static void start(Activity act, CouponItemMeta couponItemMeta, boolean canJump, int requestCode) {
		Intent intent = new Intent(act, CouponCustomerDetailCheckActivity.class);
		try {
			String strCoupon = JsonWriter.writeValue(couponItemMeta);
			intent.putExtra(CouponItemMeta, strCoupon);
			intent.putExtra(Canjump, canJump);
		} catch (Exception e) {
		}
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * A result is set only when a coupon was loaded. The count sent back includes the decrement
	 * made in `take()`, so the caller sees the new remaining number.
	 */
	@Override
	public void finish() {
		if (couponItemMeta != null) {
			Intent intent = new Intent();
			intent.putExtra(CouponId, couponItemMeta.getId());
			intent.putExtra(CouponLeft, couponItemMeta.getLeft());
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the QR detail screen clears the taken coupon and re-renders, which
		// puts the status view back into take mode. After login, only a result code of 1 continues
		// to the phone check, and that check may still open phone binding. After phone binding,
		// the user is checked again with binding turned off, so a phone that is still missing does
		// not reopen the bind screen.
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL_INFO && Activity.RESULT_OK == resultCode) {
			takedCouponItemMeta = null;
			initActivityView();
		} else if (requestCode == REQUEST_CODE_LOGIN_FOR_COUPON) {
			if (resultCode == 1) {
				User user = application.getZhiyueModel().getUser();
				if (user != null)
					checkPhone(user, true);
			}
		} else if (requestCode == REQUEST_CODE_BIND_PHONE_FOR_COUPON) {
			User user = application.getZhiyueModel().getUser();
			if (user != null)
				checkPhone(user, false);
		}
	}

	/**
	 * The coupon is taken only when the user has a phone number. `bindIfNot` chooses between
	 * asking the user to bind a phone and doing nothing.
	 */
	private void checkPhone(User user, boolean bindIfNot) {
		if (StringUtils.isNotBlank(user.getPhone())) {
			take();
		} else if (bindIfNot) {
			VipBindPhoneActivity.startForResult(getActivity(), REQUEST_CODE_BIND_PHONE_FOR_COUPON, getString(R.string.bind_phone_for_take_coupon));
		}
	}

	/**
	 * `couponItemMeta` is the coupon being shown, and `take()` edits its remaining count. A
	 * non-null `takedCouponItemMeta` means the user holds this coupon, and it switches the status
	 * view to check mode.
	 */
	CouponItemMeta couponItemMeta;
	CouponItemMeta takedCouponItemMeta;

	/**
	 * Replaced on every `initViewData` call. `take()` reads its take button, so `take()` can only
	 * run after the view has been rendered.
	 */
	CouponTakeStatuItemView couponTakeStatuItemView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_customer_detail_check);
		super.initSlidingMenu(false);
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();
		// A saved coupon takes priority over the intent extra. A JSON parse failure leaves the
		// field null, and the code then falls through to the next source.
		if (savedInstanceState != null) {
			String strCouponItemMeta = savedInstanceState.getString(CouponItemMeta);
			try {
				couponItemMeta = JsonParser.getValueEx(strCouponItemMeta, com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta.class);
			} catch (Exception e) {
			}

			String strTakedCouponItemMeta = savedInstanceState.getString(TakedCouponItemMeta);
			try {
				takedCouponItemMeta = JsonParser.getValueEx(strTakedCouponItemMeta, com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta.class);
			} catch (Exception e) {
			}
		}
		if (couponItemMeta == null && getIntent().hasExtra(CouponItemMeta)) {
			String strCoupon = getIntent().getStringExtra(CouponItemMeta);
			try {
				couponItemMeta = JsonParser.getValueEx(strCoupon, com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta.class);
			} catch (Exception e) {
			}
		}
		// With no coupon and no id extra, nothing is rendered or loaded.
		if (couponItemMeta != null) {
			initActivityView();
		} else {
			if (getIntent().hasExtra(CouponItemId)) {
				loadCouponItem(getIntent().getStringExtra(CouponItemId));
			}
		}
	}

	/**
	 * The body is hidden while the request runs and shown again only when it succeeds. A result
	 * code of 0 means success, and any other code, or a null coupon, shows a generic failure
	 * notice.
	 */
	private void loadCouponItem(String couponId) {
		CouponAsyncTask task = new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		task.getCouponInfo(couponId, new CouponAsyncTask.CouponItemCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.body).setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception error, CouponItemMeta couponItemMeta) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (couponItemMeta != null && couponItemMeta.getResult() == 0) {
					CouponCustomerDetailCheckActivity.this.couponItemMeta = couponItemMeta;
					findViewById(R.id.body).setVisibility(View.VISIBLE);
					initActivityView();
				} else {
					notice(R.string.action_fail);
				}
			}
		});
	}

	/**
	 * A blank phone makes the call button invisible, so it keeps its layout space, and shows a
	 * placeholder text. Otherwise the call button asks for confirmation, dials the number, and
	 * reports the call with the shop's item id. The response to that report is ignored.
	 */
	private void setShopView(View lay, String shopName, final String shopTel, final String shopItemId) {
		((TextView) lay.findViewById(R.id.text_shop_name)).setText(shopName);
		if (StringUtils.isBlank(shopTel)) {
			lay.findViewById(R.id.btn_call).setVisibility(View.INVISIBLE);
			((TextView) lay.findViewById(R.id.text_shop_phone)).setText(R.string.no_any);
		} else {
			((TextView) lay.findViewById(R.id.text_shop_phone)).setText(shopTel);
			lay.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.called_action_title), String.format(getString(R.string.called_action_content), shopTel),
							getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									ViewUtils.callTelephone(getActivity(), "tel:" + shopTel);
									UserClickCommiter commiter = new UserClickCommiter((ZhiyueApplication) getApplication());
									commiter.commitShopTel(shopTel, shopItemId, new UserClickCommiter.UserClickCommiterCallback() {

										@Override
										public void handle(Exception e, ActionMessage actionMessage) {
										}
									});
								}
							});
				}
			});
		}
	}

	/**
	 * Fills the shop section from the shop embedded in the coupon. With no embedded shop, the
	 * section's visibility is left unchanged.
	 */
	private void initShopView() {
		View lay = findViewById(R.id.lay_shop);
		if (couponItemMeta.getShop() != null) {
			lay.setVisibility(View.VISIBLE);
			String shopName = couponItemMeta.getShop().getName();
			String shopTel = couponItemMeta.getShop().getTel();
			String shopItemId = couponItemMeta.getShop().getItemId();
			setShopView(lay, shopName, shopTel, shopItemId);
		}
	}

	/**
	 * Shop text comes from the order item only when the coupon has no embedded shop, so embedded
	 * shop details take precedence. In either case, clicking the section opens the order preview
	 * for this item.
	 */
	private void initShopJump(final OrderItemMeta meta) {
		View lay = findViewById(R.id.lay_shop);
		if (meta != null) {
			lay.setVisibility(View.VISIBLE);
			if (couponItemMeta.getShop() == null) {
				String shopName = meta.getTitle();
				String shopTel = meta.getOwnerTel();
				String shopItemId = meta.getItemId();
				setShopView(lay, shopName, shopTel, shopItemId);
			}
			lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderPreviewActivityFactory.start(getActivity(), meta);
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The two coupons are written in separate try blocks, so a failure to serialize one does
		// not drop the other.
		super.onSaveInstanceState(outState);
		try {
			if (couponItemMeta != null) {
				String strCouponItemMeta = JsonWriter.writeValue(couponItemMeta);
				outState.putString(CouponItemMeta, strCouponItemMeta);
			}
		} catch (Exception e) {
		}
		try {
			if (takedCouponItemMeta != null) {
				String strTakedCouponItemMeta = JsonWriter.writeValue(takedCouponItemMeta);
				outState.putString(TakedCouponItemMeta, strTakedCouponItemMeta);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the bitmaps loaded into the coupon preview container when the activity is
		// destroyed.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
	}

	/**
	 * Used when the coupon has expired. Confirming the dialog closes the activity, because the
	 * body stays hidden and there is nothing else to show.
	 */
	private AlertDialog createOrderDeletedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.coupon_expire_fail).setMessage(R.string.coupon_expire_fail_msg).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						CouponCustomerDetailCheckActivity.this.finish();
					}
				});
		return builder.create();
	}

	private void initActivityView() {
		if (couponItemMeta == null) {
			findViewById(R.id.body).setVisibility(View.GONE);
		} else {
			// 判断优惠券是否已失效
			if (StringUtils.isNotBlank(couponItemMeta.getTo()) && DateUtils.expire(couponItemMeta.getTo())) {
				findViewById(R.id.body).setVisibility(View.GONE);
				Dialog dialog = createOrderDeletedDialog();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				findViewById(R.id.body).setVisibility(View.VISIBLE);
				initViewData();

				// Shop info is looked up in the coupon clip manager's cache, keyed by the coupon's
				// item id. A cache hit is used directly. On a miss, a coupon with an embedded shop
				// opens the preview built from the shop name and id. With neither, the order info
				// is fetched, and on success it is shown and cached, so a later visit takes the
				// cache-hit path.
				boolean canJump = getIntent().getBooleanExtra(Canjump, false);
				if (canJump) {
					initShopView();
					final String shopId = couponItemMeta.getItemId();
					OrderItemMeta meta = null;
					if (StringUtils.isNotBlank(shopId)) {
						meta = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getCouponClipManager().getShopInfo(shopId);
					}
					if (meta != null) {
						initShopJump(meta);
					} else if (couponItemMeta.getShop() != null) {
						findViewById(R.id.lay_shop).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = OrderPreviewActivityFactory.buildIntent(getActivity(), couponItemMeta.getShop().getName(), shopId);
								startActivity(intent);
							}
						});
					} else {
						OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
						orderAsyncTask.getOrderInfo(shopId, false, new OrderAsyncTask.OrderItemCallback() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception error, OrderItemMeta orderItemMeta) {
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								if (orderItemMeta != null) {
									initShopJump(orderItemMeta);

									((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getCouponClipManager()
											.addShopInfo(couponItemMeta.getItemId(), orderItemMeta);
								}
							}
						});
					}
				} else {
					findViewById(R.id.lay_shop).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds fresh preview and status views each time it is called. This is why the view can be
	 * re-rendered after returning from the QR detail screen.
	 */
	private void initViewData() {
		CouponPreviewItemView couponPreviewItemView = new CouponPreviewItemView(this);
		couponTakeStatuItemView = new CouponTakeStatuItemView(this);

		couponPreviewItemView.initView(couponItemMeta.getTitle(), couponItemMeta.getDesc(), couponItemMeta.getFrom(), couponItemMeta.getTo(), couponItemMeta.getImages(), null);

		if (takedCouponItemMeta == null) {
			couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(), false, true);

			couponTakeStatuItemView.setTakeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZhiyueApplication application = (ZhiyueApplication) getApplication();
					User user = application.getZhiyueModel().getUser();
					// Anonymous or missing users are asked to log in, and the flow resumes in
					// `onActivityResult`. Signed-in users go straight to the phone check.
					if (user == null || user.isAnonymous()) {
						CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_login), getString(R.string.action_ask_login), getString(R.string.btn_login),
								true, new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View v) {
										VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN_FOR_COUPON);
									}
								});
					} else {
						checkPhone(user, true);
					}
				}
			});
		} else {
			// Check mode: the status view shows that the coupon is taken, and tapping it opens the
			// QR detail screen for the taken coupon.
			couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(), true, true);

			couponTakeStatuItemView.setCheckCouponListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CouponCustomerInfoQrcodeActivity.start(getActivity(), takedCouponItemMeta, getIntent().getBooleanExtra(Canjump, false), REQUEST_DETAIL_INFO);
				}
			});
		}
	}

	private void take() {
		// The take button is disabled while the request runs, so a second tap cannot send a second
		// take request. It is re-enabled however the request ends.
		final View v = couponTakeStatuItemView.btnTakeCoupon;
		CouponAsyncTask task = new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		task.getCouponForCustomer(couponItemMeta.getId(), new CouponAsyncTask.CouponItemCallback() {

			@Override
			public void onBegin() {
				v.setClickable(false);
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception error, CouponItemMeta couponItemMeta) {
				v.setClickable(true);
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// A transport error or null reply shows a generic failure notice. A nonzero result
				// shows the server's own message.
				if (error != null || couponItemMeta == null) {
					notice(R.string.action_fail);
				} else if (couponItemMeta.getResult() != 0) {
					notice(couponItemMeta.getMessage());
				} else {
					takedCouponItemMeta = couponItemMeta;

					// 修改剩余数量
					int i = CouponCustomerDetailCheckActivity.this.couponItemMeta.getLeft() - 1;
					if (i < 0)
						i = 0;
					CouponCustomerDetailCheckActivity.this.couponItemMeta.setLeft(i);

					couponTakeStatuItemView.initView(CouponCustomerDetailCheckActivity.this.couponItemMeta.getTotal(), CouponCustomerDetailCheckActivity.this.couponItemMeta.getLeft(), true, true);

					couponTakeStatuItemView.setCheckCouponListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CouponCustomerInfoQrcodeActivity.start(getActivity(), takedCouponItemMeta, getIntent().getBooleanExtra(Canjump, false), REQUEST_DETAIL_INFO);
						}
					});
					notice(R.string.take_coupon_success);
				}
			}
		});
	}
}
