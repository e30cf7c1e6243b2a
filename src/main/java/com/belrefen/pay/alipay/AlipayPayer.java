/*
 * Builds a signed order string for the Alipay mobile SDK, runs the SDK's blocking account-check
 * and pay calls on background threads, and delivers their outcomes to a listener on the main
 * thread. setAccount has to run before pay2, because the partner, seller and private key fill the
 * order fields and feed the RSA signature. Each worker thread posts a Message to a ResultHandler
 * bound to the main Looper, and the handler turns the SDK result into one of three status codes.
 * The listener field is replaced on every checkPayAvailable or pay2 call, and the handler reads it
 * only at delivery time, so a later call also receives the results of an earlier call that is
 * still running.
 */
package com.belrefen.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.belrefen.common.api.UrlConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AlipayPayer {

  /**
   * Status codes passed to onPayResult; ResultHandler maps a resultStatus of "9000" to success,
   * "8000" to cancel and every other value to failure.
   */
  public static final int STATUS_SUCCESS = 0;
  public static final int STATUS_CANCEL = 1;
  public static final int STATUS_FAILURE = 2;

  private Activity activity;

  private Handler handler;

  /**
   * Credentials read by buildOrderInfo and signOrder; they stay null until setAccount runs.
   */
  private String partner, sellerId, privateKey;

  private PayListener listener;

  /**
   * Key handed to UrlConfig.putCommonParams when the notify URL query is built.
   */
  private static final String NOTIFY_URL_KEY = "alipayNotifyUrl";

  public AlipayPayer(Activity activity) {
    this.activity = activity;
    // ResultHandler binds to the main Looper, so listener callbacks run on the UI thread whichever
    // thread created this object.
    handler = new ResultHandler();
  }

  public void setAccount(String partner, String sellerId, String privateKey) {
    this.partner = partner;
    this.sellerId = sellerId;
    this.privateKey = privateKey;
  }

  public String getSdkVersion() {
    return new PayTask(activity).getVersion();
  }

  public void checkPayAvailable(PayListener listener) {
    this.listener = listener;

    // The SDK account check blocks, so it runs on a new thread, and the Boolean result goes back
    // in msg.obj under MSG_CHECK.
    new Thread() {
      @Override
      public void run() {
        boolean isExist = new PayTask(activity).checkAccountIfExist();
        Message msg = handler.obtainMessage();
        msg.what = ResultHandler.MSG_CHECK;
        msg.obj = isExist;
        msg.sendToTarget();
      }
    }.start();
  }

  /**
   * Builds the order info, signs it, appends the URL-encoded signature and sign_type, then calls
   * PayTask.pay on a worker thread; the raw result string returns under MSG_PAY. The final string
   * ends like ...&it_b_pay="30m"&sign="<encoded>"&sign_type="RSA".
   */
  public void pay2(String subject, String content, String price,
                   String orderId, PayListener listener) {
    this.listener = listener;

    String orderInfo = buildOrderInfo(subject, content, price, orderId);

    // 对订单做RSA 签名
    String sign = signOrder(orderInfo);
    try {
      // 仅需对sign 做URL编码
      sign = URLEncoder.encode(sign, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // If encoding fails, the signature is appended unencoded.
      e.printStackTrace();
    }

    // 完整的符合支付宝参数规范的订单信息
    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
            + signType();

    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        PayTask alipay = new PayTask(activity);
        String result = alipay.pay(payInfo, true);
        Message msg = handler.obtainMessage();
        msg.what = ResultHandler.MSG_PAY;
        msg.obj = result;
        msg.sendToTarget();
      }
    };
    Thread payThread = new Thread(payRunnable);
    payThread.start();

  }

  /**
   * Each field becomes a key="value" pair joined by '&' in a fixed order, and the values are
   * concatenated as given, with no escaping.
   */
  private String buildOrderInfo(String subject, String content, String price,
                                String orderId) {
    // 合作商户ID
    String orderInfo = "partner=" + "\"" + partner + "\"";
    // 收款支付宝账号
    orderInfo += "&seller_id=" + "\"" + sellerId + "\"";
    // 商户网站唯一订单号
    orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";
    // 商品名称
    orderInfo += "&subject=" + "\"" + subject + "\"";
    // 商品详情
    orderInfo += "&body=" + "\"" + content + "\"";
    // 商品金额
    orderInfo += "&total_fee=" + "\"" + price + "\"";
    // 服务器异步通知页面网址
    orderInfo += "&notify_url=" + "\"" + buildNotifyUrl() + "\"";
    // 服务接口名称
    orderInfo += "&service=\"mobile.securitypay.pay\"";
    // 支付类型
    orderInfo += "&payment_type=\"1\"";
    // 参数编码
    orderInfo += "&_input_charset=\"utf-8\"";
    // 设置未付款交易的超时时间
    orderInfo += "&it_b_pay=\"30m\"";
    return orderInfo;
  }

  /**
   * Collects UrlConfig's common parameters into a map and appends them as a query string in the
   * map's iteration order, without URL-encoding. Each pair gets a trailing '&', so parameters a=1
   * and b=2 give "...?a=1&b=2&".
   */
  private String buildNotifyUrl() {
    Map<String, String> map = new ArrayMap<String, String>();
    UrlConfig.putCommonParams(map, NOTIFY_URL_KEY);
    StringBuffer b = new StringBuffer();
    for (String key : map.keySet()) {
      b.append(key).append('=').append(map.get(key)).append('&');
    }
    return UrlConfig.alipayNotifyUrl + "?" + b.toString();
  }

  /**
   * sign the order info. 对订单信息进行签名
   *
   * @param content 待签名订单信息
   */
  private String signOrder(String content) {
    return RsaSigner.sign(content, privateKey);
  }

  /**
   * get the sign type we use. 获取签名方式
   */
  private String signType() {
    return "sign_type=\"RSA\"";
  }

  /**
   * An inner, non-static class, so it reads the outer listener at the moment a message arrives,
   * not when the thread started.
   */
  @SuppressLint("HandlerLeak")
  class ResultHandler extends Handler {
    static final int MSG_CHECK = 1;
    static final int MSG_PAY = 2;

    public ResultHandler() {
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_CHECK: {
          // A check result that arrives with no listener is dropped.
          if (listener == null) {
            return;
          }
          listener.onPayChecked((Boolean) msg.obj);
          break;
        }
        case MSG_PAY: {
          // PayResult parses the SDK's result string, and only its resultStatus decides which
          // status is reported.
          PayResult payResult = new PayResult((String) msg.obj);
          String resultInfo = payResult.getResultStatus();
          if (TextUtils.equals(resultInfo, "9000")) {
            notifyResult(STATUS_SUCCESS);
          } else if (TextUtils.equals(resultInfo, "8000")) {
            notifyResult(STATUS_CANCEL);
          } else {
            notifyResult(STATUS_FAILURE);
          }
          break;
        }
      }
    }

    private void notifyResult(int status) {
      // Pay results are dropped when no listener is set.
      if (listener == null) {
        return;
      }
      listener.onPayResult(status);
    }

  }

  public interface PayListener {
    void onPayChecked(boolean payAvailable);

    void onPayResult(int status);
  }
}
