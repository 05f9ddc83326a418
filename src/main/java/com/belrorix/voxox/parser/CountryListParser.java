/*
 * Builds a CountryListResponse from a flat run of country fields, trying the inherited
 * handleElement first on each closing element. A name element starts a new Country, abbv and sms
 * fill it, and sms also appends it, so a country joins the list only once its sms element closes;
 * for example name, abbv, sms, name, abbv yields one country.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.CountryListResponse;
import com.belrorix.voxox.api.response.CountryListResponse.Country;

/**
 * Fills the languages into the base response, next to its status.
 */
public class CountryListParser extends ResponseParser<CountryListResponse> {
    private Country currentCountry;

    @Override
    protected void createResponse() {
        this.response = new CountryListResponse();
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        if (!handled) {
            handled = true;
            if (localName.equalsIgnoreCase("name")) {
                this.currentCountry = new Country();
                this.currentCountry.setName(getBuffer().toString());
                clearBuffer();
            } else if (localName.equalsIgnoreCase("abbv")) {
                this.currentCountry.setAbbreviation(getBuffer().toString());
                clearBuffer();
            } else if (localName.equalsIgnoreCase("sms")) {
                this.currentCountry.setSms(getBuffer().toString());
                this.response.addCountry(this.currentCountry);
                clearBuffer();
            } else if (localName.equalsIgnoreCase("status")) {
                this.response.setStatus(getBuffer().toString());
                clearBuffer();
            } else {
                // Unknown names report unhandled but still lose their buffered text.
                handled = false;
                clearBuffer();
            }
        }
        return handled;
    }

    public CountryListResponse getCountries() {
        return this.response;
    }
}
