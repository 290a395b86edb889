/*
 * One queued send or receive event. The transmit flag decides whether transmittedLength or
 * receiveLength is counted, and a positive time in milliseconds also feeds the per-code Timer.
 */
package com.fenvizo.xxs.net.stats;

public class SingleCodeStat {
    protected final int code;
    protected final boolean transmit;
    protected int transmittedLength;
    protected int receiveLength;
    protected int time;

    protected SingleCodeStat(int code, boolean transmit) {
        this.code = code;
        this.transmit = transmit;
    }

    public int getCode() {
        return code;
    }

    public boolean isTransmit() {
        return transmit;
    }

    public int getTransmittedLength() {
        return transmittedLength;
    }

    public int getReceiveLength() {
        return receiveLength;
    }

    public int getTime() {
        return time;
    }
}
