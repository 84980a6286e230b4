/*
 * Holds one row of the country picker. The name and calling code come from the server, and the
 * sort letter is filled in afterwards, so that field alone has a setter. A letter that was never
 * set stays null, and the picker's header check allows for that.
 */
package com.gn.nazapad.account.bean;

/**
 * One country of the country code list: its name, its calling code and the letter it is listed under.
 */
public class NationalityBean {
    /** The country's name as the server gives it. */
    private String language;
    /** The calling code without "+", e.g. "86". */
    private String mobilePrefix;
    /** The initial letter of the list the country came from, set by CountryBean.CountryListFormat. */
    private String sortLetter;

    public String getLanguage() {
        return language;
    }

    public String getMobilePrefix() {
        return mobilePrefix;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
