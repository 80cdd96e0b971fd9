package app.session;

public abstract class DefaultResultBase extends Box {

   protected DefaultResultBase() {
      // Always passes null up, so subclasses cannot pass a different Box argument.
      super(null);
   }
}
