package com.selbevia.origo.api.logger;

/**
 * Receives the logger's lines (the "tap" of Logger.SensitivityConfig).
 */
public interface LogHandler {
}
