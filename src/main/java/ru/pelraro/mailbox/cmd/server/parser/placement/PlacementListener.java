/*
 * Defines how a parsed placement hands its result to a ParserCallback. The callback has separate
 * methods for found banners, found placements, no banners, errors, failure, cancellation and
 * completion.
 */
package ru.pelraro.mailbox.cmd.server.parser.placement;

import ru.pelraro.mailbox.cmd.server.parser.AdvertisingParser;
import ru.pelraro.mailbox.content.Advertising;

public interface PlacementListener {

    /**
     * Reports what the parser found for this placement to the callback.
     */
    void onPlacementParsed(ParserCallback callback);

    interface ParserCallback {

        void onFailure(Throwable e);

        void onCancelled();

        void onNoBanners(AdvertisingParser.NoBannersException e, String message);

        void onError(Throwable throwable);

        void onBannerFound(int position, Advertising.Type type);

        void onPlacementFound(int mediaPosition, int position, Advertising.Type type);

        void onComplete();
    }
}
