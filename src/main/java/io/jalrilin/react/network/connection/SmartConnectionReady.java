package io.jalrilin.react.network.connection;

/**
 * Callback for ready state of the connection manager.
 */
public interface SmartConnectionReady {
    /**
     * Receives a short status text such as "ready", "Already configured" or "ok".
     */
    void ready(final String message);
}
