/*
 * Parses a provisioning reply into a DataSummary made of flat account, SIP and TURN settings plus
 * a list of find-me numbers. startElement sets two flags: one on entering the findmeNumbers list,
 * and one on each key_ entry, which also gets a fresh DataItem. handleElement offers each closing
 * element to the inherited handler first. It then routes the element to parseEntryField while the
 * list is open, or otherwise matches it against the flat setting names. An entry is added to the
 * response when its key_ tag closes, and the list flag clears when findmeNumbers closes.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.DataItem;
import com.belrorix.voxox.api.response.DataSummary;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class ProvisioningParser extends ResponseParser<DataSummary> {
    /**
     * Set from the findmeNumbers start tag until its end tag. While it is set, flat settings such
     * as did are not recognised, so they must appear outside the list.
     */
    private boolean inFindmeList;
    /**
     * Set by each key_ start tag and cleared by its end tag inside the list. Between entries,
     * field elements in the list are not matched.
     */
    private boolean inKeyEntry;
    /**
     * Replaced at each key_ start tag, so each entry added to the response is a distinct object.
     */
    private DataItem currentEntry = new DataItem();

    @Override
    protected void createResponse() {
        this.response = new DataSummary();
    }

    private boolean isFindmeTag(String tagName) {
        return "findmeNumbers".equalsIgnoreCase(tagName);
    }

    /**
     * Substring test, so any tag containing key_ counts, for example key_0 or key_12.
     */
    private boolean isKeyTag(String tagName) {
        return tagName.contains("key_");
    }

    // Tracks entering the find-me list and each numbered entry inside it
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Only start tags set these flags. They are cleared in parseEntryField when the matching
        // end tags close inside the list.
        if (isFindmeTag(localName)) {
            this.inFindmeList = true;
        } else if (isKeyTag(localName)) {
            this.inKeyEntry = true;
            this.currentEntry = new DataItem();
        }
    }

    @Override
    public boolean handleElement(String localName) {
        // Whatever the inherited handler claims never reaches the checks below.
        boolean handled = super.handleElement(localName);
        if (!handled) {
            // Inside the find-me list every element goes to parseEntryField, so the flat names
            // below are matched only outside it.
            if (this.inFindmeList) {
                handled = parseEntryField(localName);
            } else if ("sipIP".equalsIgnoreCase(localName)) {
                // All flat settings, counts and flags included, are stored as raw text; none is
                // converted here.
                this.response.setSipIp(getBuffer().toString());
                handled = true;
            } else if ("sipServer".equalsIgnoreCase(localName)) {
                this.response.setSipServer(getBuffer().toString());
                handled = true;
            } else if ("turnIP".equalsIgnoreCase(localName)) {
                this.response.setTurnIp(getBuffer().toString());
                handled = true;
            } else if ("turnServer".equalsIgnoreCase(localName)) {
                this.response.setTurnServer(getBuffer().toString());
                handled = true;
            } else if ("turnPassword".equalsIgnoreCase(localName)) {
                this.response.setTurnPassword(getBuffer().toString());
                handled = true;
            } else if ("turnUsername".equalsIgnoreCase(localName)) {
                this.response.setTurnUsername(getBuffer().toString());
                handled = true;
            } else if ("username".equalsIgnoreCase(localName)) {
                this.response.setUsername(getBuffer().toString());
                handled = true;
            } else if ("userkey".equalsIgnoreCase(localName)) {
                this.response.setUserKey(getBuffer().toString());
                handled = true;
            } else if ("userId".equalsIgnoreCase(localName)) {
                this.response.setUserId(getBuffer().toString());
                handled = true;
            } else if ("did".equalsIgnoreCase(localName)) {
                this.response.setDid(getBuffer().toString());
                handled = true;
            } else if ("displayDid".equalsIgnoreCase(localName)) {
                this.response.setDisplayDid(getBuffer().toString());
                handled = true;
            } else if ("cid".equalsIgnoreCase(localName)) {
                this.response.setCid(getBuffer().toString());
                handled = true;
            } else if ("balance".equalsIgnoreCase(localName)) {
                this.response.setBalance(getBuffer().toString());
                handled = true;
            } else if ("productId".equalsIgnoreCase(localName)) {
                this.response.setProductId(getBuffer().toString());
                handled = true;
            } else if ("callingPlan".equalsIgnoreCase(localName)) {
                this.response.setCallingPlan(getBuffer().toString());
                handled = true;
            } else if ("textingPlanId".equalsIgnoreCase(localName)) {
                this.response.setTextingPlanId(getBuffer().toString());
                handled = true;
            } else if ("textingPlan".equalsIgnoreCase(localName)) {
                this.response.setTextingPlan(getBuffer().toString());
                handled = true;
            } else if ("vmCount".equalsIgnoreCase(localName)) {
                this.response.setVmCount(getBuffer().toString());
                handled = true;
            } else if ("faxCount".equalsIgnoreCase(localName)) {
                this.response.setFaxCount(getBuffer().toString());
                handled = true;
            } else if ("recCount".equalsIgnoreCase(localName)) {
                this.response.setRecCount(getBuffer().toString());
                handled = true;
            } else if ("smsVerified".equalsIgnoreCase(localName)) {
                this.response.setSmsVerified(getBuffer().toString());
                handled = true;
            } else if ("paymentVerified".equalsIgnoreCase(localName)) {
                this.response.setPaymentVerified(getBuffer().toString());
                handled = true;
            } else if ("findmeOn".equalsIgnoreCase(localName)) {
                this.response.setFindmeOn(getBuffer().toString());
                handled = true;
            } else if ("hasBanner".equalsIgnoreCase(localName)) {
                this.response.setHasBanner(getBuffer().toString());
                handled = true;
            }
        }
        // Runs for claimed, matched and unknown elements alike, so no text carries into the next
        // element.
        clearBuffer();
        return handled;
    }

    /**
     * Fills the current DataItem from its child elements while an entry is open. Between entries,
     * only the closing findmeNumbers tag is recognised. Returns false otherwise, and handleElement
     * passes that result on.
     */
    private boolean parseEntryField(String localName) {
        boolean handled = false;
        if (this.inKeyEntry) {
            if ("active".equalsIgnoreCase(localName)) {
                this.currentEntry.setActive(getBuffer().toString());
                handled = true;
            } else if ("phone_number".equalsIgnoreCase(localName)) {
                // Only the phone number is trimmed; the other entry values keep any surrounding
                // whitespace.
                this.currentEntry.setPhoneNumber(getBuffer().toString().trim());
                handled = true;
            } else if ("name".equalsIgnoreCase(localName)) {
                this.currentEntry.setLabel(getBuffer().toString());
                handled = true;
            } else if ("type_id".equalsIgnoreCase(localName)) {
                this.currentEntry.setTypeId(getBuffer().toString());
                handled = true;
            } else if ("sequence".equalsIgnoreCase(localName)) {
                this.currentEntry.setSequence(getBuffer().toString());
                handled = true;
            } else if ("timeout".equalsIgnoreCase(localName)) {
                this.currentEntry.setTimeout(getBuffer().toString());
                handled = true;
            } else if ("cid_type".equalsIgnoreCase(localName)) {
                this.currentEntry.setCidType(getBuffer().toString());
                handled = true;
            } else if (isKeyTag(localName)) {
                this.inKeyEntry = false;
                this.response.addFindmeNumber(this.currentEntry);
                handled = true;
            }
        } else if (isFindmeTag(localName)) {
            this.inFindmeList = false;
            handled = true;
        }
        return handled;
    }
}
