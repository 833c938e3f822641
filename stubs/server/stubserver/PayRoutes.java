/*
 * Part of the stand-in platform server (see PlatformServer): the pay endpoints. It keeps a
 * product catalogue and the orders in memory. Orders stay "process" until paid: a card order is
 * charged when it is created (a card the server refuses makes the order fail), any other order
 * only through a test's own call to markPaid.
 */
package stubserver;

import com.squareup.okhttp.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PayRoutes {

    /** The pay types the SDK package supports, with the names the server gives them. */
    private static final String[][] PAY_TYPES = {
            {"alritra.card", "充值卡"}, {"unionpay", "银联支付"}, {"alipay", "支付宝"},
            {"alifree", "支付宝免密支付"}, {"weixin", "微信支付"}, {"wxwap", "微信WAP支付"},
            {"wxh5", "微信H5支付"}};
    private static final List<String> CARD_CODES = Arrays.asList("CM", "CU", "CT");

    /** An order as the server keeps it. */
    public static class Order {
        public String orderId;
        public String userId;
        public String payType;
        public String prodId;
        public String prodName;
        public String productType;
        public String appInfo;
        public BigDecimal total;
        /** process, success, fail or cancel */
        public volatile String status = "process";
        public volatile String failInfo = "";
    }

    private static final class State {
        /** prodId -> price in yuan */
        final Map<String, BigDecimal> products = new ConcurrentHashMap<>();
        final Map<String, Order> orders = new ConcurrentHashMap<>();
        final Set<String> usedCards = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        /** users who signed the Alipay without-password agreement */
        final Set<String> alifreeSigned = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        volatile String lastOrderId;
        int nextOrder = 1;
    }

    private static final Map<PlatformServer, State> STATES =
            Collections.synchronizedMap(new WeakHashMap<PlatformServer, State>());

    private PayRoutes() {
    }

    public static void register(final PlatformServer s) {
        final State state = new State();
        state.products.put("coin6", new BigDecimal("6"));
        state.products.put("coin30", new BigDecimal("30"));
        state.products.put("coin98", new BigDecimal("98"));
        STATES.put(s, state);

        s.route("/open/v4/pay/types", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                if (s.users.get(call.param("userId")) == null) {
                    return PlatformServer.result(1, "请先登录", null);
                }
                BigDecimal price = state.products.get(call.param("prodId"));
                if (price == null) {
                    return PlatformServer.result(2, "商品不存在", null);
                }
                // The price of what is being bought: the product's price times the count.
                BigDecimal total = price.multiply(new BigDecimal(parseCount(call.param("prodCount"))));
                JSONObject product = new JSONObject().put("prodId", call.param("prodId"))
                        .put("prodName", call.param("prodName")).put("prodPrice", total.toPlainString());
                JSONArray types = new JSONArray();
                for (String[] type : PAY_TYPES) {
                    types.put(new JSONObject().put("paytype", type[0]).put("name", type[1]));
                }
                return PlatformServer.result(0, "ok",
                        new JSONObject().put("product", product).put("payTypes", types));
            }
        });

        s.route("/open/v4/pay/order", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                PlatformServer.User user = s.users.get(call.param("userId"));
                if (user == null) {
                    return PlatformServer.result(1, "请先登录", null);
                }
                BigDecimal price = state.products.get(call.param("prodId"));
                if (price == null) {
                    return PlatformServer.result(2, "商品不存在", null);
                }
                String payType = call.param("payType");
                if (!isPayType(payType)) {
                    return PlatformServer.result(3, "不支持的支付方式", null);
                }
                int count = parseCount(call.param("prodCount"));
                Order order = new Order();
                synchronized (state) {
                    order.orderId = "PO" + (100000 + state.nextOrder++);
                }
                order.userId = user.userId;
                order.payType = payType;
                order.prodId = call.param("prodId");
                order.prodName = call.param("prodName");
                order.productType = call.param("productType");
                order.appInfo = call.param("appInfo");
                order.total = price.multiply(new BigDecimal(count));
                if ("alritra.card".equals(payType)) {
                    chargeCard(state, order, call);
                }
                state.orders.put(order.orderId, order);
                state.lastOrderId = order.orderId;

                JSONObject fields = new JSONObject()
                        .put("platformOrderId", order.orderId)
                        .put("chargeType", payType)
                        .put("chargeTotal", order.total.toPlainString())
                        .put("appInfo", order.appInfo)
                        .put("buttonId", order.prodId)
                        .put("buttonName", order.prodName)
                        .put("diamondCount", String.valueOf(count));
                if ("CONSUME_DIAMOND".equals(order.productType)) {
                    // The diamonds bought (10 a yuan) are spent on the product at once.
                    String left = user.info.containsKey("diamonds") ? user.info.get("diamonds") : "0";
                    fields.put("consumeCoin", order.total.multiply(BigDecimal.TEN).toPlainString())
                            .put("leftCoin", left);
                }
                JSONObject chargeData = chargeData(state, order, call);
                // WeChat's data arrives as a JSON string, the others as an object.
                fields.put("chargeData", "weixin".equals(payType) ? chargeData.toString() : chargeData);
                return PlatformServer.result(0, "下单成功", fields);
            }
        });

        /* The query and the cancel of an order: both answer only the requesting user's order. */
        PlatformServer.Route usersOrder = new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                Order order = state.orders.get(call.param("orderId"));
                if (order == null || !order.userId.equals(call.param("userId"))) {
                    return PlatformServer.result(1, "订单不存在", null);
                }
                return call.path.endsWith("/cancel") ? cancel(order, call) : query(order);
            }
        };
        s.route("/open/v4/pay/order/query", usersOrder);
        s.route("/open/v4/pay/order/cancel", usersOrder);

        s.route("/open/ve/pay/wxh5/request", new PlatformServer.Route() {
            @Override
            public MockResponse handle(PlatformServer.Call call) throws Exception {
                Order order = state.orders.get(call.param("orderId"));
                if (order == null) {
                    return html(404, "<html><body><p>订单不存在</p></body></html>");
                }
                String deeplink = deeplink(order);
                return html(200, "<html><head><meta charset=\"utf-8\"><title>微信支付</title></head><body>"
                        + "<p>" + order.prodName + " " + order.total.toPlainString() + "元</p>"
                        + "<a id=\"pay\" href=\"" + deeplink + "\">打开微信支付</a>"
                        + "<script>location.href=\"" + deeplink + "\";</script></body></html>");
            }
        });
    }

    /** For tests only: the order is paid, as if the payment host had told the server. */
    public static void markPaid(PlatformServer s, String orderId) {
        State state = STATES.get(s);
        Order order = state.orders.get(orderId);
        if (order == null || !"process".equals(order.status)) {
            throw new IllegalStateException("no open order " + orderId);
        }
        order.status = "success";
        if ("alifree".equals(order.payType)) {
            state.alifreeSigned.add(order.userId);
        }
    }

    /** The id of the last order created, or null. */
    public static String lastOrderId(PlatformServer s) {
        return STATES.get(s).lastOrderId;
    }

    /** The order with this id, or null. */
    public static Order order(PlatformServer s, String orderId) {
        return STATES.get(s).orders.get(orderId);
    }

    private static MockResponse query(Order order) throws Exception {
        JSONObject fields = new JSONObject().put("orderId", order.orderId);
        switch (order.status) {
            case "success":
                return PlatformServer.result(0, "支付成功",
                        fields.put("action", "success").put("content", order.prodName + "已到账"));
            case "fail":
                return PlatformServer.result(0, order.failInfo,
                        fields.put("action", "fail").put("content", "请检查后重新支付"));
            case "cancel":
                return PlatformServer.result(0, "订单已取消",
                        fields.put("action", "fail").put("content", "请重新下单"));
            default:
                return PlatformServer.result(0, "订单处理中",
                        fields.put("action", "process").put("content", "支付结果确认中，请稍候"));
        }
    }

    private static MockResponse cancel(Order order, PlatformServer.Call call) throws Exception {
        if (!"process".equals(order.status)) {
            return PlatformServer.result(2, "订单已结束", null);
        }
        order.status = "cancel";
        order.failInfo = call.param("errInfo");
        return PlatformServer.result(0, "订单已取消", null);
    }

    private static boolean isPayType(String payType) {
        for (String[] type : PAY_TYPES) {
            if (type[0].equals(payType)) {
                return true;
            }
        }
        return false;
    }

    private static int parseCount(String count) {
        try {
            return Math.max(1, Integer.parseInt(count));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * A card is charged when the order is created: number of 10 to 20 digits, password of 8 to 20
     * digits, a known card type, a face value covering the order, and not used before.
     */
    private static void chargeCard(State state, Order order, PlatformServer.Call call) {
        String number = call.param("card_number");
        String pwd = call.param("card_pwd");
        String info = null;
        if (!number.matches("\\d{10,20}")) {
            info = "充值卡卡号格式错误";
        } else if (!pwd.matches("\\d{8,20}")) {
            info = "充值卡密码格式错误";
        } else if (!CARD_CODES.contains(call.param("card_code"))) {
            info = "不支持的充值卡类型";
        } else if (!call.param("card_amount").matches("\\d+(\\.\\d+)?")
                || new BigDecimal(call.param("card_amount")).compareTo(order.total) < 0) {
            info = "充值卡面额不足";
        } else if (!state.usedCards.add(number)) {
            info = "充值卡已被使用";
        }
        if (info == null) {
            order.status = "success";
        } else {
            order.status = "fail";
            order.failInfo = info;
        }
    }

    private static JSONObject chargeData(State state, Order order, PlatformServer.Call call) throws Exception {
        String id = order.orderId;
        String total = order.total.toPlainString();
        switch (order.payType) {
            case "unionpay":
                return new JSONObject().put("tn", "20" + id.substring(2) + "0001");
            case "alipay":
                return new JSONObject().put("orderString", alipayOrder(order));
            case "alifree":
                return new JSONObject()
                        .put("status", state.alifreeSigned.contains(order.userId) ? "sign" : "unsign")
                        .put("signUrl", "alipays://platformapi/startapp?appId=60000157&sign_params="
                                + "external_agreement_no%3D" + order.userId + "%26out_trade_no%3D" + id);
            case "weixin":
                String nonce = Long.toHexString(id.hashCode() & 0xffffffffL);
                return new JSONObject()
                        .put("appid", call.param("wxappId"))
                        .put("partnerid", "1900000109")
                        .put("prepayid", "wx" + id)
                        .put("package", "Sign=WXPay")
                        .put("noncestr", nonce)
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("sign", Integer.toHexString((id + nonce + total).hashCode()).toUpperCase());
            case "wxwap":
            case "wxh5":
                return new JSONObject().put("deeplink", deeplink(order));
            default:
                return new JSONObject();
        }
    }

    private static String alipayOrder(Order order) {
        return "partner=\"2088000000000000\"&out_trade_no=\"" + order.orderId + "\"&subject=\""
                + order.prodName + "\"&total_fee=\"" + order.total.toPlainString() + "\"&sign_type=\"RSA\"";
    }

    private static String deeplink(Order order) {
        return "weixin://wap/pay?prepayid%3Dwx" + order.orderId + "&package=" + order.total.toPlainString();
    }

    private static MockResponse html(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }
}
