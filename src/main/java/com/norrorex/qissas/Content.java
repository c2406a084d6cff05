/*
 * Bean for one part (N) of a story's text (ID), filled through setters and written to the local
 * content table.
 */
package com.norrorex.qissas;

public class Content {

    private int ID;
    private int N;

    private String CONTENT;

    public Content() { }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getN() {
        return N;
    }

    public void setN(int N) {
        this.N = N;
    }

    public String getCONTENT() {
        return CONTENT;
    }

    public void setCONTENT(String CONTENT) {
        this.CONTENT = CONTENT;
    }

    public boolean isEmpty(){
        // True for null or any text under 3 characters, e.g. "ab"; "abc" counts as content.
        return CONTENT == null || CONTENT.isEmpty() || CONTENT.length() < 3 || CONTENT.equals("");
    }
}
