/*
 * Extends the code-and-message reply with vehicle status readings: engine, boot, door, handbrake
 * and air-conditioning values and voltage as integers, and air and light status as strings. Each
 * value is read and written through its own getter and setter. The inherited success check still
 * depends only on the result code.
 */
package com.zaldevex.navigator.phone.remotecontrol.http;

public class CarstatusResponse extends BaseResponse {
    private int enginestat;
    private int carbootstat;
    private int cardoorstat;
    private int voltage;
    private String airstatus;
    private String lightstat;
    private int handbrakestat;
    /**
     * Integer codes for the air-conditioning switch, temperature, wind and defrost, kept alongside
     * the airstatus string.
     */
    private int airstatus_switch;
    private int airstatus_temp;
    private int airstatus_wind;
    private int airstatus_defrost;
    private String frid;

    /**
     * Leaves every status field at its Java default (0 or null) and the result code at ERROR_CODE,
     * so the values must be set afterward through the setters.
     */
    public CarstatusResponse(){}

    /**
     * Assigns by name, not position: cardoorstat comes before carbootstat, and airstatus_temp
     * before airstatus_switch, in this parameter list, unlike the field order, so callers must
     * follow this list. frid is not set here and stays null, and the result code stays ERROR_CODE.
     */
    public CarstatusResponse(int enginestat, int cardoorstat, int carbootstat, int voltage, String airstatus,
            String lightstat, int handbrakestat,int airstatus_temp,int airstatus_switch,int airstatus_wind,int airstatus_defrost) {
        this.enginestat = enginestat;
        this.carbootstat = carbootstat;
        this.cardoorstat = cardoorstat;
        this.voltage = voltage;
        this.airstatus = airstatus;
        this.lightstat = lightstat;
        this.handbrakestat = handbrakestat;
        this.airstatus_switch = airstatus_switch;
        this.airstatus_temp = airstatus_temp;
        this.airstatus_wind = airstatus_wind;
        this.airstatus_defrost = airstatus_defrost;
    }

    public int getEnginestat() {
        return enginestat;
    }

    public void setEnginestat(int enginestat) {
        this.enginestat = enginestat;
    }

    public int getCarbootstat() {
        return carbootstat;
    }

    public void setCarbootstat(int carbootstat) {
        this.carbootstat = carbootstat;
    }

    public int getCardoorstat() {
        return cardoorstat;
    }

    public void setCardoorstat(int cardoorstat) {
        this.cardoorstat = cardoorstat;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getHandbrakestat() {
        return handbrakestat;
    }

    public void setHandbrakestat(int handbrakestat) {
        this.handbrakestat = handbrakestat;
    }

    public String getAirstatus() {
        return airstatus;
    }

    public void setAirstatus(String airstatus) {
        this.airstatus = airstatus;
    }

    public String getLightstat() {
        return lightstat;
    }

    public void setLightstat(String lightstat) {
        this.lightstat = lightstat;
    }

    public int getAirstatus_switch() {
        return airstatus_switch;
    }

    public void setAirstatus_switch(int airstatus_switch) {
        this.airstatus_switch = airstatus_switch;
    }

    public int getAirstatus_temp() {
        return airstatus_temp;
    }

    public void setAirstatus_temp(int airstatus_temp) {
        this.airstatus_temp = airstatus_temp;
    }

    public int getAirstatus_wind() {
        return airstatus_wind;
    }

    public void setAirstatus_wind(int airstatus_wind) {
        this.airstatus_wind = airstatus_wind;
    }

    public int getAirstatus_defrost() {
        return airstatus_defrost;
    }

    public void setAirstatus_defrost(int airstatus_defrost) {
        this.airstatus_defrost = airstatus_defrost;
    }

}
