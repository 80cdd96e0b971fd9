package app.session;

public interface Observer {}
