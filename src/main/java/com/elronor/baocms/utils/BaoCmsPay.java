/*
 * Runs one order payment or recharge in two steps: it asks the server for signed payment data,
 * then hands that data to the Alipay or WeChat SDK. pay() stores the order ids and type; the type
 * picks the server route and the channel code, and the reply callback reads the payment block and
 * branches on that code. Alipay runs on a worker thread and posts its result to a Handler, which
 * shows a toast and reports success through OnPayListener; the WeChat branch only sends its
 * request. A token must already be saved through UserInfos.
 */
package com.elronor.baocms.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.alipay.sdk.pay.demo.SignUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.model.DataInfos;
import com.elronor.baocms.model.JHRepo;
import com.elronor.baocms.model.UserInfos;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaoCmsPay {

    private float money;
    private ProgressDialog progressDialog;
    private String from;
    private String ids;

    /**
     * Told true after an Alipay status 9000 and false when the user confirms giving up in
     * PayCancel; may be null, and every call site checks for that.
     */
    private OnPayListener payListener;

    /**
     * Callback for the end of a payment; paid is true only for a confirmed Alipay result.
     */
    public interface OnPayListener {
        void onFinish(boolean paid);
    }

    private Context context;

    /**
     * Created with the configured APP_ID, then registered again with the app id from the server
     * each time a request is sent.
     */
    private IWXAPI msgApi;
    /**
     * Route chosen in pay: 1 and 2 pay an order, 3 and 4 recharge; 1 and 3 use alipay, 2 and 4 use
     * weixin.
     */
    int type;
    /**
     * A single PayReq reused across payments; genPayReq overwrites each field it sets before every
     * send.
     */
    PayReq req;
    String wechatMoney;

    /**
     * The context must be an Activity, because payByAlipay casts it to build the PayTask; it is
     * also used for every toast and dialog.
     */
    public BaoCmsPay(Context context, OnPayListener listener) {
        this.context = context;
        this.payListener = listener;
        req = new PayReq();
        msgApi = WXAPIFactory.createWXAPI(context, Api.WECHAT.APP_ID);
    }

    /**
     * Stores the arguments, then dispatches on type; a value outside 1 to 4 sends nothing and
     * never calls the listener. from is passed to the server as its type parameter.
     */
    public void pay(String ids, float money, String from, int type) {
        this.ids = ids;
        this.money = money;
        this.type = type;
        this.from = from;
        Log.e("====money===", "" + money);
        int intMoney = (int) money;
        // The amount is truncated to whole units and then scaled by 100: money 12.5 becomes 12,
        // then "1200", so fractions are dropped.
        wechatMoney = intMoney * 100 + "";
        System.out.println("wechatMoney===" + wechatMoney);


        if (type == 1) {
            doAliPay();

        } else if (type == 2) {
            doWeChat();

        }

        else if (type == 3) {
            doCZAliPay();

        }
        else if (type == 4) {
            doCZWeChat();
        }


    }

    /**
     * The four wrappers differ only in route and code: recharge goes through requestRecharge, an
     * order through requestPay, and alipay or weixin decides how the reply is read.
     */
    private void doCZWeChat() {
        requestRecharge(ids, from, "weixin");
    }

    private void doCZAliPay() {
        requestRecharge(ids, from, "alipay");
    }

    private void doAliPay() {
        requestPay(ids, from, "alipay");
    }

    private void doWeChat() {
         requestPay(ids, from, "weixin");

    }


    /**
     * Requests signed payment data for the order; loadAccount() must return a saved account,
     * otherwise reading its token fails before any request is sent.
     */
    private void requestPay(String order_id, String type, final String code) {

        ApiModule.apiService().requestPay(order_id, type,code, UserInfos.getInstance().loadAccount().token,new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // The cookie from this response is kept only if none is stored yet, so the first
                // cookie seen stays.
                if (BaoCMSApplication.cookieStore == null) {

                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);


                }

                // Any ret other than 0 only shows a toast with the code; nothing is paid and the
                // listener is not called.
                if(jhRepo.ret==0){

                    // Alipay fields sit directly in payment and WeChat fields in payment.data; any
                    // code other than alipay takes the WeChat branch.
                    if (code.equals("alipay")){
                        dataInfos = jhRepo.msg.payment;
                        payByAlipay(dataInfos);
                    }else{ dataInfos = jhRepo.msg.payment.data;

                        payByWechat(dataInfos);


                    };
                }else {
                    Toast.makeText(context, jhRepo.ret + "+失败！", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void failure(RetrofitError error) {
                // Network or conversion failures end with a toast only; the listener is not
                // called.
                Toast.makeText(context, "网络错误，支付未完成", Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * Same flow as requestPay against the recharge route; the cookie, ret check and channel branch
     * behave the same way.
     */
    private void requestRecharge(String order_id, String type, final String code) {

        ApiModule.apiService().requestRecharge(order_id, type,code, UserInfos.getInstance().loadAccount().token,new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                if (BaoCMSApplication.cookieStore == null) {

                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);


                }

                if(jhRepo.ret==0){

                    if (code.equals("alipay")){
                        dataInfos = jhRepo.msg.payment;
                        payByAlipay(dataInfos);
                    }else{ dataInfos = jhRepo.msg.payment.data;

                        payByWechat(dataInfos);


                    };
                }else {
                    Toast.makeText(context, jhRepo.ret + "+失败！", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "网络错误，支付未完成", Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * The latest payment data, written by either request callback just before it is handed to an
     * SDK.
     */
    private DataInfos dataInfos;


    /**
     * Builds the order string from the server fields, then appends the server's signature and the
     * sign type. For example, with sign abc the string ends &sign="abc"&sign_type="RSA".
     * PayTask.pay blocks until the user finishes, so it runs on a new thread.
     */
    public void payByAlipay(DataInfos payData) {
        // 订单
        String orderInfo = getOrderInfo(payData);

        // 服务端返回的签名
        String sign = payData.sign;

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        // The raw result is wrapped in a Message tagged SDK_PAY_FLAG and posted to mHandler, so
        // toasts and the listener run on the handler's thread instead of this worker.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                System.out.println("获取支付结果==" + result);
                Message msg = new Message();
                msg.what = Api.ALIPAY.SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only fills and sends the WeChat request; nothing here waits for or reads the WeChat result,
     * so the listener is not called.
     */
    public void payByWechat(DataInfos payData) {

        genPayReq(payData);
    }


    /**
     * Created along with the object, so it is bound to the looper of the thread that built
     * BaoCmsPay; it turns the posted SDK results into toasts and listener calls.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Api.ALIPAY.SDK_PAY_FLAG: {
                    // PayResult parses the raw result string; only status 9000 reaches the
                    // listener, with true.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();

                        if (payListener != null) {
                            payListener.onFinish(true);
                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Pending and failed outcomes only show a toast, so a caller waiting
                            // on onFinish gets no call for them.
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                // A check result is only shown as a toast of whatever obj holds.
                case Api.ALIPAY.SDK_CHECK_FLAG: {
                    Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Gives the quoted pair sign_type="RSA", which is appended after the signature in payInfo.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public String sign(String content) {
        return SignUtils.sign(content, "");
    }

    /**
     * 拼接支付宝订单信息
     */
    public String getOrderInfo(DataInfos payData) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + payData.partner + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + payData.seller_id + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + payData.out_trade_no + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + payData.subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + payData.body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + payData.total_fee + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + payData.notify_url + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"" + payData.service + "\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=" + "\"" + payData.payment_type + "\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"" + payData._input_charset + "\"";

        // Each value is wrapped in double quotes and the pairs are joined with & in a fixed order,
        // partner first and _input_charset last, e.g. partner="P"&seller_id="S"; a null field
        // becomes the text null.
        return orderInfo;
    }


    /**
     * req must already be filled by genPayReq; the app id from the payment data is registered
     * right before the send.
     */
    private void sendPayReq(DataInfos payData) {
        Log.e("++++alipay1.appid++++", payData.appid);
        msgApi.registerApp(payData.appid);

        Log.e("+++++++++++", "+++++++++++");
        Log.e("+++++req++++", "" + req);
        Log.e("+++++msgApi++++", "" + msgApi);

        msgApi.sendReq(req);

    }

    /**
     * 用服务端返回的数据填充微信支付请求并发送
     *
     * @param payData
     */
    private void genPayReq(DataInfos payData) {
        // Copies the seven server-signed fields into the shared req as received; nothing is signed
        // on the device.
        req.appId = payData.appid;// 公众号 APPID
        req.partnerId = payData.partnerid;//微信支付分配的商家号
        req.prepayId = payData.prepayid;//预支付订单号
        req.nonceStr = payData.noncestr;
        req.packageValue = payData.wxpackage;//打包的数据
        req.timeStamp = payData.timestamp;
        req.sign = payData.sign;

        sendPayReq(payData);
    }


    /**
     * Cancel listener for a payment dialog: it asks whether to abandon the payment, "No" shows the
     * dialog again and "Yes" reports onFinish(false).
     */
    class PayCancel implements DialogInterface.OnCancelListener {
        private Dialog dlg;

        public PayCancel(Dialog dlg) {
            this.dlg = dlg;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The question is not cancelable, so the user must pick one of the two buttons instead
            // of backing out.
            new AlertDialog.Builder(context).setCancelable(false).setMessage("是否放弃本次付款？").setNegativeButton("否",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-shows the original dialog so the payment can continue.
                            dlg.show();
                        }
                    }).setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (payListener != null) {
                        payListener.onFinish(false);
                    }
                }
            }).show();
        }

    }


}
