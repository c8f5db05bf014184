package ru.pelraro.mailbox.cmd;

/**
 * The plain select a database command runs when it is given no other statement.
 */
public class DbQueryParams<T, ID> extends SelectQuery<T, ID> {
}
