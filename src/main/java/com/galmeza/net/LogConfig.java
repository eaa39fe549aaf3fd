package com.galmeza.net;

/**
 * The tag and Android log priority used by LoggingInterceptor. The level goes to both
 * Log.isLoggable and Log.println.
 */
final class LogConfig {
    String tag;

    int level;

}
