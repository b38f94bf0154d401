/*
 * Read-only view of one call: its direction, as OUTBOUND or INBOUND from getType, the party
 * addresses and terminals, its current State, three millisecond timestamps and the feature reason.
 */
package org.galsario.talk.ws;

public interface Call {

    public static final int OUTBOUND = 0;
    public static final int INBOUND = 1;

    public abstract int getType();

    public abstract String getCallID();

    public abstract String getCalledAddress();

    public abstract String getCallingAddress();

    public abstract String getCalledTerminal();

    public abstract String getCallingTerminal();

    public abstract State getStatus();

    public abstract long getStartTimeStamp();

    public abstract long getStartTalkTimeStamp();

    public abstract long getEndTimeStamp();

    public abstract CallReason getReason();
}
