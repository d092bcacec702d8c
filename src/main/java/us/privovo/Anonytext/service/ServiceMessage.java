/*
 * Holds one service message's numeric id and display text; it is Serializable so it can travel as
 * an Intent extra.
 */
package us.privovo.Anonytext.service;

import java.io.Serializable;

public class ServiceMessage implements Serializable {

    int messageId;
    String messageText;

    public ServiceMessage(int messageId, String messageText) {
        super();
        this.messageId = messageId;
        this.messageText = messageText;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getMessageText() {
        return messageText;
    }
}
