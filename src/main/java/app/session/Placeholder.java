package app.session;

public final class Placeholder {}
