/*
 * Creates the BehaviorParams component and keeps its "behaviorname" entry in step with the
 * repository's configuration. Each configuration callback, delivered on the default command
 * executor, overwrites that entry.
 */
package ru.pelraro;

import ru.pelraro.config.ConfigurationCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.BehaviorParams;
import ru.pelraro.utils.Locator;

public class BehaviorSetUp extends ClassBoundSetUp {
    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createComponent(MailApplication application) {
        return createBehaviorDataManager(application);
    }

    protected BehaviorSetUp() {
        super(BehaviorParams.class);
    }

    /**
     * The params object is returned straight away; the "behaviorname" entry is written only inside
     * the callback, never before returning.
     */
    public BehaviorParams createBehaviorDataManager(final MailApplication app) {
        final BehaviorParams params = new BehaviorParams();
        AbstractRepository profileStorage = Locator.from(app).locate(AbstractRepository.class);
        profileStorage.getRequest().observe(CommandExecutors.defaultExecutor(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(Configuration result) {
                params.put("behaviorname", result.getBehaviorName());
            }
        });
        return params;
    }
}
