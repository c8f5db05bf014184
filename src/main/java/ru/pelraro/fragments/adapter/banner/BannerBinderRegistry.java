/*
 * Maps each ad view-holder class to the BannerBinder that styles it, and runs that binder on a
 * holder. It builds on the TypedDispatcher base, which stores the handlers.
 */
package ru.pelraro.fragments.adapter.banner;

import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.fragments.adapter.TypedDispatcher;

public class BannerBinderRegistry extends TypedDispatcher<BannerBinder> {

    /**
     * The generic signature ties each handler's holder type to the class it is stored under;
     * returns this so registrations chain.
     */
    public <T extends AdAdapter.AdViewHolder> BannerBinderRegistry register(Class<T> holderClass,
                                                                            BannerBinder<T> handler) {
        putHandler(holderClass, handler);
        return this;
    }

    @Override
    protected void handle(AdAdapter.AdViewHolder holder, BannerBinder handler) {
        handler.bind(holder);
    }
}
