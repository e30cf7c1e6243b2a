/*
 * Shows a confirmation form for buying one product and pays for it through Alipay. The product is
 * the live course in LiveManager's currentLive or, when none is set, the paper in the exam report.
 * loadData fills the product header and builds the OrderInfo; submitOrder checks the form, copies
 * buyer and invoice fields into that OrderInfo and starts an order request. When that request
 * completes, onTaskComplete uses the new order id to fetch Alipay account keys, then hands the
 * title, price and order id to AlipayPayer. onPayResult reports the outcome and, on success, sets
 * shared purchase flags and closes the screen.
 */
package com.belrefen.order.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.a.model.UserInfo;
import com.belrefen.pay.alipay.AlipayPayer;
import com.belrefen.pay.model.OrderInfo;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.order.request.AlipayKeyRequest;
import com.belrefen.order.request.CreateOrderRequest;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.PaperItem;
import com.belrefen.util.http.RequestContext;
import com.belrefen.zhibo.adapter.LiveManager;
import com.belrefen.zhibo.model.LiveItem;
import com.ixberix.tiku.cfa.R;

public class ConfirmOrderFragment extends BaseTitleFragment implements
		CompoundButton.OnCheckedChangeListener, AlipayPayer.PayListener,
		RequestContext {

	/**
	 * Product kinds written to OrderInfo.type by the two fill methods.
	 */
	private static final short TYPE_ZHIBO = 1;
	private static final short TYPE_PAPER = 2;
	private ImageView coverImage;
	private TextView productTitleText, priceText, totalPriceText;

	private View couponViews;
	private EditText phoneEdit, invoiceTitleEdit, receiveNameEdit, nameEdit,
			receivePhoneEdit, addressEdit, postcodeEdit, remarkEdit, locationEdit;
	private View couponsLayout, invoiceLayout;
	private CheckBox invoiceCheck, useCouponCheck;

	/**
	 * Built by a fill method in loadData and completed by submitOrder; the order request and the
	 * payment both read it.
	 */
	private OrderInfo payParams;
	/**
	 * Set together with payParams.price; onPayResult reports it in cents.
	 */
	private double totalPrice;
	/**
	 * Id returned by the order request, passed to both the key request and the payment.
	 */
	private String orderId;

	private CreateOrderRequest orderTask;
	private AlipayKeyRequest payTask;

	@Override
	public void loadData() {
		setTitle(R.string.pay_order_detail);
		createBackButton();
		coverImage = (ImageView) pageRoot.findViewById(R.id.videoCover);
		productTitleText = (TextView) pageRoot.findViewById(R.id.tv_title);
		priceText = (TextView) pageRoot.findViewById(R.id.priceText);
		totalPriceText = (TextView) pageRoot.findViewById(R.id.totalPriceText);

		couponViews = pageRoot.findViewById(R.id.ll_coupon_views);
		couponViews.setVisibility(View.GONE);
		phoneEdit = (EditText) pageRoot.findViewById(R.id.phoneEditText);
		// Buyer name and phone are prefilled from UserInfo and stay editable.
		phoneEdit.setText(UserInfo.getInstance().getPhone());
		locationEdit = (EditText) pageRoot.findViewById(R.id.et_location);
		nameEdit = (EditText) pageRoot.findViewById(R.id.nameEditText);
		nameEdit.setText(UserInfo.getInstance().getNickname());
		invoiceTitleEdit = (EditText) pageRoot
				.findViewById(R.id.taitouEditText);
		receiveNameEdit = (EditText) pageRoot.findViewById(R.id.et_receive_name);
		receivePhoneEdit = (EditText) pageRoot.findViewById(R.id.phoneEditText2);
		addressEdit = (EditText) pageRoot.findViewById(R.id.addressEditText);
		postcodeEdit = (EditText) pageRoot.findViewById(R.id.postcodeEditText);
		remarkEdit = (EditText) pageRoot.findViewById(R.id.remarkEditText);
		pageRoot.findViewById(R.id.confrimOrderBtn).setOnClickListener(this);

		couponsLayout = pageRoot.findViewById(R.id.llUseCoupons);
		invoiceLayout = pageRoot.findViewById(R.id.invoiceContainer);
		// Both optional sections start hidden and unchecked; onCheckedChanged shows each one only
		// while its box is checked.
		couponsLayout.setVisibility(View.GONE);
		invoiceLayout.setVisibility(View.GONE);
		useCouponCheck = (CheckBox) pageRoot
				.findViewById(R.id.useCouponCheckBox);
		useCouponCheck.setChecked(false);
		useCouponCheck.setOnCheckedChangeListener(this);
		invoiceCheck = (CheckBox) pageRoot.findViewById(R.id.invoiceCheckBox);
		invoiceCheck.setChecked(false);
		invoiceCheck.setOnCheckedChangeListener(this);

		// A current live course wins, and the exam report's paper is used only when no live is
		// set. With neither, title and price stay empty strings.
		LiveItem live = LiveManager.getInstance().currentLive;
		String title = "", price = "";
		if (live != null) {
			fillFromZhibo(live);
			title = live.title;
			price = ("" + live.price);
			Glide.with(this).load(live.coverUrl)
					.placeholder(com.belrefen.media.R.drawable.loading_pic)
					.into(coverImage);
		} else {
			PaperItem tp = ExamState.getReport().paperItem;

			if (tp != null) {
				fillFromTikuPaper(tp);
				title = tp.title;
				price = ("" + tp.price);
				Glide.with(this).load(tp.remark)
						.placeholder(com.belrefen.tiku.R.drawable.paper_default)
						.into(coverImage);
			}
		}
		productTitleText.setText(title);
		priceText.setText(price);
		// No discount is applied here, so the total shows the same text as the price.
		totalPriceText.setText(price);
	}

	private void fillFromTikuPaper(PaperItem tp) {
		payParams = new OrderInfo();
		payParams.type = TYPE_PAPER;
		payParams.productId = tp.paperId;
		payParams.priceString = "" + tp.price;
		// The order price and totalPrice both take the raw paper price.
		payParams.price = totalPrice = tp.price;
		payParams.title = tp.title;
		payParams.teacher = tp.teacherName;
	}

	private void fillFromZhibo(LiveItem live) {
		payParams = new OrderInfo();
		payParams.type = TYPE_ZHIBO;
		payParams.productId = live.id;
		payParams.priceString = "" + live.price;
		payParams.price = totalPrice = live.price;
		payParams.title = live.title;
		payParams.teacher = live.teacher;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.od_fm_confirm;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.belrefen.media.R.id.gen_btn_topleft:
			CommonUtil.hideKeyboard(activity);
			finishActivity();
			break;
		case R.id.confrimOrderBtn:
			submitOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the form in order and stops at the first failure with a toast. Name and phone are
	 * written to payParams before any check, so they are kept even when a check fails.
	 */
	private void submitOrder() {
		String priceStr = priceText.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String invoice = invoiceTitleEdit.getText().toString().trim();
		String receiver = receiveNameEdit.getText().toString().trim();
		String receivePhone = receivePhoneEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		String postcode = postcodeEdit.getText().toString().trim();
		String remark = remarkEdit.getText().toString().trim();
		String location = locationEdit.getText().toString().trim();

		payParams.userName = name;
		payParams.phone = phone;

		if (name.length() < 1) {
			showToast(R.string.ac_input_username);
			return;
		}
		if (phone.length() < 1) {
			showToast(R.string.ac_err_phone_is_notnull);
			return;
		}
		if (!CommonUtil.isMobileNumber(phone)) {
			showToast(R.string.ac_err_phone);
			return;
		}
		// Invoice fields are checked and copied only when the invoice box is ticked. The title
		// needs at least 2 characters, the receiver 2 to 15, the location at least one and the
		// address 5 to 60. Receiver phone, postcode and remark are copied without checks.
		if (invoiceCheck.isChecked()) {
			if (invoice.length() < 2) {
				showToast(getString(R.string.bill_request));
				return;
			}

			if (receiver.length() < 2 || receiver.length() > 15) {
				showToast(R.string.text_recipients_name);
				return;
			}
			if (location.length() <= 0) {
				showToast(getString(R.string.choose_right_area));
				return;
			}
			if (address.length() < 5 || address.length() > 60) {
				showToast(R.string.text_recipients_address);
				return;
			}
			payParams.invoiceTitle = invoice;
			payParams.receiveName = receiver;
			payParams.receivePhone = receivePhone;
			payParams.address = address;
			payParams.remark = remark;
			payParams.location = location;
			payParams.postcode = postcode;
		}

		// The shown price is parsed back from its text, and a zero price starts no order, so
		// confirming does nothing then. The request is tagged with code 1, which onTaskComplete
		// matches.
		if (Double.parseDouble(priceStr) != 0) {
			showLoading();
			orderTask = new CreateOrderRequest(this, payParams,
					invoiceCheck.isChecked(), (short) 1);
			orderTask.start();
		}
	}

	/**
	 * Handles both requests. The step splits into a code (1 for the order, 2 for the Alipay keys)
	 * and a result type, and each code hides the loading view first.
	 */
	@Override
	public void onTaskComplete(short step) {
		short type = ApiResponse.getType(step);
		switch (ApiResponse.getCode(step)) {
		case 1:
			hideLoading();
			if (orderTask != null) {
				switch (type) {
				case ApiResponse.TYPE_SUCCESS:
					orderId = orderTask.orderId;

					// The order id starts the second request, tagged 2, which fetches the Alipay
					// account keys for that order.
					payTask = new AlipayKeyRequest(this, (short) 2, orderId);
					payTask.start();
					break;
				case ApiResponse.TYPE_NET_ERROR:
					showToast(orderTask.message);
					break;
				case ApiResponse.TYPE_SERVER_ERROR:
					// A server error shows the logout text and sends event 100.
					showToast(com.belrefen.media.R.string.gen_logout);
					sendEvent((short) 100);
					break;
				default:
					showToast(com.belrefen.media.R.string.gen_network_error);
					break;
				}
			}
			// Cleared after any result, so a later callback with code 1 finds it null and skips
			// the switch.
			orderTask = null;
			break;
		case 2:
			hideLoading();
			if (payTask != null) {
				switch (type) {
				case ApiResponse.TYPE_SUCCESS:
					// The fetched keys set up the payer, which charges payParams.price under the
					// product title and order id and reports back through onPayResult.
					AlipayPayer alipay = new AlipayPayer(activity);
					alipay.setAccount(payTask.partner, payTask.seller,
							payTask.rsaPrivate);
					alipay.pay2(payParams.title, payParams.title, payParams.price
							+ "", orderId, this);
					break;
				case ApiResponse.TYPE_NET_ERROR:
					showToast(payTask.message);
					break;
				case ApiResponse.TYPE_SERVER_ERROR:
					showToast(com.belrefen.media.R.string.gen_logout);
					sendEvent((short) 100);
					break;
				default:
					showToast(com.belrefen.media.R.string.gen_network_error);
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked) {
		switch (v.getId()) {
		case R.id.useCouponCheckBox:
			if (checked) {
				couponsLayout.setVisibility(View.VISIBLE);
			} else {
				couponsLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.invoiceCheckBox:
			if (checked) {
				invoiceLayout.setVisibility(View.VISIBLE);
			} else {
				invoiceLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void release() {
		CommonUtil.release(orderTask);
	}

	/**
	 * Result 0 is success, 1 submitted and 2 failed; any other value is ignored.
	 */
	@Override
	public void onPayResult(int result) {
		switch (result) {
		case 0:
			EventStats.reportEvent(activity, EventStats.EVENT_BUY);
			// Income is reported in cents. For example, a price of 25.5 gives 2550.
			EventStats.reportEventWithValue(activity, EventStats.EVENT_TOTAL_INCOME,
					(int) (totalPrice * 100));
			ExamState.getMain().marked = true;
			LiveManager.getInstance().started = true;
			showToast(getString(R.string.pay_success));
			finishActivity();
			break;
		case 1:
			showToast(getString(R.string.pay_submit));
			break;
		case 2:
			showToast(getString(R.string.pay_fail));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPayChecked(boolean isOk) {
	}
}
