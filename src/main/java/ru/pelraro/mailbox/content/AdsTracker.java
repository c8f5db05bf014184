package ru.pelraro.mailbox.content;

/**
 * Fluent builder for ad tracking: each call records one event kind and returns the same typed
 * instance so calls can be chained.
 */
public interface AdsTracker<T extends AdsTracker<?>> extends ActionBuilder<T> {


    /**
     * Used to track displays of failed providers of error response from provider server.
     *
     * @param providers that have responded unsuccessfully
     * @return same instance of an {@link ru.pelraro.mailbox.content.AdsTracker}
     */
    T trackAdsProviders(AdsProvider... providers);

    /**
     * Used to track whether a call minimum letter set to inject
     *
     * @return same instance of an {@link ru.pelraro.mailbox.content.AdsTracker}
     */
    T injectError(int min);

    /**
     * @return same instance of an {@link ru.pelraro.mailbox.content.AdsTracker}
     */
    T externalProviderError();

    /**
     * Used to track whether a call was closed by the user
     *
     * @return same instance of an {@link ru.pelraro.mailbox.content.AdsTracker}
     */
    T close();

    /**
     * Used to track display on scroll
     *
     * @return same instance of an {@link ru.pelraro.mailbox.content.AdsTracker}
     */
    T showOnScroll();

    /**
     * Used to track whether there was a mediator's synchronization request
     *
     * @return same instance of an {@link ru.pelraro.mailbox.content.AdsTracker}
     */
    T requestSync();

    /**
     * Used to track a user experience ads
     *
     * @param id {@link ru.pelraro.mailbox.content.AdsProvider}'s id
     * @return same instance of an {@link ru.pelraro.mailbox.content.AdsTracker}
     */
    T trackAdsProvidersIds(Long... id);

    /**
     * Used to track whether ads was open
     *
     * @return same instance of an {@link ru.pelraro.mailbox.content.AdsTracker}
     */
    T open();

    /**
     * Track content specific action
     *
     * @return same instance of an {@link ru.pelraro.mailbox.content.AdsTracker}
     */
    T trackBannersContent(long bannersContentId);
}
