/*
 * Android Service that runs its work as coroutines in its own scope. Each start command is packed
 * into a Message and handled by a MessageCoroutine. On destroy the running children are cancelled
 * and, unless uploads are disabled, an UploadDelayCoroutine is launched. All launches are children
 * of one Job on the Default dispatcher.
 */
package com.uxcam.service;

import kotlin.Lazy;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import app.session.DefaultInstanceHolder;
import app.session.FileRegistry;
import app.session.MessageCoroutine;
import app.session.OrchestratorHolder;
import app.session.UploadDelayCoroutine;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import kotlin.jvm.internal.Intrinsics;

import com.uxcam.datamodel.DataModelConfig;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class UploadService extends Service implements CoroutineScope {

    public final CompletableJob scope = JobKt.Job(null);
    public final OrchestratorHolder helper = new OrchestratorHolder();

    static {
        Lazy lazyHolder = FileRegistry.lazyHolder;
        DefaultInstanceHolder.get();

        String simpleName = UploadService.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "getSimpleName(...)");

        FileRegistry registry = DefaultInstanceHolder.get();
        registry.getClass();
        CollectionsKt.toList(new ArrayList<>(registry.paths));
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // Adding the job to the Default dispatcher makes each launch a child of scope that runs
        // off the main thread, which is what lets onDestroy cancel them.
        return scope.plus(Dispatchers.getDefault());
    }

    @Override
    public final IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Returning null means clients cannot bind; the service works only through start commands.
        return null;
    }

    @Override
    public final void onDestroy() {
        // Only the children are cancelled, not the job itself, so the launch below can still start
        // in this scope.
        JobKt.cancelChildren((Job) scope, (CancellationException) null);
        if (!DataModelConfig.uploadDisabled) {
            BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new UploadDelayCoroutine(this).run(continuation));
        } else {
            helper.getClass();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The extra wins, and the action is used only if the extra is absent or blank, e.g. extra
        // "" with action "sync" yields "sync".
        String stringExtra = intent != null ? intent.getStringExtra("arg_which_service") : null;
        if (stringExtra == null || StringsKt.isBlank(stringExtra)) {
            stringExtra = intent != null ? intent.getAction() : null;
        }
        if (stringExtra != null && !StringsKt.isBlank(stringExtra)) {
            Bundle bundle;
            // Existing extras are passed on unchanged even when the value came from the action;
            // only when there are no extras does a new bundle carry it under arg_which_service.
            if (intent == null || (bundle = intent.getExtras()) == null) {
                bundle = new Bundle();
                bundle.putString("arg_which_service", stringExtra);
            }

            helper.getClass();

            Message message = new Message();
            message.arg1 = startId;
            message.setData(bundle);
            BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new MessageCoroutine(this, message).run(continuation));
        }
        // Android does not restart the service after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        Intrinsics.checkNotNullParameter(rootIntent, "rootIntent");
        stopSelf();
    }

    public static final int DEFAULT_FLAG = 0;
}
