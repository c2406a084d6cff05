/*
 * Mutable record of one story as read from the local database or the stories server. It has a
 * getter and a setter per field and no other logic, so no value is checked when set.
 */
package com.norrorex.qissas;

public class Story {

    private int ID;
    /**
     * Number of parts; DetailActivity lists parts 1 to NBR and fetches their text apart from the
     * story.
     */
    private int NBR;
    private int ADULT;

    /**
     * Whether the story is marked as a favourite; DetailActivity flips it together with
     * DBHelper.LikeStory so that the object and the database agree.
     */
    private boolean FAVORIS;

    private String NAME;
    private String PREVIEW;
    private String SUMMARY;
    private String AUTHOR;
    private String CATEGORY;
    /**
     * Shown as is on the story screen, so any formatting must already be in the string.
     */
    private String DATE;

    public Story() { }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getNBR() {
        return NBR;
    }

    public void setNBR(int NBR) {
        this.NBR = NBR;
    }

    public int getADULT() {
        return ADULT;
    }

    public void setADULT(int ADULT) {
        this.ADULT = ADULT;
    }

    public boolean getFAVORIS() {
        return FAVORIS;
    }

    public void setFAVORIS(boolean FAVORIS) {
        this.FAVORIS = FAVORIS;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getPREVIEW() {
        return PREVIEW;
    }

    public void setPREVIEW(String PREVIEW) {
        this.PREVIEW = PREVIEW;
    }

    public String getSUMMARY() {
        return SUMMARY;
    }

    public void setSUMMARY(String SUMMARY) {
        this.SUMMARY = SUMMARY;
    }

    public String getAUTHOR() {
        return AUTHOR;
    }

    public void setAUTHOR(String AUTHOR) {
        this.AUTHOR = AUTHOR;
    }

    public String getCATEGORY() {
        return CATEGORY;
    }

    public void setCATEGORY(String CATEGORY) {
        this.CATEGORY = CATEGORY;
    }

    public String getDATE() {
        return DATE;
    }

    public void setDATE(String DATE) {
        this.DATE = DATE;
    }
}
