/*
 * Maps a signup or account reply onto an AccountInfo. Each closing element goes to the inherited
 * handler first. Whatever that handler declines is matched by name, ignoring case, to an
 * AccountInfo setter. Most values are stored as raw text, while flag fields go through the
 * inherited parseBoolean and smsAttempts through parseInt. Unknown names return false but still
 * have the buffer cleared.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.AccountInfo;

public final class SignupParser extends ResponseParser<AccountInfo> {
    @Override
    protected void createResponse() {
        this.response = new AccountInfo();
    }

    @Override
    public boolean handleElement(String localName) {
        // When the inherited handler claims an element, this method leaves the buffer alone;
        // clearBuffer runs only on the branch below.
        boolean handled = super.handleElement(localName);
        if (!handled) {
            // did, balance, productId, cid and the SIP and TURN fields share names with
            // ProvisioningParser, but here they are matched at top level, with no list nesting to
            // track.
            if ("did".equalsIgnoreCase(localName)) {
                this.response.setDid(getBuffer().toString());
                handled = true;
            } else if ("signupCountry".equalsIgnoreCase(localName)) {
                this.response.setSignupCountry(getBuffer().toString());
                handled = true;
            } else if ("smsNumber".equalsIgnoreCase(localName)) {
                this.response.setSmsNumber(getBuffer().toString());
                handled = true;
            } else if ("smsCode".equalsIgnoreCase(localName)) {
                this.response.setSmsCode(getBuffer().toString());
                handled = true;
            } else if ("hasValidated".equalsIgnoreCase(localName)) {
                // hasValidated and the other flags below are converted with the inherited
                // parseBoolean, so what counts as true is decided there.
                this.response.setHasValidated(parseBoolean(getBuffer().toString()));
                handled = true;
            } else if ("smsVerificationCancelled".equalsIgnoreCase(localName)) {
                this.response.setSmsVerificationCancelled(parseBoolean(getBuffer().toString()));
                handled = true;
            } else if ("hasPaymentValidated".equalsIgnoreCase(localName)) {
                this.response.setHasPaymentValidated(parseBoolean(getBuffer().toString()));
                handled = true;
            } else if ("smsAttempts".equalsIgnoreCase(localName)) {
                // smsAttempts is the only integer field. Its text goes through the inherited
                // parseInt, so the handling of empty or non-numeric text depends on that helper.
                this.response.setSmsAttempts(parseInt(getBuffer().toString()));
                handled = true;
            } else if ("signupIp".equalsIgnoreCase(localName)) {
                this.response.setSignupIp(getBuffer().toString());
                handled = true;
            } else if ("clientVersion".equalsIgnoreCase(localName)) {
                // clientVersion, billingDate and similar values are kept verbatim as strings, with
                // no parsing or trimming.
                this.response.setClientVersion(getBuffer().toString());
                handled = true;
            } else if ("email".equalsIgnoreCase(localName)) {
                this.response.setEmail(getBuffer().toString());
                handled = true;
            } else if ("active".equalsIgnoreCase(localName)) {
                this.response.setActive(parseBoolean(getBuffer().toString()));
                handled = true;
            } else if ("banned".equalsIgnoreCase(localName)) {
                this.response.setBanned(parseBoolean(getBuffer().toString()));
                handled = true;
            } else if ("confirmationSent".equalsIgnoreCase(localName)) {
                this.response.setConfirmationSent(parseBoolean(getBuffer().toString()));
                handled = true;
            } else if ("voxox_id".equalsIgnoreCase(localName)) {
                this.response.setVoxoxId(getBuffer().toString());
                handled = true;
            } else if ("i_account".equalsIgnoreCase(localName)) {
                this.response.setIAccount(getBuffer().toString());
                handled = true;
            } else if ("countryList".equalsIgnoreCase(localName)) {
                // countryList is stored as one string, unlike CountryListParser, which builds
                // Country objects from separate elements.
                this.response.setCountryList(getBuffer().toString());
                handled = true;
            } else if ("billingDate".equalsIgnoreCase(localName)) {
                this.response.setBillingDate(getBuffer().toString());
                handled = true;
            } else if ("textingSubscription".equalsIgnoreCase(localName)) {
                this.response.setTextingSubscription(getBuffer().toString());
                handled = true;
            } else if ("balance".equalsIgnoreCase(localName)) {
                this.response.setBalance(getBuffer().toString());
                handled = true;
            } else if ("productId".equalsIgnoreCase(localName)) {
                this.response.setProductId(getBuffer().toString());
                handled = true;
            } else if ("productName".equalsIgnoreCase(localName)) {
                this.response.setProductName(getBuffer().toString());
                handled = true;
            } else if ("sipPassword".equalsIgnoreCase(localName)) {
                // sipPassword, like turnPassword below, is stored as the plain buffered text.
                this.response.setSipPassword(getBuffer().toString());
                handled = true;
            } else if ("cid".equalsIgnoreCase(localName)) {
                this.response.setCid(getBuffer().toString());
                handled = true;
            } else if ("sipIP".equalsIgnoreCase(localName)) {
                this.response.setSipIp(getBuffer().toString());
                handled = true;
            } else if ("turnIP".equalsIgnoreCase(localName)) {
                this.response.setTurnIp(getBuffer().toString());
                handled = true;
            } else if ("turnPassword".equalsIgnoreCase(localName)) {
                this.response.setTurnPassword(getBuffer().toString());
                handled = true;
            } else if ("turnUsername".equalsIgnoreCase(localName)) {
                this.response.setTurnUsername(getBuffer().toString());
                handled = true;
            } else if ("key".equalsIgnoreCase(localName)) {
                // key must match exactly apart from case; an element such as key_1 does not reach
                // this branch.
                this.response.setKey(getBuffer().toString());
                handled = true;
            }
            // Cleared for both matched and unknown names, so one element's text never prefixes the
            // next value.
            clearBuffer();
        }
        return handled;
    }
}
