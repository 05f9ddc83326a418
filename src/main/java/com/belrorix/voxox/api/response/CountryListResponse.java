/*
 * Keeps the translator language entries in the order they are added and finds a language's display
 * name from its code.
 */
package com.belrorix.voxox.api.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Translator languages, each with its name, code (abbv) and SMS code.
 */
public class CountryListResponse extends ApiResponse {
    private final List<Country> countries = new ArrayList<Country>();

    public void addCountry(Country country) {
        this.countries.add(country);
    }

    public List<Country> getCountries() {
        return this.countries;
    }

    /**
     * Null when no language has the code, compared ignoring case.
     */
    public String getLanguageName(String code) {
        // Scans the entries in list order, and the first one whose code matches wins. A null code
        // matches no entry, since equalsIgnoreCase(null) is false, so the method returns null.
        for (Country country : this.countries) {
            if (country.getCode().equalsIgnoreCase(code)) {
                return country.getName();
            }
        }
        return null;
    }

    /**
     * One language entry, filled by its setters; its code is the value stored through
     * setAbbreviation.
     */
    public static class Country {
        private String name;
        private String abbreviation;
        private String sms;

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return this.abbreviation;
        }

        public void setAbbreviation(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        public void setSms(String sms) {
            this.sms = sms;
        }
    }
}
