/*
 * A Capacitor plugin registered as "pgPlugin" that lets the web layer report analytics to the
 * Adjust and Insider SDKs, ask for an in-app review, switch the app icon and manage a biometric
 * token. It also pushes deep links, SMS values and push messages back to the web layer as listener
 * events. Native code outside the plugin reaches it through static entry points, which look up the
 * live instance through the Bridge that load() stores in staticBridge. A push message that arrives
 * before any instance can be found is parked in lastMessage, and load() emits it later. The plugin
 * methods mostly read arguments from the PluginCall and resolve with a status object, and the
 * Insider methods turn JSON item lists into product objects before handing them to the SDK.
 */
package com.lanlenia.maestro.pizzamaestro;

import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.BaseBundle;
import android.util.Log;

import com.getcapacitor.annotation.CapacitorPlugin;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginMethod;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.RemoteMessage;
import com.pelteno.insider.Insider;
import com.pelteno.insider.InsiderEvent;
import com.pelteno.insider.InsiderIdentifiers;
import com.pelteno.insider.InsiderProduct;
import com.pelteno.insider.InsiderUser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "pgPlugin")
public class myCustomPlugin extends Plugin {

    /**
     * Set only by load(); every static entry point reads it to find the live plugin instance, so
     * until load() has run they all find none.
     */
    public static Bridge staticBridge;
    /**
     * Event name emitted by handleDynamicLink_; web listeners must subscribe to exactly this
     * string.
     */
    private static final String EVENT_DEEP_LINK = "deepLinkOpen";
    /**
     * Event name emitted by sendNewSMS; the constant's name and value are the same text.
     */
    private static final String newSMSreceived = "newSMSreceived";
    /**
     * Holds at most one pending push message: a second message delivered while no instance is
     * reachable overwrites the first, and load() emits and clears whatever is left.
     */
    public static RemoteMessage lastMessage;
    /**
     * Created in load(); requestAndShowReview calls it without a null check, so it depends on
     * load() having run first.
     */
    private com.google.android.play.core.review.ReviewManager reviewManager;
    /**
     * Last ReviewInfo obtained by requestAndShowReview; each call to that method replaces it with
     * a fresh one.
     */
    private ReviewInfo reviewInfo;
    public static myCustomPlugin getmyCustomPluginInstance() {
        // Returns null until load() has stored the bridge, when getWebView() is null, or when no plugin is
        // registered under the name. Callers must handle null.
        if(myCustomPlugin.staticBridge == null || myCustomPlugin.staticBridge.getWebView() == null) return null;
        // The lookup uses the same name as @CapacitorPlugin; if one is renamed without the other,
        // the handle is null and every static entry point silently does nothing.
        PluginHandle handle = myCustomPlugin.staticBridge.getPlugin("pgPlugin");
        return handle == null ? null : (myCustomPlugin)handle.getInstance();
    }

    /**
     * Static entry for native code; unlike push messages, a link that arrives while no instance is
     * reachable is dropped rather than buffered.
     */
    public static void handleDynamicLink(String url) {
        myCustomPlugin instance = getmyCustomPluginInstance();
        if (instance != null) {
            instance.handleDynamicLink_(url);
        }
    }
    /**
     * Same lookup as handleDynamicLink, so an SMS value is also lost when no instance can be
     * found.
     */
    public static void onNewSMS(String value) {
        myCustomPlugin instance = getmyCustomPluginInstance();
        if (instance != null) {
            instance.sendNewSMS(value);
        }
    }
    /**
     * Delivers straight away when the plugin is reachable; otherwise the message is kept for
     * load() to replay once the bridge is set.
     */
    public static void sendRemoteMessage(RemoteMessage msg) {
        myCustomPlugin instance = getmyCustomPluginInstance();
        if (instance != null) {
            instance.fireNotification(msg);
        }else{
            // Only the latest message survives here, since this is a single field and not a queue.
            myCustomPlugin.lastMessage = msg;
        }
    }






