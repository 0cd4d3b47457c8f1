/*
 * Gathers message definitions in one list: the constructor copies any given up front, and a
 * ConfigurationParser then appends through add in the order it reads them.
 */
package org.ixrovo.validator.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixrovo.validator.model.Message;

/**
 * Holds the message definitions a parser read, after any given up front.
 */
public class ConfigurationManager {
    private final List<Message> messages = new ArrayList<>();

    public ConfigurationManager(List<Message> messages, Map<String, String> properties) {
        if (messages != null) {
            this.messages.addAll(messages);
        }
    }

    public void add(Message message) {
        messages.add(message);
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<Message> getMessages() {
        return messages;
    }
}
