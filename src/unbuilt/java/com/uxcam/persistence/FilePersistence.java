/*
 * Joins the FileStorage and FileHandler contracts and offers a factory. create always builds a
 * CaptureStage over the logger, returns it as is when encryption is null, and otherwise returns it
 * wrapped in EncryptedFilePersistence.
 */
package com.uxcam.persistence;

import security.Encryption;

import logging.InternalLogger;

import storage.FileStorage;

import internal.Checks;

public interface FilePersistence extends FileStorage, FileHandler {

    static final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public final FilePersistence create(InternalLogger internalLogger, Encryption encryption) {
            Checks.checkNotNullParameter(internalLogger, "internalLogger");
            CaptureStage plainPersistence = new CaptureStage(internalLogger);
            if (encryption == null) {
                return plainPersistence;
            }
            return new EncryptedFilePersistence(encryption, plainPersistence, internalLogger);
        }
    }

    /**
     * Interface fields are implicitly static and final, so this single Companion is shared.
     */
    Companion companion = Companion.INSTANCE;
}
