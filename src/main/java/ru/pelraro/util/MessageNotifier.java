/*
 * Reporter whose builders are DefaultBuilders bound to its context and lifecycle handler; from()
 * returns the instance registered with the Locator.
 */
package ru.pelraro.util;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.utils.Locator;

public class MessageNotifier extends BaseAppReporter {
    public MessageNotifier(@NonNull Context context) {
        super(context);
    }

    public static MessageNotifier from(Context context) {
        return Locator.from(context).locate(MessageNotifier.class);
    }

    @Override
    public Builder createBuilder() {
        return new DefaultBuilder<>(getContext(), getLifecycleHandler());
    }
}
