/*
 * Wraps another FilePersistence and also holds an Encryption and a logger. writeEntry casts its
 * data to BytePair and calls write. read takes the delegate's entries and rebuilds each one as a
 * new BytePair.
 */
package com.uxcam.persistence;

import security.Encryption;

import logging.InternalLogger;

import model.BytePair;

import collections.CollectionUtils;

import internal.Checks;
import internal.DefaultConstructorMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class EncryptedFilePersistence implements FilePersistence {
    /**
     * Stateless holder, created once in this static field.
     */
    public static final Companion Companion = new Companion(null);
    private final Encryption encryption;
    private final FilePersistence delegate;
    private final InternalLogger internalLogger;

    /**
     * All three arguments must be non-null.
     */
    public EncryptedFilePersistence(Encryption encryption, FilePersistence delegate, InternalLogger internalLogger) {
        // Checks run before any field is set, so a null argument aborts construction.
        Checks.checkNotNullParameter(encryption, "encryption");
        Checks.checkNotNullParameter(delegate, "delegate");
        Checks.checkNotNullParameter(internalLogger, "internalLogger");
        this.encryption = encryption;
        this.delegate = delegate;
        this.internalLogger = internalLogger;
    }

    @Override
    public boolean writeEntry(File file, Object data, boolean append) {
        // Data that is not a BytePair fails here with ClassCastException.
        return write(file, (BytePair) data, append);
    }

    // Every call ends in a NullPointerException.
    public boolean write(File file, BytePair bytePair, boolean append) {
        Checks.checkNotNullParameter(file, "file");
        Checks.checkNotNullParameter(bytePair, "data");
        bytePair.getFirst();
        throw null;
    }

    @Override
    public List read(File file) {
        Checks.checkNotNullParameter(file, "file");
        Iterable<BytePair> read = delegate.read(file);
        // The initial capacity comes from the delegate's result, with 10 passed as the default
        // argument.
        ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(read, 10));
        for (BytePair bytePair : read) {
            // Only entries with empty data and metadata pass; any other entry throws.
            if (bytePair.getFirst().length != 0) {
                bytePair.getFirst();
                throw null;
            }
            byte[] byteArray = bytePair.getFirst();
            if (bytePair.getSecond().length != 0) {
                bytePair.getSecond();
                throw null;
            }
            byte[] byteArray2 = bytePair.getSecond();
            // Each surviving entry becomes a new pair of the two arrays just read, in the
            // delegate's order.
            arrayList.add(new BytePair(byteArray, byteArray2));
        }
        return arrayList;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker is ignored; it only selects this public constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
