/*
 * Immutable description of a message attachment, built only through AttachmentBuilder, whose
 * build() rejects a missing type. toJsonString turns IMAGE, VIDEO, CONTACT and LOCATION
 * attachments into a JSON object keyed "voxoxrichmessage", and parse reads that same shape back.
 * parse yields a NONE attachment whenever the text is null, lacks the key, has no "type" or fails
 * to parse. The file and thumbnail strings are what travels in JSON, while the two File fields are
 * local copies that withFiles attaches to an otherwise identical instance. hasLocalFile and
 * hasPreview query the filesystem on every call.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;

import com.belrorix.voxox.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable POJO representing details about an attachment which may contain media, location, vCard/contact
 * or other enriched content. Use {@link Attachment.AttachmentBuilder} to constuct.
 */
public class Attachment {

    /**
     * PDF and NONE have no JSON form: buildJson leaves the object empty for them, so toJsonString
     * returns "{}".
     */
    public enum AttachmentType {
        NONE, IMAGE, VIDEO, LOCATION, CONTACT, PDF;
    }

    /**
     * String written as the JSON "thumbnail" value; left out of the JSON when null.
     */
    private final String thumbnail;
    /**
     * String written as the JSON "file" value; hasRemoteFile treats null or empty as absent.
     */
    private final String file;
    /**
     * Local File objects, which buildJson never writes; withFiles sets them from path strings.
     */
    private final File thumbnailFile;
    private final File mediaFile;
    private final String body;
    /**
     * Stay at the builder default of -1.0 unless set; only the LOCATION branch of buildJson writes
     * them.
     */
    private final double latitude;
    private final double longitude;
    private final String locationText;
    private final AttachmentType type;

    private Attachment(AttachmentBuilder builder) {
        this.thumbnail = builder.thumbnail;
        this.file = builder.file;
        this.thumbnailFile = builder.thumbnailFile;
        this.mediaFile = builder.mediaFile;
        this.body = builder.body;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.locationText = builder.locationText;
        this.type = builder.type;
    }

