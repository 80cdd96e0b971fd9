package com.lanlenia.maestro.pizzamaestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarketingMethodsTest {
    private static final String PRODUCT = "withID: 'p1', name: 'Margherita', taxonomy: ['pizzas'], imageURL: 'u',"
            + " price: 42.0, currency: 'SAR', size: 'L', quantity: 2, promotionName: 'none', promotionCode: 'C',"
            + " dough: ['thin'], toppings: ['basil']";
    private static final String ITEM = "{\"withID\":\"%s\",\"name\":\"n\",\"taxonomy\":[\"t\"],\"imageURL\":\"u\","
            + "\"price\":1.5,\"currency\":\"SAR\",\"size\":\"S\",\"quantity\":1,\"uniqueSaleID\":\"sale-%1$s\","
            + "\"promotionName\":\"p\",\"promotionCode\":\"c\",\"dough\":[],\"toppings\":[],\"branch_name\":\"b\","
            + "\"order_type\":\"o\",\"last_order_type\":\"l\",\"payment_method\":\"%s\"}";

    private AppDriver app;

    @Before
    public void start() {
        app = AppDriver.start();
    }

    private JSONObject answer(String method, String options) {
        List<String> answers = app.call(method, options);
        assertEquals(answers.toString(), 1, answers.size());
        return AppDriver.message(answers.get(0));
    }

    private Object status(String method, String options) throws Exception {
        return answer(method, options).getJSONObject("data").get("status");
    }

    private static boolean logged(String message) {
        return AppDriver.logs("Insider").stream().anyMatch(line -> line.contains(message));
    }

    @Test
    public void adjustEventsTracksAnEventWithItsParametersAndChecksItsInput() throws Exception {
        assertEquals(true, status("adjustEvents", "{token: 't2', eventName: 'add_to_cart',"
                + " callback_params: '[{\"a\":1},{\"b\":[1,2]}]', partner_params: '[{\"c\":\"d\"}]'}"));
        assertEquals(false, status("adjustEvents", "{token: 't4', eventName: 'sign_up', partner_params: '{oops'}"));
        assertEquals("Missing required parameters",
                answer("adjustEvents", "{eventName: 'login'}").getJSONObject("error").getString("message"));
    }

    @Test
    public void purchaseReportsEachItemAndStopsAtTheFirstBadOne() throws Exception {
        String good = String.format(ITEM, "i1", "card");
        String bad = String.format(ITEM, "i2", "card").replace("\"payment_method\":\"card\",", "").replace(",\"payment_method\":\"card\"", "");
        String items = JSONObject.quote("[" + good + "," + bad + "]");

        assertEquals(false, status("insiderPurchase", "{eventType: 'purchase', items: " + items + "}"));
        assertTrue(logged("itemPurchased sale-i1"));
        assertFalse(logged("itemPurchased sale-i2"));
    }

    @Test
    public void cartPageSendsAllProductsOrNone() throws Exception {
        String product = "{" + PRODUCT.replace('\'', '"').replaceAll("(\\w+):", "\"$1\":") + "}";
        assertEquals(true, status("visitCartPage", "{insiderProducts: " + JSONObject.quote("[" + product + "," + product + "]") + "}"));
        assertTrue(logged("visitCartPage [{id=p1"));

        assertEquals(false, status("visitCartPage", "{insiderProducts: '[{\"withID\":\"p9\"}]'}"));
        assertFalse(logged("id=p9"));
    }

    @Test
    public void cartAddsAndRemovesProductsAndPageViewsReachTheSdk() throws Exception {
        assertEquals(true, status("insiderAddOrRemoveCart", "{eventType: 'add_to_cart', " + PRODUCT + "}"));
        assertTrue(logged("itemAddedToCart {id=p1, name=Margherita, taxonomy=[pizzas]"));
        assertEquals(true, status("insiderAddOrRemoveCart", "{eventType: 'remove_from_cart', " + PRODUCT + "}"));
        assertTrue(logged("itemRemovedFromCart p1"));
        assertEquals(true, status("insiderproductPageView", "{eventType: 'productPageView', " + PRODUCT + "}"));
        assertTrue(logged("visitProductDetailPage {id=p1"));
        assertEquals(true, status("visitListingPage", "{taxonomy: 'sides'}"));
        assertTrue(logged("visitListingPage [sides]"));
        assertEquals(true, status("visitHomePage", "{}"));
        assertEquals(true, status("cartCleared", "{}"));
        assertTrue(logged("cartCleared"));
    }

    @Test
    public void userAttributesAreSetAndABadDateIsLeftOut() throws Exception {
        assertEquals(true, status("insiderUser", "{eventType: 'user', name: 'Sara', email: 'e@x', gdpr_optin: true,"
                + " loyalty_points: 7, birthDate: 'yesterday', loyalty_expiry_date: '2027-01-01T00:00:00+0000'}"));
        assertTrue(logged("user name=Sara"));
        assertTrue(logged("user loyalty_points=7"));
        assertTrue(logged("user loyalty_expiry_date="));
        assertFalse(logged("user birthday="));
        assertTrue(logged("login {email=e@x, phone_number=, uuid=}"));
    }

    @Test
    public void customEventsCarryTheirParameters() throws Exception {
        assertEquals(true, status("visitCheckoutPage", "{}"));
        assertTrue(logged("tagEvent checkout_page_view {src=P, transaction_amount=0.0}"));
        assertEquals(true, status("wallet_points_added", "{value: 5, expiry_date: 'soon'}"));
        assertTrue(logged("tagEvent wallet_points_added {value=5}"));
        assertEquals(true, status("CouponApplied", "{promo_code: 'W10', description: 'd', id: 'c1'}"));
        assertTrue(logged("tagEvent coupon_applied {promo_code=W10, description=d, id=c1}"));
        assertEquals(true, status("ratingInsider", "{ratingEventName: 'rated', score: 4}"));
        assertTrue(logged("tagEvent rated {storeurl=, score=4}"));
    }
}
