/*
 * A runtime class annotation, inherited by subclasses, that gives a command's path. A subclass's
 * own UrlPath replaces its parent's, as in UpdateFilterCommand.
 */
package ru.pelraro.mailbox.cmd.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The path of a server command, below the API version's path.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UrlPath {
    String path();
}
