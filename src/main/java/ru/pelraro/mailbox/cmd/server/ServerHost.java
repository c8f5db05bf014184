/*
 * A runtime class annotation, inherited by subclasses, that picks a server command's settings
 * prefix, its default scheme and host resources, and its session rules. ServerRequestBuilder reads
 * it through its ServerHost constructor.
 */
package ru.pelraro.mailbox.cmd.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Where and how a server command connects. Scheme and host are read from the preferences
 * "&lt;prefix&gt;_scheme" and "&lt;prefix&gt;_host" and fall back to the given string resources.
 * Commands without this annotation use the defaults.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServerHost {
    /** Sends the account's session with the request. */
    boolean useSession() default true;

    /** Needs an authorized account: without a session the command ends with NO_AUTH. */
    boolean useAuth() default true;

    /** Lets a host set for the account's domain ("&lt;prefix&gt;_host_&lt;domain&gt;") win. */
    boolean useAccountDomain() default true;

    /**
     * The prefix of the preference keys. With the default "server", the keys are "server_scheme",
     * "server_host" and "server_host_<domain>".
     */
    String prefix() default ServerRequestBuilder.DEFAULT_PREFIX;

    /**
     * String resource ids used when the preference for this prefix is not set.
     */
    int defaultScheme() default com.my.mail.R.string.server_default_scheme;

    int defaultHost() default com.my.mail.R.string.server_default_host;
}
