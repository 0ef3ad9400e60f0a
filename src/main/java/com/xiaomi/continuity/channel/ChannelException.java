/*
 * Unchecked exception for channel errors that carries only a message.
 */
package com.xiaomi.continuity.channel;

@SuppressWarnings("serial")
public class ChannelException extends RuntimeException {

    public ChannelException(final String message) {
        super(message);
    }
}
