package app.session;

public abstract class Callbacks {

    /**
     * Single shared handler slot; it stays null until something assigns it.
     */
    public static b9.l_2 handler;
}
