/*
 * Stand-in for the marketing SDK's entry point (the SDK is not served by any registry). Members
 * are the ones the app calls, under the names it calls them by. It keeps what it is given (the
 * cart, the user, the consent, its own id) and writes each call to android.util.Log under "Insider";
 * it sends nothing.
 */
package com.pelteno.insider;

import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Insider {
    static final String TAG = "Insider";

    public static final Insider Instance = new Insider();

    private final Map<String, InsiderProduct> cart = new LinkedHashMap<>();
    private final InsiderUser currentUser = new InsiderUser();
    private String insiderId;
    private Boolean gdprConsent;

    private Insider() {
    }

    static void log(String what) {
        Log.i(TAG, what);
    }

    public InsiderProduct createNewProduct(String id, String name, String[] taxonomy, String imageUrl,
                                           double price, String currency) {
        return new InsiderProduct(id, name, taxonomy, imageUrl, price, currency);
    }

    /** A purchase of one product, keyed by its sale id. */
    public void x(String saleId, InsiderProduct product) {
        log("itemPurchased " + saleId + " " + product);
    }

    /** The cart was emptied. */
    public synchronized void k() {
        cart.clear();
        log("cartCleared");
    }

    /** The cart page was seen with these products. */
    public void T(InsiderProduct[] products) {
        log("visitCartPage " + Arrays.toString(products));
    }

    /** A product went into the cart. */
    public synchronized void w(InsiderProduct product) {
        cart.put(product.id, product);
        log("itemAddedToCart " + product + ", cart holds " + cart.keySet());
    }

    /** A product left the cart. */
    public synchronized void y(String productId) {
        cart.remove(productId);
        log("itemRemovedFromCart " + productId + ", cart holds " + cart.keySet());
    }

    /** A product page was seen. */
    public void W(InsiderProduct product) {
        log("visitProductDetailPage " + product);
    }

    /** The current user, whose attributes the app sets. */
    public InsiderUser n() {
        return currentUser;
    }

    /** GDPR consent. */
    public synchronized void L(boolean consent) {
        gdprConsent = consent;
        log("setGDPRConsent " + consent);
    }

    /** Whether the SDK is stopped: it stops once the user refuses GDPR consent. */
    synchronized boolean isStopped() {
        return Boolean.FALSE.equals(gdprConsent);
    }

    public void U() {
        log("visitHomePage");
    }

    public void V(String[] taxonomy) {
        log("visitListingPage " + Arrays.toString(taxonomy));
    }

    public InsiderEvent tagEvent(String name) {
        return new InsiderEvent(name);
    }

    /** This install's id, made on first use and kept from then on. */
    public synchronized String o() {
        if (insiderId == null) {
            insiderId = UUID.randomUUID().toString();
        }
        return insiderId;
    }

    public void putException(Exception e) {
        Log.e(TAG, "putException", e);
    }
}
