/*
 * Mutable call record behind the Call interface. The constructor fixes direction, reason and
 * creation time, and setters fill in the party details later. setStatus also records the
 * talk-start or end time when the state becomes ESTABLISHED or DISCONNECTED. toString joins every
 * field into one comma-separated line.
 */
package org.galsario.talk.ws;

import java.util.Date;

class CallImpl implements Call
{

    /**
     * The start time is taken here, so it marks when the object was created, before any status is
     * set.
     */
    public CallImpl(int type, CallReason reason)
    {
        this.type = type;

        this.startTimeStamp = System.currentTimeMillis();
        this.reason = reason;
    }
    /**
     * -1 matches neither OUTBOUND nor INBOUND, but the constructor always overwrites it.
     */
    private int type = -1;
    private CallReason reason = CallReason.REASON_NORMAL;

    @Override
    public int getType() {
        return this.type;
    }
    private String callID = "";

    @Override
    public String getCallID()
    {
        return this.callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }
    private String calledAddress = "";

    @Override
    public String getCalledAddress() {
        return this.calledAddress;
    }

    public void setCalledAddress(String calledAddress) {
        this.calledAddress = calledAddress;
    }
    private String callingAddress = "";

    @Override
    public String getCallingAddress() {
        return this.callingAddress;
    }

    public void setCallingAddress(String callingAddress) {
        this.callingAddress = callingAddress;
    }
    private String calledTerminal = "";

    @Override
    public String getCalledTerminal() {
        return this.calledTerminal;
    }

    public void setCalledTerminal(String calledTerminal) {
        this.calledTerminal = calledTerminal;
    }
    private String callingTerminal = "";

    @Override
    public String getCallingTerminal()
    {
        return this.callingTerminal;
    }

    public void setCallingTerminal(String callingTerminal) {
        this.callingTerminal = callingTerminal;
    }
    private State status = State.INVALID;

    @Override
    public State getStatus() {
        return this.status;
    }

    public void setStatus(State status)
    {
        this.status = status;

        // Only these two states record a time. Setting the same state again overwrites its stamp,
        // and other states leave both stamps untouched.
        switch (this.status)
        {
            case ESTABLISHED:
                this.startTalkTimeStamp = System.currentTimeMillis();
                break;

            case DISCONNECTED:
                this.endTimeStamp = System.currentTimeMillis();
                break;
        }
    }
    /**
     * All three stamps are milliseconds since the epoch, and 0 means that point has not been
     * reached.
     */
    private long startTimeStamp = 0;

    @Override
    public long getStartTimeStamp() {
        return this.startTimeStamp;
    }
    private long startTalkTimeStamp = 0;

    @Override
    public long getStartTalkTimeStamp() {
        return this.startTalkTimeStamp;
    }
    private long endTimeStamp = 0;

    @Override
    public long getEndTimeStamp() {
        return this.endTimeStamp;
    }

    @Override
    public CallReason getReason() {
        return this.reason;
    }

    private Date getDate(long stamp) {
        return new Date(stamp);
    }

    public String toString()
    {
        String t = "";
        switch (this.getType()) {
            case OUTBOUND:
                t = "OUTBOUND";
                break;

            case INBOUND:
                t = "INBOUND";
                break;
        }
        // A stamp still at 0 prints as the epoch date, and a type other than the two constants
        // leaves the direction part empty.
        return this.getCallID() + ": " + t + "," + this.getCallingAddress() + "," + this.getCallingTerminal() + "," + this.getCalledAddress() + "," + this.getCalledTerminal() + "," + this.getStatus() + "," + this.getDate(this.getStartTimeStamp()) + "," + this.getDate(this.getStartTalkTimeStamp()) + "," + this.getDate(this.getEndTimeStamp());
    }
}
