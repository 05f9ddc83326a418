/*
 * Supplies an ApiResponse for the base constructor and overrides the base class's false isJson
 * with true. The reading is done by parseContacts on a JSONObject the caller passes in, turning
 * each array entry into one MemberContact.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.internal.datatypes.MemberContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the checkVoxoxUsers reply, asked for as JSON: {"response": [{"userId", "xmppId", "did",
 * "mobile"}, …], "status"}, one entry per app user among the numbers sent.
 */
public class CheckUsersParser extends ResponseParser<ApiResponse> {
    @Override
    protected void createResponse() {
        this.response = new ApiResponse();
    }

    @Override
    public boolean isJson() {
        return true;
    }

    public List<MemberContact> parseContacts(JSONObject json) {
        List<MemberContact> contacts = new ArrayList<MemberContact>();
        JSONArray users = json.optJSONArray("response");
        // A missing or non-array response value gives an empty list instead of an error.
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            // Absent fields fall back through optInt and optString to 0 and an empty string.
            contacts.add(new MemberContact.MemberContactBuilder()
                    .setUserId(user.optInt("userId"))
                    .setUserName(user.optString("xmppId"))
                    .setDid(user.optString("did"))
                    .setMobileRegistration(user.optString("mobile"))
                    .build());
        }
        return contacts;
    }
}
