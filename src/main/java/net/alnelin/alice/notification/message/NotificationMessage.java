/*
 * Holds one notification text as a serializable value, set in the constructor and read through its
 * getter.
 */
package net.alnelin.alice.notification.message;

import java.io.Serializable;

/**
 * 알림 메시지
 *
 */
public class NotificationMessage implements Serializable {
    private String message;

    public NotificationMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
