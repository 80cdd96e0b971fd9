/*
 * Lazily builds one ScreenVideoController on a single daemon thread and delivers it to callers
 * through callbacks. whenReady answers at once when an attempt has finished; otherwise it queues
 * the callback, and the first such caller submits initialize. initialize passes the new
 * controller, or null on failure, to every queued callback, and release tears the controller down
 * and resets the state. State changes happen under lock, and the generation counter lets a running
 * initialize detect a release that happened meanwhile.
 */
package app.session;

import com.uxcam.screenaction.log.Verbose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScreenVideoController2 {
    public static final AtomicReference currentInstance = new AtomicReference();
    public final ExecutorService executor;
    /**
     * initializing holds from when whenReady claims the attempt until it ends or release resets
     * it; initialized becomes true once an attempt finishes, even a failed one.
     */
    public final AtomicBoolean initializing;
    public final AtomicBoolean initialized;
    public final Object lock;
    public final Function0 controllerFactory = DefaultInstanceProvider.INSTANCE;
    public final AtomicReference controller = new AtomicReference(null);
    /**
     * Callbacks waiting for the controller, touched only under lock and cleared when delivered or
     * on release.
     */
    public final ArrayList pendingCallbacks = new ArrayList();
    // Guarded by lock; advanced by release() so a running initialization can tell it is outdated.
    private int generation;

    public ScreenVideoController2() {
        // A single thread runs initialization tasks one after another, never concurrently.
        ExecutorService service = Executors.newSingleThreadExecutor(ScreenVideoController2::newInitThread);
        this.executor = service;
        this.initializing = new AtomicBoolean(false);
        this.initialized = new AtomicBoolean(false);
        this.lock = new Object();
    }

    public static final Thread newInitThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "ScreenVideoController-Init");
        thread.setDaemon(true);
        return thread;
    }

    // Creates the controller and hands it to every queued callback; if creation fails they receive null.
    public static final void initialize(ScreenVideoController2 self) {
        int gen;
        // The generation captured here is compared at each later state change, so a release in
        // between makes this run discard its work.
        synchronized (self.lock) {
            // A release() before this task ran has already reset the state; nothing to do.
            if (!self.initializing.get()) {
                return;
            }
            gen = self.generation;
        }
        try {
            try {
                // The factory runs outside the lock, so whenReady and release are not blocked
                // while the controller is built.
                ScreenVideoController screenVideoController = (ScreenVideoController) self.controllerFactory.invoke();
                boolean stale;
                synchronized (self.lock) {
                    stale = gen != self.generation;
                    if (!stale) {
                        self.controller.set(screenVideoController);
                        self.initialized.set(true);
                    }
                }
                if (stale) {
                    // release() ran meanwhile; this controller is not kept.
                    try {
                        screenVideoController.stopRecording();
                    } catch (Exception ignored) {
                    }
                    return;
                }
                List list;
                synchronized (self.lock) {
                    // Snapshot and clear under lock, then invoke outside it, so callbacks may call
                    // whenReady without deadlock; callers arriving after this see initialized and
                    // run immediately.
                    list = CollectionsKt.toList(self.pendingCallbacks);
                    self.pendingCallbacks.clear();
                }
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Function1 callback = (Function1) iterator.next();
                    try {
                        callback.invoke(screenVideoController);
                    } catch (Exception exc) {
                        reportError("Error in initialization callback", exc);
                    }
                }
            } catch (Exception exc) {
                // initialized is set even on failure, so later whenReady calls get null at once
                // instead of retrying; a new attempt needs release first.
                reportError("Failed to initialize ScreenVideoController", exc);
                List list;
                synchronized (self.lock) {
                    if (gen != self.generation) {
                        return;
                    }
                    self.initialized.set(true);
                    list = CollectionsKt.toList(self.pendingCallbacks);
                    self.pendingCallbacks.clear();
                }
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Function1 callback = (Function1) iterator.next();
                    try {
                        callback.invoke(null);
                    } catch (Exception callbackExc) {
                        reportError("Error in failure callback", callbackExc);
                    }
                }
            }
        } finally {
            synchronized (self.lock) {
                // Only the current generation clears initializing, because after a release a newer
                // attempt may already own the flag.
                if (gen == self.generation) {
                    self.initializing.set(false);
                }
            }
        }
    }

    /**
     * Sends an analytics event titled Exception with a fixed site; ("X", an exception with message
     * "boom") gives reason "X: boom".
     */
    public static void reportError(String str, Exception exc) {
        HashMap map = new HashMap();
        String event = "[ #event# ]".replace("#event#", "Exception");
        map.put("site_of_error", "ScreenVideoControllerProvider");
        map.put("reason", str + ": " + exc.getMessage());
        Analytics.logEvent(event, map);
    }

    public final void release() {
        Object andSet;
        synchronized (this.lock) {
            // Taking the controller and bumping generation in one locked step makes an in-flight
            // initialize stop its own controller instead of publishing it.
            andSet = this.controller.getAndSet(null);
            this.generation++;
            this.initialized.set(false);
            this.initializing.set(false);
            this.pendingCallbacks.clear();
            SharedInstanceHolder.instance = null;
        }
        // Teardown runs outside the lock, and its exceptions are caught so a failing step does not
        // propagate out of release.
        if (andSet != null) {
            try {
                ((ScreenVideoController) andSet).stopRecording();
            } catch (Exception ignored) {
            }
            try {
                ScreenVideoController screenVideoController = (ScreenVideoController) andSet;
                screenVideoController.stopRecording();
                // The scheduler is stopped before the encoder is released, and both fields are
                // nulled so the controller keeps no reference to them.
                FrameScheduler frameScheduler = screenVideoController.frameScheduler;
                if (frameScheduler != null) {
                    try {
                        frameScheduler.stop();
                    } catch (Exception ignored) {
                        Verbose.debugW("Error stopping scheduler during release", Verbose.LogTag.SCREEN_RECORDING);
                    }
                    screenVideoController.frameScheduler = null;
                }
                ScreenRecorder screenRecorder = screenVideoController.encoder;
                if (screenRecorder != null) {
                    screenRecorder.release();
                    screenVideoController.encoder = null;
                }
                screenVideoController.frameSource = null;
                screenVideoController.encoderStarted = false;
            } catch (Exception ignored) {
            }
        }
    }

    public final void whenReady(Function1 consumer) {
        Object obj;
        boolean notifyNow;
        boolean startInit;
        synchronized (this.lock) {
            // Already initialized means an immediate call with the current controller, which is
            // null after a failed attempt; otherwise the callback is queued, and only the caller
            // that wins compareAndSet submits the task.
            notifyNow = true;
            startInit = false;
            if (this.initialized.get()) {
                obj = this.controller.get();
            } else {
                this.pendingCallbacks.add(consumer);
                obj = null;
                notifyNow = false;
                if (this.initializing.compareAndSet(false, true)) {
                    startInit = true;
                    notifyNow = false;
                }
            }
        }
        if (notifyNow) {
            // Rechecked because a release between the locked block and here resets initialized,
            // and then the callback is skipped.
            if (this.initialized.get()) {
                consumer.invoke(obj);
            }
        } else if (startInit) {
            this.executor.submit(() -> {
                initialize(this);
            });
        }
    }
}
