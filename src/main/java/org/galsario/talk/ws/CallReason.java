/*
 * Feature reasons a call can carry, each paired with a numeric code. WsClientImpl resolves them by
 * constant name through valueOf, so incoming text must match the name, not the number.
 */
package org.galsario.talk.ws;

public enum CallReason {

    REASON_NORMAL(12),
    REASON_TRANSFER(2),
    REASON_FORWARDALL(5),
    REASON_FORWARDNOANSWER(3),
    REASON_FORWARDBUSY(4),
    REASON_REDIRECT(6),
    REASON_BLINDTRANSFER(7),
    REASON_CONFERENCE(9),
    REASON_PARK(10),
    REASON_UNPARK(16),
    REASON_PARKREMAINDER(15),
    /**
     * Shares code 15 with the constant above, yet both remain distinct enum values.
     */
    REASON_PARKREMINDER(15),
    REASON_BARGE(20),
    REASON_QSIG_PR(23),
    REASON_CALLPICKUP(11),
    REASON_IMMDIVERT(21),
    REASON_FAC_CMC(22),
    REASON_CCM_REDIRECTION(26),
    REASON_REFER(24),
    REASON_REPLACE(25),
    REASON_DPARK_CALLPARK(27),
    REASON_DPARK_REVERSION(28),
    REASON_DPARK_UNPARK(29),
    REASON_SILENTMONITORING(31),
    REASON_MOBILITY(33),
    REASON_MOBILITY_IVR(34),
    REASON_MOBILITY_CELLPICKUP(35),
    REASON_MOBILITY_HANDIN(36),
    REASON_MOBILITY_HANDOUT(37),
    REASON_MOBILITY_FOLLOWME(38),
    REASON_CLICK_TO_CONFERENCE(39),
    REASON_FORWARD_NO_RETRIEVE(40);
    private int value;

    private CallReason(int value) {
        this.value = value;
    }
}
