package app.session;

import com.uxcam.datamodel.UXConfig;

import c9.l_2;

public final class ConfigHolder implements Tag {
   public UXConfig config;

   public final UXConfig getConfig() {
      // Keeps any config already assigned; otherwise it builds a default once and caches it.
      if (this.config == null) {
         this.config = new UXConfig.Builder("").build();
      }

      UXConfig config = this.config;
      l_2.b(config);
      return config;
   }
}
