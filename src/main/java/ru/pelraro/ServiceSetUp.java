/*
 * Subclasses supply only createService; each setUp call creates a new service from the application
 * and registers it under the class given to the constructor.
 */
package ru.pelraro;

/**
 * A set-up step that creates one application service and registers it in the Locator under the
 * given class.
 */
public abstract class ServiceSetUp implements MailApplication.SetUpStep {

    private final Class mServiceClass;

    protected ServiceSetUp(Class serviceClass) {
        mServiceClass = serviceClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setUp(MailApplication application) {
        application.getLocator().register(mServiceClass, createService(application));
    }

    public abstract Object createService(MailApplication app);
}
