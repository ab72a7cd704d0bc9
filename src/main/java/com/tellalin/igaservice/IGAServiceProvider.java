package com.tellalin.igaservice;

/**
 * Provides in-game-ad services to the SDK; the app may set its own.
 */
public interface IGAServiceProvider {
}
