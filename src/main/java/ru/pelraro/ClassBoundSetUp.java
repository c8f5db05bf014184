/*
 * Subclasses supply only createComponent. setUp, run by MailApplication as one step, registers the
 * result in the application's Locator under the class given to the constructor.
 */
package ru.pelraro;

/**
 * A set-up step that creates one component and registers it in the Locator under the class it is
 * bound to.
 */
public abstract class ClassBoundSetUp implements MailApplication.SetUpStep {

    private final Class mBoundClass;

    protected ClassBoundSetUp(Class boundClass) {
        mBoundClass = boundClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setUp(MailApplication application) {
        application.getLocator().register(mBoundClass, createComponent(application));
    }

    public abstract Object createComponent(MailApplication application);
}
