package com.uxcam.datamodel;

/** The app's memory use as the SDK reports it. */
public final class MemoryStats {
    public double memoryKb;
}
