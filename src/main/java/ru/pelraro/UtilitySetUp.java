/*
 * Set-up step bound to MessageNotifier that creates one notifier for the application;
 * ClassBoundSetUp obtains it through createComponent.
 */
package ru.pelraro;

import ru.pelraro.util.MessageNotifier;

public class UtilitySetUp extends ClassBoundSetUp {
    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createComponent(MailApplication application) {
        return createUtilityDataManager(application);
    }

    public UtilitySetUp() {
        super(MessageNotifier.class);
    }

    public MessageNotifier createUtilityDataManager(MailApplication app) {
        return new MessageNotifier(app);
    }
}
