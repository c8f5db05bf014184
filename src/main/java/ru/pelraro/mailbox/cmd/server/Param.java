/*
 * Kept at run time so params fields can be found and read by reflection; each annotation names the
 * HTTP method and the parameter its field fills.
 */
package ru.pelraro.mailbox.cmd.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a command's params as a request parameter. Null values are left out; arrays and
 * collections give one parameter per element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Param {
    HttpMethod method();

    String name();
}
