/*
 * Parcelable.Creator that rebuilds MessageTranslationProperties through its Parcel constructor and
 * allocates typed arrays; the untyped interface methods only delegate to create and createArray.
 */
package com.belrorix.voxox.internal.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

class MessageTranslationPropertiesCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return create(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public MessageTranslationProperties create(Parcel parcel) {
        return new MessageTranslationProperties(parcel);
    }

    public MessageTranslationProperties[] createArray(int size) {
        return new MessageTranslationProperties[size];
    }
}
