package app.session;

public interface Sendable {}
