/*
 * Sorts a JSON array of list items into three lists: items wrapping a base message become
 * MailMessages, meta threads become MetaThreads, and everything else becomes a MailThread. Each
 * parse call puts a new ParseResult in a field, which parseItem then fills, so one instance must
 * not run two parses at the same time. Messages go through WrappedMessageParser, which reads the
 * body from the nested base_message. It still uses the outer item for key extraction.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MetaThread;

public class ThreadListParser {
    private final WrappedMessageParser messageParser;
    private final MetaThreadParser metaThreadParser;
    private final MailThreadParser threadParser;
    /**
     * Replaced on every parse call; a ParseResult returned earlier stays with its caller and is
     * not cleared.
     */
    private ParseResult result;

    public ThreadListParser(String accountName, int snippetLimit) {
        this.messageParser = new WrappedMessageParser(accountName, snippetLimit);
        this.metaThreadParser = new MetaThreadParser(accountName);
        this.threadParser = new MailThreadParser(accountName);
    }

    public ParseResult parse(JSONArray jsonArray) throws JSONException {
        result = new ParseResult();
        for (int i = 0; i < jsonArray.length(); i++) {
            parseItem(jsonArray.getJSONObject(i));
        }
        return result;
    }

    private void parseItem(JSONObject thread) throws JSONException {
        // Order decides the kind: any item with base_message is a message even if it would also
        // pass the meta-thread test, and items failing both tests go to the plain thread parser.
        if (messageParser.hasBaseMessage(thread)) {
            MailMessage mailMessage = messageParser.parseMessage(thread);
            result.addMessage(mailMessage);
        } else if (metaThreadParser.isMetaThread(thread)) {
            MetaThread metaThread = metaThreadParser.parseMetaThread(thread);
            result.addMetaThread(metaThread);
        } else {
            MailThread mailThread = threadParser.parseThread(thread);
            result.addThread(mailThread);
        }
    }

    private static class WrappedMessageParser extends MessageParser {
        /**
         * Outer item of the message being parsed, kept so extractKey can read it.
         */
        private JSONObject baseJson;

        private WrappedMessageParser(String accountName, int snippetLimit) {
            super(accountName, snippetLimit);
        }

        private boolean hasBaseMessage(JSONObject json) {
            return json.has("base_message");
        }

        @Override
        public MailMessage parseMessage(JSONObject json) throws JSONException {
            // Must be stored before the super call, since extractKey reads this field rather than
            // the object it is given.
            baseJson = json;
            // Throws JSONException when base_message is present but is not an object.
            JSONObject message = json.getJSONObject("base_message");
            return super.parseMessage(message);
        }

        // the key is taken from the wrapping object, not from the base message
        @Override
        protected String extractKey(JSONObject json) throws JSONException {
            return super.extractKey(baseJson);
        }
    }

    public static class ParseResult {
        /**
         * Within each list items keep their order in the input array; the getters hand out these
         * same lists and only the private add methods fill them.
         */
        private final List<MailMessage> messages = new ArrayList<>();
        private final List<MailThread> threads = new ArrayList<>();
        private final List<MetaThread> metaThreads = new ArrayList<>();

        public List<MailMessage> getMessages() {
            return messages;
        }

        public List<MailThread> getThreads() {
            return threads;
        }

        public List<MetaThread> getMetaThreads() {
            return metaThreads;
        }

        private void addMessage(MailMessage message) {
            messages.add(message);
        }

        private void addThread(MailThread thread) {
            threads.add(thread);
        }

        private void addMetaThread(MetaThread thread) {
            metaThreads.add(thread);
        }
    }

}
