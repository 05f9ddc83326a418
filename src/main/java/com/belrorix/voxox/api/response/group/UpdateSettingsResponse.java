package com.belrorix.voxox.api.response.group;

import com.belrorix.voxox.api.response.ApiResponse;

/**
 * A group reply that carries only the envelope.
 */
public class UpdateSettingsResponse extends ApiResponse {
}
