package ru.pelraro.util;

/**
 * Expiration policy interface to control expiration mechanics of a data type
 */
public interface ExpirationPolicy {

    /**
     * Returns is data with the last access time represented by value of <code>lastAccessTime</code> parameter
     * expired or not. Returned <code>true</code> is expired.
     *
     * @param lastAccessTime the last access time
     * @return true if data is expired; false otherwise
     */
    boolean isExpired(long lastAccessTime);

    /**
     * Returns is data with the last update time represented by value of <code>lastUpdateTime</code> parameter
     * expired or not depending on the parameter <code>online</code>.
     *
     * @param lastUpdateTime time of the last data update
     * @param online         whether there is a connection to the Internet
     * @return <code>true</code> if data is expired
     */
    boolean isExpired(long lastUpdateTime, boolean online);
}
