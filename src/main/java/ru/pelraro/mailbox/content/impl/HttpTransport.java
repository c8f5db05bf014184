package ru.pelraro.mailbox.content.impl;

import ru.pelraro.mailbox.content.Transport;

/**
 * A transport that talks to the mail server over HTTP; HttpTransportComposite picks one per call.
 */
public interface HttpTransport extends Transport {
}