    /**
     * Tracks one Adjust event built from the event token; eventName decides how much of the JSON
     * payload is applied. Names in the first list are tracked bare, the four in the second list
     * get callback and partner parameters, and only purchase also gets revenue and deduplication
     * data. Any other name is tracked bare too, because it skips the parameter block and still
     * reaches the trackEvent after it.
     */
    @PluginMethod
    public void adjustEvents(PluginCall call) {
        String token = call.getString("token");
        String eventName = call.getString("eventName");
        // params, callback_params and partner_params arrive as JSON text, each expected to be an
        // array of objects whose key/value pairs become event parameters.
        String params = call.getString("params");
        String callbackParams = call.getString("callback_params");
        String partnerParams = call.getString("partner_params");

        // token and eventName are the only fields that cause a rejection; bad JSON further down
        // resolves with status false instead.
        if (token == null || eventName == null) {
            call.reject("Missing required parameters");
            return;
        }

        // The event object is created before the name check so that both the bare path and the
        // parameter path track the same object.
        AdjustEvent adjustEvent = new AdjustEvent(token);

        // These names return early, so any callback_params, partner_params or params sent with
        // them are never parsed.
        if (eventName.equals("login") || eventName.equals("remove_from_cart") || eventName.equals("view_item_list") || eventName.equals("view_item") || eventName.equals("add_payment_info")) {
            Adjust.trackEvent(adjustEvent);
            JSObject result = new JSObject();
            result.put("status", true);
            call.resolve(result);
            return;
        }

        try {
            if (eventName.equals("add_to_cart") || eventName.equals("sign_up") || eventName.equals("begin_checkout") || eventName.equals("purchase")) {
                // Each array element may hold several keys, and all of them are flattened into one
                // parameter list. Values of any type, arrays included, are sent as their JSON text
                // through toString. Example: [{"a":1},{"b":[2]}] adds a="1" and b="[2]".
                if (callbackParams != null) {
                    JSONArray callbackArray = new JSONArray(callbackParams);
                    for (int i = 0; i < callbackArray.length(); i++) {
                        JSONObject callbackObject = callbackArray.getJSONObject(i);
                        Iterator<String> keys = callbackObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = callbackObject.get(key);
                            if (value instanceof JSONArray) {
                                adjustEvent.addCallbackParameter(key, value.toString());
                            } else {
                                adjustEvent.addCallbackParameter(key, value.toString());
                            }
                        }
                    }
                }

                // Partner parameters follow the same flattening as callback parameters, so the
                // same example gives the same key/value strings.
                if (partnerParams != null) {
                    JSONArray partnerArray = new JSONArray(partnerParams);
                    for (int i = 0; i < partnerArray.length(); i++) {
                        JSONObject partnerObject = partnerArray.getJSONObject(i);
                        Iterator<String> keys = partnerObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = partnerObject.get(key);
                            if (value instanceof JSONArray) {
                                adjustEvent.addPartnerParameter(key, value.toString());
                            } else {
                                adjustEvent.addPartnerParameter(key, value.toString());
                            }
                        }
                    }
                }

                // Only purchase reads params, and within it only the revenue and transaction_id
                // keys are used; other keys are ignored.
                if (eventName.equals("purchase") && params != null) {
                    JSONArray paramsArray = new JSONArray(params);
                    for (int i = 0; i < paramsArray.length(); i++) {
                        JSONObject paramObject = paramsArray.getJSONObject(i);
                        Iterator<String> keys = paramObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = paramObject.get(key);

                            // Revenue must be a JSON number. A quoted "12.5" fails the Number
                            // check and is skipped, so the event goes out without revenue.
                            // {"revenue": 25} sets 25.0 in the fixed currency SAR.
                            if ("revenue".equals(key) && value instanceof Number) {
                                adjustEvent.setRevenue(((Number) value).doubleValue(), "SAR");
                            }
                            // One transaction_id string is used as both the deduplication id and
                            // the purchase token; a numeric id fails the String check and sets
                            // neither.
                            if("transaction_id".equals(key) && value instanceof String) {
                                adjustEvent.setDeduplicationId((String) value);
                                adjustEvent.setPurchaseToken((String) value);
                            }
                        }
                    }
                }
            }

            // Tracking happens only after all parsing succeeded, so a malformed payload sends
            // nothing at all.
            Adjust.trackEvent(adjustEvent);
            JSObject result = new JSObject();
            result.put("status", true);
            call.resolve(result);

        } catch (JSONException e) {
            // Reached when a string is not a JSON array or an element is not an object; the call
            // resolves with status false rather than being rejected.
            e.printStackTrace();
            JSObject result = new JSObject();
            result.put("status", false);
            call.resolve(result);
        } catch (Exception e) {
            // Any other runtime failure is reported the same way, so the web side sees only a
            // false status and never a rejection from this block.
            e.printStackTrace();
            JSObject result = new JSObject();
            result.put("status", false);
            call.resolve(result);
        }
    }





    //Insider Code

    @PluginMethod
    public void insiderPurchase(PluginCall call) {
        // Records each item of the items JSON array as a purchase keyed by its uniqueSaleID; only
        // an eventType of purchase is handled.
        String eventType = call.getString("eventType");

        if (eventType.equals("purchase")) {
            String jsonArray = call.getString("items");
            try {
                // items must be JSON text holding an array of objects, and each object must carry
                // all the keys read below.
                JSONArray itemsArray = new JSONArray(jsonArray);
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject item = itemsArray.getJSONObject(i);


                    // Every get call throws when its key is missing or has the wrong type, which
                    // jumps to the catch and stops the loop. Items already handed to the SDK
                    // before the failing one stay sent, but the call still resolves false.
                    String itemId = item.getString("withID");
                    String itemName = item.getString("name");
                    JSONArray taxs = item.getJSONArray("taxonomy");
                    String image = item.getString("imageURL");
                    double price = item.getDouble("price");
                    String  currency = item.getString("currency");
                    String size = item.getString("size");
                    int quantity = item.getInt("quantity");
                    String uniqueSaleID = item.getString("uniqueSaleID");
                    String promotionName = item.getString("promotionName");
                    String promotionCode = item.getString("promotionCode");
                    JSONArray dough = item.getJSONArray("dough");
                    JSONArray toppings = item.getJSONArray("toppings");



                    String branchName = item.getString("branch_name");
                    String orderType = item.getString("order_type");
                    String lastOrderType = item.getString("last_order_type");
                    String paymentMethod = item.getString("payment_method");
                    // These three use opt variants, so missing values default to false, 0.0 and
                    // 0.0 instead of aborting the item.
                    boolean redeemRewardPoints = item.optBoolean("redeem_reward_points", false);
                    double pointsPaidAmount = item.optDouble("points_paid_amount", 0.0);
                    double walletPaidAmount = item.optDouble("wallet_paid_amount", 0.0);


                    List<String> taxsArrayList = new ArrayList<>();
                    List<String> doughArrayList = new ArrayList<>();
                    List<String> toppingsArrayList = new ArrayList<>();

                    for (int j = 0; j < taxs.length(); j++) {
                        try {
                            taxsArrayList.add(taxs.getString(j));
                        } catch (JSONException e) {
                            // skip entries that cannot be read as strings
                        }
                    }

                    for (int j = 0; j < dough.length(); j++) {
                        try {
                            doughArrayList.add(dough.getString(j));
                        } catch (JSONException e) {
                            // skip entries that cannot be read as strings
                        }
                    }

                    for (int j = 0; j < toppings.length(); j++) {
                        try {
                            toppingsArrayList.add(toppings.getString(j));
                        } catch (JSONException e) {
                            // skip entries that cannot be read as strings
                        }
                    }


                    // The builder takes String arrays; an empty JSON array gives a zero-length
                    // array, and any skipped entries make the array shorter than the JSON one
                    // while keeping the order of the rest.
                    String[] taxsArray = taxsArrayList.toArray(new String[0]);
                    String[] doughArray = doughArrayList.toArray(new String[0]);
                    String[] toppingsArray = toppingsArrayList.toArray(new String[0]);

                    // The product starts from id, name, taxonomy, image, price and currency. The
                    // remaining item values, including branch, order type and payment fields that
                    // only this method reads, are chained on under fixed key names, and the result
                    // is passed together with uniqueSaleID.
                    Insider.Instance.x(uniqueSaleID,
                            Insider.Instance.createNewProduct(itemId, itemName, taxsArray, image, price, currency )
                                    .t(size)
                                    .r(quantity)
                                    .q(promotionName)
                                    .o("promotionCode", promotionCode)
                                    .l("dough", doughArray)
                                    .l("toppings", toppingsArray)
                                    .o("branch_name", branchName)
                                    .o("order_type", orderType)
                                    .o("last_order_type", lastOrderType)
                                    .o("payment_method", paymentMethod)
                                    .m("redeem_reward_points", redeemRewardPoints)
                                    .n("points_paid_amount", pointsPaidAmount)
                                    .n("wallet_paid_amount", walletPaidAmount)


                    );

                }

                // Reached only after every item has been handed on without a parse error.
                JSObject result = new JSObject();
                result.put("status", true);
                call.resolve(result);


            } catch (JSONException e) {

                // Resolves false instead of rejecting, so web callers must check status to detect
                // a bad payload.
                JSObject result = new JSObject();
                result.put("status", false);
                call.resolve(result);
                e.printStackTrace();
            }
        }
    }

    @PluginMethod
    public void cartCleared(PluginCall call){
        // Takes no arguments; resolves true once k() returns.
        Insider.Instance.k();

        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);
    }

    @PluginMethod
    public void visitCartPage(PluginCall call){
        // Sends the whole cart in one call: each object in the insiderProducts JSON array becomes
        // a product, and the collected array is passed to T after the loop.
        String insiderProducts = call.getString("insiderProducts");
        try {
            JSONArray itemsArray = new JSONArray(insiderProducts);

            List<InsiderProduct> products = new ArrayList<>();

            // Unlike insiderPurchase, a bad item aborts before anything is sent, because T is
            // called only once the loop has finished; the call then resolves false.
            for(int i = 0 ; i < itemsArray.length(); i++){
                JSONObject item = itemsArray.getJSONObject(i);

                // Cart items need no uniqueSaleID or order fields, but every key read here is
                // still required, and a missing one throws.
                String itemId = item.getString("withID");
                String itemName = item.getString("name");
                JSONArray taxs = item.getJSONArray("taxonomy");
                String image = item.getString("imageURL");
                double price = item.getDouble("price");
                String  currency = item.getString("currency");
                String size = item.getString("size");
                int quantity = item.getInt("quantity");
                String promotionName = item.getString("promotionName");
                String promotionCode = item.getString("promotionCode");
                JSONArray dough = item.getJSONArray("dough");
                JSONArray toppings = item.getJSONArray("toppings");

                List<String> taxsArrayList = new ArrayList<>();
                List<String> doughArrayList = new ArrayList<>();
                List<String> toppingsArrayList = new ArrayList<>();

                for (int j = 0; j < taxs.length(); j++) {
                    try {
                        taxsArrayList.add(taxs.getString(j));
                    } catch (JSONException e) {
                        // skip entries that cannot be read as strings
                    }
                }

                for (int j = 0; j < dough.length(); j++) {
                    try {
                        doughArrayList.add(dough.getString(j));
                    } catch (JSONException e) {
                        // skip entries that cannot be read as strings
                    }
                }


                for (int j = 0; j < toppings.length(); j++) {
                    try {
                        toppingsArrayList.add(toppings.getString(j));
                    } catch (JSONException e) {
                        // skip entries that cannot be read as strings
                    }
                }

                String[] taxsArray = taxsArrayList.toArray(new String[0]);
                String[] doughArray = doughArrayList.toArray(new String[0]);
                String[] toppingsArray = toppingsArrayList.toArray(new String[0]);


                // Built with the same base fields and chained values as the add-to-cart path, so
                // cart products carry the same shape across both events.
                InsiderProduct product = Insider.Instance.createNewProduct(itemId, itemName, taxsArray, image, price, currency)
                        .t(size)
                        .r(quantity)
                        .q(promotionName)
                        .o("promotionCode", promotionCode)
                        .l("dough", doughArray)
                        .l("toppings", toppingsArray);


                products.add(product);

            }
            // An empty insiderProducts array still reaches this call, with a zero-length product
            // array.
            InsiderProduct[] productsArray = products.toArray(new InsiderProduct[0]);
            Insider.Instance.T(productsArray);

            JSObject result = new JSObject();
            result.put("status", true);
            call.resolve(result);


        }catch (JSONException e)
        {
            // No stack trace is printed here, unlike the purchase path, so parse failures leave no
            // log.
            JSObject result = new JSObject();
            result.put("status", false);
            call.resolve(result);
        }

    }

    @PluginMethod
    public void insiderAddOrRemoveCart(PluginCall call) {
        // Handles add_to_cart and remove_from_cart from flat call arguments instead of a JSON
        // string.
        String eventType = call.getString("eventType");

        if (eventType.equals("add_to_cart") || eventType.equals("remove_from_cart")) {
            String itemId = call.getString("withID");
            String itemName = call.getString("name");
            // Array arguments fall back to an empty JSArray, so their loops run zero times when
            // absent; the scalar getters return null for absent keys.
            JSONArray taxs = call.getArray("taxonomy", new JSArray());
            String image = call.getString("imageURL");
            Double price = call.getDouble("price");
            String currency = call.getString("currency");
            String size = call.getString("size");
            Integer quantity = call.getInt("quantity");
            String promotionName = call.getString("promotionName");
            String promotionCode = call.getString("promotionCode");
            JSONArray dough = call.getArray("dough", new JSArray());
            JSONArray toppings = call.getArray("toppings", new JSArray());

            List<String> taxsList = new ArrayList<>();
            List<String> doughList = new ArrayList<>();
            List<String> toppingsList = new ArrayList<>();

            for (int i = 0; i < taxs.length(); i++) {
                try {
                    taxsList.add(taxs.getString(i));
                } catch (JSONException e) {
                    // skip entries that cannot be read as strings
                }
            }

            for (int i = 0; i < dough.length(); i++) {
                try {
                    doughList.add(dough.getString(i));
                } catch (JSONException e) {
                    // skip entries that cannot be read as strings
                }
            }

            for (int i = 0; i < toppings.length(); i++) {
                try {
                    toppingsList.add(toppings.getString(i));
                } catch (JSONException e) {
                    // skip entries that cannot be read as strings
                }
            }

            String[] taxsArray = taxsList.toArray(new String[0]);
            String[] doughArray = doughList.toArray(new String[0]);
            String[] toppingsArray = toppingsList.toArray(new String[0]);

            // The product is built for both event types, although the removal branch only uses
            // itemId.
            InsiderProduct product = Insider.Instance.createNewProduct(itemId, itemName, taxsArray, image, price, currency)
                    .t(size)
                    .r(quantity)
                    .q(promotionName)
                    .o("promotionCode", promotionCode)
                    .l("dough", doughArray)
                    .l("toppings", toppingsArray);

            // Adding passes the full product to w, while removing passes only itemId to y.
            if (eventType.equals("add_to_cart")) {
                Insider.Instance.w(product);

                JSObject result = new JSObject();
                result.put("status", true);
                call.resolve(result);
            } else {
                Insider.Instance.y(itemId);

                JSObject result = new JSObject();
                result.put("status", true);
                call.resolve(result);

            }
        }
    }

    @PluginMethod
    public void insiderproductPageView(PluginCall call) {
        // Reads the same flat arguments as insiderAddOrRemoveCart, but only for eventType
        // productPageView, and passes the built product to W.
        String eventType = call.getString("eventType");

        if (eventType.equals("productPageView")) {
            String itemId = call.getString("withID");
            String itemName = call.getString("name");
            JSONArray taxs = call.getArray("taxonomy", new JSArray());
            String image = call.getString("imageURL");
            Double price = call.getDouble("price");
            String currency = call.getString("currency");
            String size = call.getString("size");
            Integer quantity = call.getInt("quantity");
            String promotionName = call.getString("promotionName");
            String promotionCode = call.getString("promotionCode");
            JSONArray dough = call.getArray("dough", new JSArray());
            JSONArray toppings = call.getArray("toppings", new JSArray());

            List<String> taxsList = new ArrayList<>();
            List<String> doughList = new ArrayList<>();
            List<String> toppingsList = new ArrayList<>();

            for (int i = 0; i < taxs.length(); i++) {
                try {
                    taxsList.add(taxs.getString(i));
                } catch (JSONException e) {
                    // skip entries that cannot be read as strings
                }
            }

            for (int i = 0; i < dough.length(); i++) {
                try {
                    doughList.add(dough.getString(i));
                } catch (JSONException e) {
                    // skip entries that cannot be read as strings
                }
            }

            for (int i = 0; i < toppings.length(); i++) {
                try {
                    toppingsList.add(toppings.getString(i));
                } catch (JSONException e) {
                    // skip entries that cannot be read as strings
                }
            }

            String[] taxsArray = taxsList.toArray(new String[0]);
            String[] doughArray = doughList.toArray(new String[0]);
            String[] toppingsArray = toppingsList.toArray(new String[0]);

            // The product is built and handed on in one expression because it is not needed
            // afterwards.
            Insider.Instance.W(Insider.Instance.createNewProduct(itemId, itemName, taxsArray, image, price, currency)
                    .t(size)
                    .r(quantity)
                    .q(promotionName)
                    .o("promotionCode", promotionCode)
                    .l("dough", doughArray)
                    .l("toppings", toppingsArray));

            JSObject result = new JSObject();
            result.put("status", true);
            call.resolve(result);
        }
    }

    @PluginMethod
    public void insiderUser(PluginCall call) {



        // Copies profile fields from the call onto the user object returned by n(); only an
        // eventType of user is handled.
        String eventType = call.getString("eventType");

        if (eventType.equals("user")) {
            // Every field has a default, so absent arguments become empty strings, false or 0
            // rather than null.
            String name = call.getString("name", "");
            Boolean emailOptin = call.getBoolean("email_optin", false);
            Boolean gdprOptin = call.getBoolean("gdpr_optin", false);
            String language = call.getString("language", "");
            String locale = call.getString("locale", "");
            String userUUId = call.getString("uuid", "");
            String phoneNumber = call.getString("phone_number", "");
            String email = call.getString("email", "");
            Integer transaction_count = call.getInt("transaction_count", 0);
            Boolean has_transacted = call.getBoolean("has_transacted", false);
            Boolean push = call.getBoolean("push", false);
            String birthDate = call.getString("birthDate", "");

            Integer loyalty_points = call.getInt("loyalty_points", 0);
            String loyalty_status  = call.getString("loyalty_status", "");
            Integer loyalty_expiry_points  = call.getInt("loyalty_expiry_points", 0);
            String loyalty_expiry_date = call.getString("loyalty_expiry_date", "");
            Integer wallet_balance = call.getInt("wallet_balance", 0);



            // All later profile calls go through this one object, so the fields and identifiers
            // below attach to the same user.
            InsiderUser userBuilder = Insider.Instance.n();


            (Insider.Instance).L(gdprOptin);
            // Fields with dedicated methods use them, while transaction, flag and loyalty values
            // are attached under fixed key names through s, p and t.
            userBuilder
                    .C(name)
                    .v(emailOptin)
                    .z(language)
                    .A(locale)
                    .s("transaction_count", transaction_count)
                    .p("has_transacted", has_transacted)
                    .H(push)
                    .s("loyalty_points", loyalty_points)
                    .t("loyalty_status", loyalty_status)
                    .s("loyalty_expiry_points", loyalty_expiry_points)
                    .s("wallet_balance", wallet_balance);


            // Dates are parsed only when non-empty; the pattern needs date, a literal T, time and
            // a numeric zone offset. A string that does not match is logged and the date is left
            // off, while the fields set above stay in place.
            if (!loyalty_expiry_date.equals("")) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

                try {
                    Date date = df.parse(loyalty_expiry_date);
                    userBuilder.q("loyalty_expiry_date", date);
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            }

            // birthDate follows the same rule and pattern as loyalty_expiry_date but goes to l
            // instead of a named key.
            if (!birthDate.equals("")) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

                try {
                    Date date = df.parse(birthDate);
                    userBuilder.l(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Email, phone and uuid are grouped on an identifiers object passed with j; absent
            // values arrive as empty strings, not null.
            InsiderIdentifiers identity = new InsiderIdentifiers();
            identity
                    .b(email)
                    .c(phoneNumber)
                    .d(userUUId);

            userBuilder.j(identity);


            // Resolves true even when a date failed to parse, since those errors are only printed.
            JSObject result = new JSObject();
            result.put("status", true);
            call.resolve(result);
        }
    }

    @PluginMethod
    public void visitHomePage(PluginCall call) {
        // Takes no arguments; resolves true once U() returns.
        Insider.Instance.U();

        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);
    }

    @PluginMethod
    public void visitListingPage(PluginCall call) {
        // Wraps the single taxonomy string into a one-element array; a missing argument gives an
        // array holding one null.
        String taxonomy = call.getString("taxonomy");

        String[] taxonomyArray = {taxonomy};

        Insider.Instance.V(taxonomyArray);

        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);
    }

    @PluginMethod
    public void visitCheckoutPage(PluginCall call) {
        // src defaults to "P" and transaction_amount to 0.0 when the caller omits them.
        String src = call.getString("src", "P");
        Double transaction_amount = call.getDouble("transaction_amount", 0.0);


        // tagEvent returns an event object; build() is called only after all parameters have been
        // added.
        InsiderEvent event = Insider.Instance.tagEvent("checkout_page_view");
        event.addParameterWithString("src", src);
        event.addParameterWithDouble("transaction_amount", transaction_amount);
        event.build();

        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);
    }

    @PluginMethod
    public void visitPromotionPage(PluginCall call) {
        // Same src default as the checkout event; here the whole event is built in one chained
        // expression.
        String src = call.getString("src", "P");

        Insider.Instance.tagEvent("promotion_page_view").addParameterWithString("src", src).build();

        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);
    }

    @PluginMethod
    public void BannerClick(PluginCall call) {
        // Unlike the checkout event, these strings have no defaults, so absent values are passed
        // on as null.
        String promo_id = call.getString("promo_id");
        String description = call.getString("description");

        InsiderEvent event = Insider.Instance.tagEvent("banner_click");
        event.addParameterWithString("promo_id", promo_id);
        event.addParameterWithString("description", description);
        event.build();

        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);
    }

    @PluginMethod
    public void CouponApplied(PluginCall call) {
        String promo_code = call.getString("promo_code");
        String description = call.getString("description");
        String id = call.getString("id");

        // All three string parameters are passed on as read, each null when absent.
        InsiderEvent event = Insider.Instance.tagEvent("coupon_applied");
        event.addParameterWithString("promo_code", promo_code);
        event.addParameterWithString("description", description);
        event.addParameterWithString("id", id);
        event.build();

        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);
    }


   @PluginMethod
    public void wallet_points_added(PluginCall call) {
        // The event is created first so the optional expiry date can be attached only when it
        // parses; value defaults to 0.
        InsiderEvent event = Insider.Instance.tagEvent("wallet_points_added");

        Integer value = call.getInt("value", 0);
        String expiry_date = call.getString("expiry_date", "");



        // An empty expiry_date skips parsing, and an unparseable one is printed and left off, so
        // the event is still built with value alone.
        if (!expiry_date.equals("")) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

            try {
                Date date = df.parse(expiry_date);
                event.addParameterWithDate("expiry_date", date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        event.addParameterWithInt("value", value);
        event.build();

        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);

   }

   @PluginMethod
    public void points_spent(PluginCall call) {

       // value defaults to 0 when absent, so an omitted amount is sent as zero.
       InsiderEvent event = Insider.Instance.tagEvent("points_spent");

       Integer value = call.getInt("value", 0);

       event.addParameterWithInt("value", value);
       event.build();


       JSObject result = new JSObject();
       result.put("status", true);
       call.resolve(result);
   }

   @PluginMethod
   public void ratingInsider(PluginCall call) {
        // The event name comes from the caller, so one method can tag differently named rating
        // events; storeurl defaults to empty and score to 0.
        String ratingEventName = call.getString("ratingEventName");
        String storeurl = call.getString("storeurl", "");
        Integer score = call.getInt("score", 0);
        InsiderEvent event = Insider.Instance.tagEvent(ratingEventName);
        event.addParameterWithString("storeurl", storeurl);
        event.addParameterWithInt("score", score);
        event.build();
        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);

   }

    @PluginMethod
    public void dataDogLogger(PluginCall call) {
        // Forwards the raw data string to the logger held by MainActivity. An exception from d is
        // passed to a together with the exception, and the call resolves with no payload either
        // way.
        String data = call.getString("data");
        try {
            MainActivity.logger.d(data);
        } catch (Exception e){
            MainActivity.logger.a("Error dataDog",e);
        }
        call.resolve();
    }

    @PluginMethod
    public void signUpConfirmation(PluginCall call) {
        // Takes no arguments and does no native work; it only resolves status true.
        JSObject result = new JSObject();
        result.put("status", true);
        call.resolve(result);
    }

    @PluginMethod
    public void setAdjustInsiderPartnerParam(PluginCall call) {
        // Copies the string returned by Insider's o() into Adjust as a global partner parameter
        // named insider_id, so later Adjust events carry it.
        Log.d("AdjustInsider", "setAdjustInsiderPartnerParam called");
        
        try {
            // Get Insider ID from Insider
            String insiderId = Insider.Instance.o();
            Log.d("AdjustInsider", "Insider ID retrieved: " + insiderId);
            
            // Null and empty are both treated as unavailable, so an empty id is never registered
            // with Adjust.
            if (insiderId != null && !insiderId.isEmpty()) {
                // Set the global partner parameter for Adjust
                Adjust.addGlobalPartnerParameter("insider_id", insiderId);
                Log.d("AdjustInsider", "Adjust Global Partner Parameter set successfully");
                
                JSObject result = new JSObject();
                // status here is a string, "success" or "error", unlike the boolean status most
                // other methods return, so callers must compare strings.
                result.put("status", "success");
                result.put("insider_id", insiderId);
                call.resolve(result);
            } else {
                Log.w("AdjustInsider", "Insider ID is null or empty");
                JSObject result = new JSObject();
                result.put("status", "error");
                result.put("message", "Insider ID not available");
                call.resolve(result);
            }
        } catch (Exception e) {
            // Exceptions also resolve rather than reject, with the exception message placed in
            // message.
            Log.e("AdjustInsider", "Error setting Adjust partner param: " + e.getMessage());
            e.printStackTrace();
            JSObject result = new JSObject();
            result.put("status", "error");
            result.put("message", e.getMessage());
            call.resolve(result);
        }
    }

   //Insider Code

    @Override
    public void load() {
        // Publishing the bridge first is what lets the static entry points find this instance from
        // now on.
        myCustomPlugin.staticBridge = this.bridge;
        // Replays the one buffered push message, then clears it so it is not emitted a second
        // time.
        if(myCustomPlugin.lastMessage != null) {
            fireNotification(myCustomPlugin.lastMessage);
            myCustomPlugin.lastMessage = null;
        }
        // requestAndShowReview relies on this manager being created here.
        reviewManager = ReviewManagerFactory.create(getContext());
    }

    /**
     * The third argument true asks Capacitor to retain the event while no listener is registered,
     * so a web listener added later still receives it.
     */
    public void sendNewSMS(String value_) {
        JSObject data = new JSObject();
        data.put("value", value_);
        notifyListeners(newSMSreceived, data, true);
    }

    /**
     * Same retention as sendNewSMS, so a deep link opened before the web layer subscribes is still
     * delivered.
     */
    public void handleDynamicLink_(String url) {
        JSObject data = new JSObject();
        data.put("url", url);
        notifyListeners(EVENT_DEEP_LINK, data, true);
    }

    /**
     * Converts a RemoteMessage into the JSON shape the web listener sees: id, a data map copied
     * key by key, and title, body, click_action and link only when the message has a notification
     * part.
     */
    public void fireNotification(RemoteMessage message) {
        JSObject notification = new JSObject();
        JSObject data = new JSObject();
        notification.put("id", message.getMessageId());
        for(String key: message.getData().keySet()) data.put(key, message.getData().get(key));
        notification.put("data", data);
        RemoteMessage.Notification internalNotification = message.getNotification();
        if(internalNotification != null) {
            notification.put("title", internalNotification.getTitle());
            notification.put("body", internalNotification.getBody());
            notification.put("click_action", internalNotification.getClickAction());
            Uri link = internalNotification.getLink();
            // link is added only when present, so listeners must treat it as optional.
            if(link != null) notification.put("link", link.toString());
        }
        // The event name ends in an underscore, and web listeners must use that exact string.
        notifyListeners("pushNotificationReceived_", notification, true);
    }

    @Override
    protected void handleOnNewIntent(Intent intent) {
        // super runs first so Capacitor's own new-intent handling still takes place.
        super.handleOnNewIntent(intent);

        BaseBundle extras = intent.getExtras();
        // Only intents carrying google.message_id are treated as a tapped push; others pass
        // through untouched.
        if (extras != null && extras.containsKey("google.message_id")) {
            JSObject notification = new JSObject();
            JSObject data = new JSObject();
            for (String key : extras.keySet()) {
                Log.w("LOG", key + " : " + extras.get(key));
                // The message id becomes the notification id, and every other extra goes into data
                // as a string, with null values kept as null.
                if (key.equals("google.message_id")) {
                    notification.put("id", extras.get(key));
                } else {
                    Object value = extras.get(key);
                    data.put(key, value != null ? value.toString() : null);
                }
            }
            notification.put("data", data);
            JSObject actionEvent = new JSObject();
            // Every such intent is reported with the action tap.
            actionEvent.put("actionId", "tap");
            actionEvent.put("notification", notification);
            notifyListeners("pushNotificationActionPerformed_", actionEvent, true);
        }

    }

    @PluginMethod
    public void requestAndShowReview(PluginCall call) {
        // Chains two async tasks: the review info is requested first, then the flow is launched on
        // the current activity. The call resolves only after the second task completes and rejects
        // if either step fails.
        Task<ReviewInfo> reviewInfoTask = reviewManager.requestReviewFlow();
        reviewInfoTask.addOnCompleteListener(task_1 -> {
            if (task_1.isSuccessful()) {
                // Stored in the field, though each call fetches a fresh one before launching.
                reviewInfo = task_1.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(getActivity(), reviewInfo);
                flow.addOnCompleteListener(task_2 -> {
                    if (task_2.isSuccessful()) {
                        JSObject response = new JSObject();
                        response.put("status", "success");
                        call.resolve(response);
                    } else {
                        call.reject("Review flow failed.");
                    }
                });
            } else {
                call.reject("Failed to request review info.");
            }
        });
    }

    @PluginMethod
    public void changeAppIcon(PluginCall call) {
        // Only a null or empty name is rejected; any other value goes to AppIconManager without
        // further checks here.
        String iconName = call.getString("icon");
        if (iconName == null || iconName.isEmpty()) {
            call.reject("Icon is missing or invalid.");
            return;
        }

        AppIconManager appIconManager = new AppIconManager(getContext());
        appIconManager.setCurrentIcon(iconName);

        JSObject response = new JSObject();
        response.put("status", true);
        call.resolve(response);
    }

    @PluginMethod
    public void saveBiometricToken(PluginCall call) {
        // Only a null or empty token is rejected. Each biometric method builds its own
        // BiometricHelper from the context, so nothing is shared through a field in this class.
        String accessToken = call.getString("token");
        if (accessToken == null || accessToken.isEmpty()) {
            call.reject("Token is missing or invalid.");
            return;
        }
        // Instantiate BiometricHelper
        BiometricHelper biometricHelper = new BiometricHelper(getContext());
        biometricHelper.saveToken(accessToken);
        // Return success response to JavaScript
        JSObject response = new JSObject();
        response.put("status", true);
        call.resolve(response);
    }

    @PluginMethod
    public void getBiometricToken(PluginCall call) {
        BiometricHelper biometricHelper = new BiometricHelper(getContext());
        // The token from getToken is returned as access_token, and status is true in every case,
        // so callers must inspect access_token itself.
        String token = biometricHelper.getToken();
        JSObject response = new JSObject();
        response.put("status", true);
        response.put("message", "Token retrieval initiated. Follow biometric prompt.");
        response.put("access_token", token);
        response.put("finger", true);
        call.resolve(response);
    }
    
    @PluginMethod
    public void isBiometricTokenAvailable(PluginCall call) {
        BiometricHelper biometricHelper = new BiometricHelper(getContext());
        // status carries the result of hasToken directly, with a message chosen to match it.
        boolean hasToken = biometricHelper.hasToken();
        JSObject response = new JSObject();
        response.put("status", hasToken);
        response.put("message", hasToken ? "A token is available." : "No token is available.");
        call.resolve(response);
    }

    @PluginMethod
    public void deleteBiometricToken(PluginCall call) {
        BiometricHelper biometricHelper = new BiometricHelper(getContext());
        // Resolves true once deleteToken returns; no result from the helper is checked here.
        biometricHelper.deleteToken();
        JSObject response = new JSObject();
        response.put("status", true);
        response.put("message", "Token deletion initiated.");
        call.resolve(response);
    }
    
    @PluginMethod
    public void isBiometricAvailable(PluginCall call) {
        BiometricHelper biometricHelper = new BiometricHelper(getContext());
        // status mirrors isBiometricAvailable, so false means the device check failed, not that
        // the call failed.
        boolean isAvailable = biometricHelper.isBiometricAvailable();
        JSObject response = new JSObject();
        response.put("status", isAvailable);
        response.put("message", isAvailable ? "Biometric authentication is available." : "Biometric authentication is not available.");
        call.resolve(response);
    }




}
