/*
 * Answers a() with the sticker list from the repository configuration, locating the repository on
 * every call.
 */
package ru.pelraro.fragments.mailbox.newmail;

import android.content.Context;

import github.ankushsachdeva.emojicon.v;
import github.ankushsachdeva.emojicon.w;

import java.util.List;

import ru.pelraro.AbstractRepository;
import ru.pelraro.utils.Locator;

class StickerProvider implements w {
    private Context context;

    public StickerProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<v> a() {
        // The lookup goes through the application context, not the stored context itself.
        AbstractRepository repository = Locator.from(context.getApplicationContext()).locate(AbstractRepository.class);
        return repository.getConfiguration().getStickers();
    }
}
