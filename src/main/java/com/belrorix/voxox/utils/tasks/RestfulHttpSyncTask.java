package com.belrorix.voxox.utils.tasks;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.parser.ResponseParser;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.AlertUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Makes a blocking HTTP call to a REST service.
 * <p>
 * Specific objects should call its execute method with proper parameters to get access to the
 * request's results. This call will block the thread until response.
 * </p>
 *
 * @param <T> type which extends {@link ApiResponse} and represents model object with data returned by the server
 * @param <U> type which exposes further responsibility for response parsing and extends
 * {@link ResponseParser}&lt;{@code T}&gt;
 */
public final class RestfulHttpSyncTask<T extends ApiResponse, U extends ResponseParser<T>> {
	private final String url;
	private final List<NameValuePair> params;
	private final U handler;
	private int responseCode = -1;
	private JSONObject responseJson;

	/**
	 * Creates a request with all its dependencies.
	 *
	 * @param url string representation of url to HTTP REST service
	 * @param params list of NameValuePair objects which represent all key-value pairs to be send
	 * @param handler handler for parsing the server results
	 */
	public RestfulHttpSyncTask(String url, List<NameValuePair> params, U handler) {
		this.url = url;
		this.params = params;
		this.handler = handler;
	}

	/**
	 * Returns the status code of the response from a HTTP call
	 *
	 * @return <b>-1</b> when no response has been read
	 * <p>
	 * Otherwise it returns HTTP response status code of the response from a REST call.
	 * </p>
	 */
	public int getResponseCode() {
		return this.responseCode;
	}

	/**
	 * Main execute method which performs HTTP call to the specified url with provided parameters
	 *
	 * @return one of the states -
	 * <ul>
	 * <li>0 stands for success meaning the response has been parsed and the
	 * {@link #handler} reported no error from REST API</li>
	 * <li>1 error with service</li>
	 * <li>2 error connecting to url or reading the response</li>
	 * </ul>
	 */
	public int execute() {
		// All three fields are required. The calling thread blocks until the server answers or a
		// timeout expires.
		if (this.url == null || this.params == null || this.handler == null) {
			throw new IllegalStateException("RestfulHttpSyncTask must be initialized properly");
		}

		BufferedReader in = null;
		BufferedWriter out = null;
		HttpURLConnection con = null;
		// Starts at 2 so any exception path that leaves it unset reports a connection or read
		// error.
		int rc = 2;
		try {
			URL url = new URL(this.url);

			con = (HttpURLConnection) url.openConnection();

			// Allows 10 seconds to connect and 10 seconds for each read. A slow server shows up as
			// an IOException, which gives code 2.
			con.setReadTimeout(10000);
			con.setConnectTimeout(10000);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);

			// Parameters go in the body as a UTF-8 query string. The writer is closed before the
			// response code is asked for, so the whole body is sent first.
			out = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
			out.write(AlertUtils.toQueryString(this.params));
			out.flush();
			out.close();

			// Status 400 and above is read from the error stream, so the body of an error answer
			// still reaches the handler.
			if (con.getResponseCode() >= 400) {
				InputStream errorStream = con.getErrorStream();
				in = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
			} else {
				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			}

			StringBuffer result = new StringBuffer();
			String line = in.readLine();
			result.append(line);

			while ((line = in.readLine()) != null)
			{
			    result.append(line);
			}

			in.close();
			// Set only after the whole body has been read, so -1 means no complete response.
			this.responseCode = con.getResponseCode();

			// A JSON handler gets only a syntax check: any valid object gives 0, and isSuccessful
			// is not consulted. The parsed object is available through getJson.
			if (this.handler.isJson()) {
				try {
					this.responseJson = new JSONObject(result.toString());
					rc = 0;
				} catch (JSONException e) {
					rc = 2;
				}
			} else {
				InputStream inputStream;
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				// element names reach the handler as local names
				factory.setNamespaceAware(true);
				final SAXParser saxParser = factory.newSAXParser();
				final XMLReader xmlReader = saxParser.getXMLReader();
				// external entities in the response are not resolved
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xmlReader.setContentHandler(this.handler);

				// The joined text is encoded again as UTF-8 for the SAX parser. readLine drops
				// line breaks, so the lines are joined without them.
				inputStream = new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
				xmlReader.parse(new InputSource(inputStream));
				inputStream.close();

				// A service-level error goes to SessionManager with the handler's message, or a
				// generic text if there is none, and gives 1.
				if (!this.handler.isSuccessful()) {
					String error = this.handler.getErrorMessage();
					SessionManager.INSTANCE.beginCallSetup(error != null ? error : "REST API Unknown error");
					rc = 1;
				} else {
					rc = 0;
				}
			}
		} catch (UnknownHostException e) {
			// UnknownHostException is an IOException, so this catch must stay before the
			// IOException one. An unknown host starts verification and other I/O errors start
			// registration; protocol and parser errors only give 2.
			SessionManager.INSTANCE.beginVerification(e.getMessage());
			rc = 2;
		} catch (ClientProtocolException e) {
			rc = 2;
		} catch (IOException e) {
			SessionManager.INSTANCE.beginRegistration(e.getMessage());
			rc = 2;
		} catch (ParserConfigurationException e) {
			rc = 2;
		} catch (SAXException e) {
			rc = 2;
		} finally {
			// Closing the streams again covers an exception thrown partway through the request;
			// errors on close are ignored.
			if (con != null)
				con.disconnect();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}

		return rc;
	}

	/**
	 * This method exposes final parsed results from the REST API result
	 *
	 * @return object of type {@code T} which represents the parsed results
	 */
	public T getResult() {
		return this.handler.getResult();
	}

	public JSONObject getJson() {
		return this.responseJson;
	}
}
