/*
 * Gives the inherited reply parsing a fresh ContactsUploadResponse to fill; only the envelope
 * fields get set, since nothing here reads more.
 */
package com.belrorix.voxox.api.request.group;

import com.belrorix.voxox.api.response.group.ContactsUploadResponse;

/**
 * Reply to addMembers: the envelope only.
 */
public class ContactsUploadRequest extends ApiRequest<ContactsUploadResponse> {
    @Override
    protected void createResponse() {
        this.response = new ContactsUploadResponse();
    }
}