    /**
     * Copies every other field and replaces both local File objects. A null path gives a null
     * File, so withFiles(null, "/x/clip.mp4") leaves thumbnailFile null and points mediaFile at
     * /x/clip.mp4, making hasLocalFile true once that file exists.
     */
    public Attachment withFiles(String thumbnail, String file) {

        return new AttachmentBuilder()
                .setType(getType())
                .setThumbnail(getThumbnail())
                .setFile(getFile())
                .setThumbnailFile((thumbnail == null) ? null : new File(thumbnail))
                .setMediaFile((file == null) ? null : new File(file))
                .setBody(getBody())
                .setLatitude(getLatitude())
                .setLongitude(getLongitude())
                .setLocationText(getLocationText())
                .build();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFile() {
        return file;
    }

    public File getThumbnailFile() {
        return thumbnailFile;
    }

    public File getMediaFile() {
        return mediaFile;
    }

    public String getBody(){
        return body;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocationText() {
        return locationText;
    }

    public AttachmentType getType() {
        return type;
    }

    public boolean isNone() {
        return getType() == AttachmentType.NONE;
    }

    public boolean isImage() {
        return getType() == AttachmentType.IMAGE;
    }

    public boolean isVideo() {
        return getType() == AttachmentType.VIDEO;
    }

    public boolean isLocation() {
        return getType() == AttachmentType.LOCATION;
    }

    public boolean isContact() {
        return getType() == AttachmentType.CONTACT;
    }

    public boolean isPdf() {
        return getType() == AttachmentType.PDF;
    }

    public boolean isMedia() {
        return isImage() || isVideo();
    }

    /** A preview file of an attachment that is not itself an image or video (a contact card). */
    public boolean hasPreview() {
        // Calls exists() on each use, so the result changes as the preview file is written or
        // removed.
        return !isMedia() && thumbnailFile != null && thumbnailFile.exists();
    }

    public boolean hasLocalFile() {
        return mediaFile != null && mediaFile.exists();
    }

    public boolean hasRemoteFile() {
        // An empty string counts as no remote file, the same as null.
        return file != null && file.length() > 0;
    }

    public String toJsonString() {
        JSONObject json = buildJson();
        // org.json escapes "/" as "\/" in toString; the replace restores plain slashes so paths
        // read unchanged. It applies to the whole string, body text included.
        return json != null ? json.toString().replace("\\/", "/") : null;
    }

    private JSONObject buildJson() {

        JSONObject json = new JSONObject();

        if (AttachmentType.IMAGE == type || AttachmentType.VIDEO == type || AttachmentType.CONTACT == type) {

            try {

                JSONObject data = new JSONObject();
                // JSONObject.put with a null value removes the key rather than storing null, so a
                // null file or body simply leaves its key out, which parse handles through has().
                data.put("file", file);

                if (thumbnail != null) {
                    data.put("thumbnail", thumbnail);
                }

                JSONObject richmessageObj = new JSONObject();
                // IMAGE is tagged jpeg, CONTACT contact and VIDEO mpeg. parse reads any tag other
                // than jpeg, location and contact as VIDEO.
                if (AttachmentType.IMAGE == type) {
                    richmessageObj.put("type", "jpeg");
                } else if (AttachmentType.CONTACT == type) {
                    richmessageObj.put("type", "contact");
                } else {
                    richmessageObj.put("type", "mpeg");
                }
                richmessageObj.put("data", data);
                richmessageObj.put("body", body);
                // Added last, so a JSONException from an earlier put leaves json empty and the
                // result is "{}".
                json.put("voxoxrichmessage", richmessageObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (AttachmentType.LOCATION == type) {

            try {

                JSONObject data = new JSONObject();
                // put rejects NaN and infinite doubles with JSONException, so such coordinates
                // yield "{}" instead of a location.
                data.put("latitude", latitude);
                data.put("longitude", longitude);

                JSONObject richmessageObj = new JSONObject();
                richmessageObj.put("type", "location");
                richmessageObj.put("data", data);
                // Written as "" rather than left out because parse reads the location body with
                // getString, which throws on a missing key and would turn the attachment into
                // NONE.
                final String body = locationText != null ? locationText : "";
                richmessageObj.put("body", body);
                json.put("voxoxrichmessage", richmessageObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    public static Attachment parse(String text) {

        Attachment attachment = null;

        // The substring test skips JSON parsing for ordinary text; a message that merely mentions
        // the key still gets parsed and falls back to NONE if it is not valid JSON.
        if (text != null && text.contains("voxoxrichmessage")) {

            try {

                // getJSONObject throws if the key is missing at top level or maps to a non-object,
                // which ends in the NONE fallback.
                JSONObject json = new JSONObject(text).getJSONObject("voxoxrichmessage");

                if (json.has("type")) {

                    // Location needs body, data, latitude and longitude; any missing one throws
                    // and the result is NONE. A body written as "" reads back as "".
                    if (json.getString("type").equals("location")) {

                        JSONObject geolocationObj = json.getJSONObject("data");

                        attachment = new AttachmentBuilder()
                                .setType(AttachmentType.LOCATION)
                                .setLocationText(json.getString("body"))
                                .setLatitude(geolocationObj.getDouble("latitude"))
                                .setLongitude(geolocationObj.getDouble("longitude"))
                                .build();

                    } else if (json.getString("type").equals("contact")) {

                        // data is required for contact too, but file, thumbnail and body are
                        // optional and default to null.
                        JSONObject dataObj = json.getJSONObject("data");

                        attachment = new AttachmentBuilder()
                                .setType(AttachmentType.CONTACT)
                                .setFile(dataObj.has("file") ?
                                        dataObj.getString("file") : null)
                                .setThumbnail(dataObj.has("thumbnail") ?
                                        dataObj.getString("thumbnail") : null)
                                .setBody((json.has("body")) ?
                                        json.getString("body") : null)
                                .build();

                    } else {

                        JSONObject dataObj = json.getJSONObject("data");

                        // Here "data" is required; if it is missing, the result is NONE. A body left
                        // out by the writer reads back as null.
                        attachment = new AttachmentBuilder()
                                .setType(json.getString("type").equals("jpeg") ? AttachmentType.IMAGE : AttachmentType.VIDEO)
                                .setFile(dataObj.has("file") ?
                                        dataObj.getString("file") : null)
                                .setThumbnail(dataObj.has("thumbnail") ?
                                        dataObj.getString("thumbnail") : null)
                                .setBody((json.has("body")) ?
                                        json.getString("body") : null)
                                .build();
                    }
                }

            } catch (JSONException e) {
                // The exception leaves attachment null, so the block below still returns a NONE
                // attachment.
                e.printStackTrace();
            }
        }

        // Guarantees parse never returns null.
        if (attachment == null) {
            attachment = new AttachmentBuilder()
                    .setType(AttachmentType.NONE)
                    .build();
        }

        return attachment;
    }

    /**
     * NONE and a null type both fall through to the none label.
     */
    public static String typeLabel(Context context, AttachmentType type) {

        String label = null;

        if (AttachmentType.IMAGE == type) {
            label = context.getString(R.string.info_data_type_image);
        } else if (AttachmentType.VIDEO == type) {
            label = context.getString(R.string.info_data_type_video);
        } else if (AttachmentType.CONTACT == type) {
            label = context.getString(R.string.info_data_type_contact);
        } else if (AttachmentType.LOCATION == type) {
            label = context.getString(R.string.info_data_type_location);
        } else if (AttachmentType.PDF == type) {
            label = context.getString(R.string.info_data_type_pdf);
        } else {
            label = context.getString(R.string.info_data_type_none);
        }

        return label;
    }

    public static class AttachmentBuilder {

        private String thumbnail;
        private String file;
        private File thumbnailFile;
        private File mediaFile;
        private String body;
        /**
         * The float literal -1.0f widens to exactly -1.0, the value a coordinate keeps when never
         * set.
         */
        private double latitude = -1.0f;
        private double longitude = -1.0f;
        private String locationText;
        /**
         * No default: build() throws IllegalStateException unless setType was called with a
         * non-null value.
         */
        private AttachmentType type;

        public AttachmentBuilder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public AttachmentBuilder setFile(String file) {
            this.file = file;
            return this;
        }

        public AttachmentBuilder setThumbnailFile(File thumbnail) {
            this.thumbnailFile = thumbnail;
            return this;
        }

        public AttachmentBuilder setMediaFile(File file) {
            this.mediaFile = file;
            return this;
        }

        public AttachmentBuilder setBody(String text) {
            this.body = text;
            return this;
        }

        public AttachmentBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public AttachmentBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public AttachmentBuilder setLocationText(String text) {
            this.locationText = text;
            return this;
        }

        public AttachmentBuilder setType(AttachmentType type) {
            this.type = type;
            return this;
        }

        public Attachment build() {
            Attachment attachment = new Attachment(this);
            // The check runs after construction, on the copied type, so a builder without a type
            // never hands out an instance.
            if (attachment.getType() == null) {
                throw new IllegalStateException();
            }
            return attachment;
        }
    }
}
