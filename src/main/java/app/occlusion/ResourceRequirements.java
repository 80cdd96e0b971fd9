/*
 * Immutable width, height and Bitmap.Config triple with value equality, a copy helper and a
 * companion that builds a default.
 */
package app.occlusion;

import android.graphics.Bitmap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ResourceRequirements {
    public static final Companion Companion = new Companion(null);
    private final int width;
    private final int height;
    private final Bitmap.Config config;

    public ResourceRequirements(int width, int height, Bitmap.Config config) {
        Intrinsics.checkNotNullParameter(config, "config");
        this.width = width;
        this.height = height;
        this.config = config;
    }

    /**
     * Each set mask bit keeps the existing field instead of the argument (1 width, 2 height, 4
     * config); mask 5 keeps width and config and takes the passed height.
     */
    public static ResourceRequirements copy$default(ResourceRequirements resourceRequirements, int width, int height, Bitmap.Config config, int mask, Object obj) {
        if ((mask & 1) != 0) {
            width = resourceRequirements.width;
        }
        if ((mask & 2) != 0) {
            height = resourceRequirements.height;
        }
        if ((mask & 4) != 0) {
            config = resourceRequirements.config;
        }
        return resourceRequirements.copy(width, height, config);
    }

    public final ResourceRequirements copy(int width, int height, Bitmap.Config config) {
        Intrinsics.checkNotNullParameter(config, "config");
        return new ResourceRequirements(width, height, config);
    }

    public final Bitmap.Config getConfig() {
        return this.config;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceRequirements)) {
            return false;
        }
        ResourceRequirements resourceRequirements = (ResourceRequirements) obj;
        return this.width == resourceRequirements.width && this.height == resourceRequirements.height && this.config == resourceRequirements.config;
    }

    @Override
    public final int hashCode() {
        // Computes (width*31 + height)*31 + config hash, since Integer.hashCode returns the value
        // itself, so equal triples hash alike.
        return this.config.hashCode() + ((Integer.hashCode(this.height) + (Integer.hashCode(this.width) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ResourceRequirements(width=" + this.width + ", height=" + this.height + ", config=" + this.config + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public final ResourceRequirements defaultInstance() {
            // Returns a fresh instance on each call; an ARGB_8888 bitmap of this size takes
            // 1080*1920*4 = 8,294,400 bytes.
            return new ResourceRequirements(1080, 1920, Bitmap.Config.ARGB_8888);
        }

        /**
         * The marker argument is ignored; this overload lets the outer class build the companion
         * despite the private no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
