/*
 * Static one-line helpers with no shared state, so they can be called in any order. Each one
 * either builds a platform object (a tracing config builder, remote media user info, a
 * notification style, or credential-service actions, options, builders and entries) or passes its
 * arguments on to a view's saveAttributeDataForStyleable. Three of the methods have empty bodies.
 */
package androidx.transition;

import android.app.Notification;
import android.app.slice.Slice;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.service.credentials.Action;
import android.service.credentials.BeginGetCredentialOption;
import android.service.credentials.BeginGetCredentialRequest;
import android.service.credentials.BeginGetCredentialResponse;
import android.service.credentials.CredentialEntry;
import android.util.AttributeSet;
import android.webkit.TracingConfig;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class ImageViewUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Has an empty body, so calling it does nothing.
     */
    public static void m_5() {
    }

    public static TracingConfig.Builder m_4() {
        return new TracingConfig.Builder();
    }

    /**
     * The string and both ints go to the RemoteUserInfo constructor in the same order, so swapping
     * the two ints changes the result.
     */
    public static MediaSessionManager.RemoteUserInfo m(String str, int i, int i2) {
        return new MediaSessionManager.RemoteUserInfo(str, i, i2);
    }

    public static Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Passes all six arguments unchanged to the RecyclerView's own method and returns nothing.
     */
    public static void m(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    /**
     * Does the same for a ViewPager2.
     */
    public static void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static Action m(Slice slice) {
        return new Action(slice);
    }

    /**
     * The two strings are passed in order, so swapping them changes the option that is built.
     */
    public static BeginGetCredentialOption m(String str, String str2, Bundle bundle) {
        return new BeginGetCredentialOption(str, str2, bundle);
    }

    public static BeginGetCredentialRequest.Builder m_2() {
        return new BeginGetCredentialRequest.Builder();
    }

    public static BeginGetCredentialResponse.Builder m_3() {
        return new BeginGetCredentialResponse.Builder();
    }

    /**
     * Each entry is built from one option and one slice.
     */
    public static CredentialEntry m(BeginGetCredentialOption beginGetCredentialOption, Slice slice) {
        return new CredentialEntry(beginGetCredentialOption, slice);
    }

    /**
     * Has an empty body, like m_5 and m$2.
     */
    public static void m$1() {
    }

    public static void m$2() {
    }
}
