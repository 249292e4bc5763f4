package io.jalrilin.react.network.connection;

/**
 * Ready status for listener class.
 */
public interface SmartConnectionListenerReady {
    /**
     * Receives the listener that completed, at most once per listener.
     */
    void ready(final SmartConnectionNetworkListener connectionNetworkListener);
}
