package com.belrorix.voxox.api.response;

/**
 * A reply that carries only the envelope.
 */
public class ResponseData extends ApiResponse {
}
