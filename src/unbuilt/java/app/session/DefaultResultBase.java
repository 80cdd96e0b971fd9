package app.session;

public abstract class DefaultResultBase extends Mp4Box {

   protected DefaultResultBase() {
      // Always passes null up, so subclasses cannot pass a different Mp4Box argument.
      super(null);
   }
}
