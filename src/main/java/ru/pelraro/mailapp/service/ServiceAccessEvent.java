/*
 * Base for access events that call back into a MailServiceImpl. The service is attached in the
 * constructor and can be detached and attached again. When access is granted, onAccessed hands the
 * event to the attached service, while a detached event does nothing and reports itself empty.
 */
package ru.pelraro.mailapp.service;

import ru.pelraro.mailbox.content.AccessEvent;

public abstract class ServiceAccessEvent implements AccessEvent<MailServiceImpl> {

    private static final long serialVersionUID = 2240454277128901895L;

    /**
     * The field is transient, so after deserialization the reference is null until onAttach is
     * called again.
     */
    private transient MailServiceImpl service;

    public ServiceAccessEvent(MailServiceImpl service) {
        onAttach(service);
    }

    @Override
    public void onAttach(MailServiceImpl resource) {
        service = resource;
    }

    @Override
    public void onDetach() {
        service = null;
    }

    public MailServiceImpl getService() {
        return service;
    }

    @Override
    public boolean onCancelled() {
        return false;
    }

    @Override
    public void onAccessDenied() {

    }

    @Override
    public void onAccessed() {
        if (service != null) {
            service.handleAccessEvent(this);
        }
    }

    @Override
    public boolean isEmpty() {
        return service == null;
    }

}
