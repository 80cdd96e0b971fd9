/*
 * Lazily supplies a UXConfig: the first getConfig call builds a default one and caches it, so
 * later calls return that same instance.
 */
package app.session;

import com.uxcam.datamodel.UXConfig;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigHolder implements Tag {
   public UXConfig config;

   public final UXConfig getConfig() {
      if (this.config == null) {
         this.config = new UXConfig.Builder("").build();
      }

      UXConfig config = this.config;
      Intrinsics.checkNotNull(config);
      return config;
   }
}
