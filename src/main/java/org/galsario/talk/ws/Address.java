package org.galsario.talk.ws;

/**
 * An address (directory number) with its identifier and state as received from the server; the
 * state follows its updateState messages.
 */
public class Address implements Observable {

    private final String id;
    private String state;

    public Address(String id, String state) {
        this.id = id;
        this.state = state;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
