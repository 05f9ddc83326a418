package com.belrorix.voxox.api.request.group;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.parser.ResponseParser;

/**
 * Parser of a group messaging reply (ApiConfig.getGroupMessagingUrl). Replies use the envelope of
 * ResponseParser; a list is one key_N element per entry.
 */
public abstract class ApiRequest<T extends ApiResponse> extends ResponseParser<T> {
}
