package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ApiResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX base of every REST reply parser. Each reply is one XML document in the envelope of a
 * Zend_Rest_Server, named after the class and the method that was called (the "method" param):
 * <pre>
 * success: &lt;Class generator="zend" version="1.0"&gt;&lt;method&gt;…fields…&lt;status&gt;success&lt;/status&gt;&lt;/method&gt;&lt;/Class&gt;
 * fault:   &lt;Class generator="zend" version="1.0"&gt;&lt;method&gt;&lt;response&gt;&lt;message&gt;text&lt;/message&gt;&lt;/response&gt;&lt;status&gt;failed&lt;/status&gt;&lt;/method&gt;&lt;/Class&gt;
 * </pre>
 * A fault goes out with HTTP 400 or 404 and its text reaches the user through getErrorMessage. A
 * scalar return is the text of a response element; an array is one element per key, a numeric
 * key written key_N; true and false are 1 and 0; times are AlertUtils.formatTimestamp text. The
 * fields of each method are the elements its subclass reads. This base reads only status, message
 * and response; the text of an element is collected from its start tag to its end tag.
 */
public abstract class ResponseParser<T extends ApiResponse> extends DefaultHandler {
    protected T response;
    protected StringBuilder buffer = new StringBuilder();

    public ResponseParser() {
        createResponse();
    }

    protected abstract void createResponse();

    public StringBuilder getBuffer() {
        return this.buffer;
    }

    public void clearBuffer() {
        this.buffer.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        clearBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        this.buffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        // A parser that is not namespace aware leaves localName empty.
        handleElement(localName.length() > 0 ? localName : name);
    }

    /**
     * Handles the envelope elements and clears the buffer for them; any other element is left to
     * the subclass with its text still in the buffer.
     */
    public boolean handleElement(String localName) {
        boolean handled = true;
        if ("status".equalsIgnoreCase(localName)) {
            this.response.setStatus(getBuffer().toString().trim());
        } else if ("message".equalsIgnoreCase(localName)) {
            this.response.setErrorMessage(getBuffer().toString().trim());
        } else if ("response".equalsIgnoreCase(localName)) {
            this.response.setValue(getBuffer().toString());
        } else {
            handled = false;
        }
        if (handled) {
            clearBuffer();
        }
        return handled;
    }

    /**
     * True for 1 or true, as the server writes its flags.
     */
    public boolean parseBoolean(String value) {
        String text = value == null ? "" : value.trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    /**
     * Empty or non-numeric text gives 0.
     */
    public int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public T getResponse() {
        return this.response;
    }

    public T getResult() {
        return getResponse();
    }

    public boolean isEmptyResponse() {
        return this.response == null;
    }

    public boolean isJson() {
        return false;
    }

    /**
     * A parser without a response accepts any reply; otherwise the status must read success.
     */
    public boolean isSuccessful() {
        return isEmptyResponse() || this.response.isSuccess();
    }

    public String getErrorMessage() {
        return isEmptyResponse() ? null : this.response.getErrorMessage();
    }
}
