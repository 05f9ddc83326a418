/*
 * Caches XMPP vCards as JSON files and reads them back. toJson and fromJson carry only the avatar
 * bytes, as base64, and the avatar's mime type; no other vCard field is stored. save and load map
 * a jid to a file through cacheFile. loadAvatar builds on load to return a decoded Bitmap.
 * Failures end in a null result, an empty vCard or a printed stack trace.
 */
package com.belrorix.voxox.xmpp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.utils.MediaStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.util.XmppStringUtils;

public class VCardHelper 
{

	private static String TAG = "VCardHelper";
	private static String AVATAR_MIME_TYPE_KEY = "avatarMimeType";
	private static String AVATAR_DATA_KEY = "avatar";

	/**
	 * Returns null only for a null vCard. Otherwise it returns a JSON object string, which is "{}"
	 * when getAvatar() yields no bytes. putOpt skips null values, so a null getAvatarMimeType()
	 * leaves out the mime type key.
	 */
	public static String toJson(VCard vCard) 
	{

	    String json = null; 
	    if (vCard != null) 
	    {
	        JSONObject jsonObj = new JSONObject();
	        try 
	        {
	            byte[] bytes = vCard.getAvatar();
	            if (bytes != null) 
	            {
	                jsonObj.putOpt(AVATAR_MIME_TYPE_KEY, vCard.getAvatarMimeType());
	                jsonObj.putOpt(AVATAR_DATA_KEY, StringUtils.encodeBase64(bytes));
	            }
	        } catch (JSONException e) {
	            Log.d(TAG, "toString(): Unable to encode vCard to string: " + e.getLocalizedMessage());
	            e.printStackTrace();
	        }
	        json = jsonObj.toString();
	    }
	    return json;
	}

	public static VCard fromJson(String json) 
	{
	    VCard vCard = new VCard();
	    if (json != null) 
	    {
	        try {
	            JSONObject jsonObj = new JSONObject(json);
	            String base64 = jsonObj.optString(AVATAR_DATA_KEY);
	            // optString gives an empty string for a missing key, so this check skips an absent
	            // avatar. A one-character value is skipped as well.
	            if (base64.length() > 1) 
	            {
	                byte[] bytes = StringUtils.decodeBase64(base64);
	                String contentType = jsonObj.optString(AVATAR_MIME_TYPE_KEY);
	                // The mime type uses the same length check. Without a usable one, the avatar
	                // is set through the one-argument setAvatar.
	                if (contentType.length() > 1) 
	                {
	                    vCard.setAvatar(bytes, contentType);
	                } 
	                else 
	                {
	                    vCard.setAvatar(bytes);
	                }
	            }
	        } catch (JSONException e) {
	            Log.d(TAG, "fromString(): Unable to decode vCard from string: " + e.getLocalizedMessage());
	            e.printStackTrace();
	        }
	    }
	    // Never null: a null, unparsable or avatar-less input yields an empty VCard.
	    return vCard;
	}

	private static File cacheFile(Context context, String jid) {
	    File file = null;
	    File baseDir = MediaStorage.getMediaDirectory(context, Attachment.AttachmentType.IMAGE);
	    // Without a media directory cacheFile returns null, and load and save then do nothing.
	    if (baseDir != null) 
	    {
	        // The resource is dropped: user@host/res becomes user_host.vcard.json in the image
	        // media directory, so every resource of one account shares a single file.
	        file = new File(baseDir, XmppStringUtils.parseLocalpart(jid) + "_" + XmppStringUtils.parseDomain(jid) + ".vcard.json");
	    }
	    return file;
	}

	public static VCard load(Context context, String jid) 
	{
	    VCard vCard = null;
	    File file = cacheFile(context, jid);
	    if ((file != null) && file.exists() && file.canRead()) 
	    {
	        try 
	        {
	            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
	            BufferedReader in = new BufferedReader(inputStreamReader);
	            StringBuilder data = new StringBuilder();
	            String line;
	            // readLine strips line breaks, and the lines are joined with no separator before
	            // parsing.
	            while ((line = in.readLine()) != null) 
	            {
	                data.append(line);
	            }
	            in.close();
	            vCard = fromJson(data.toString());
	        } 
	        catch (Exception e) 
	        {
	        }
	    }
	    // null when there is no readable cache file or when any step throws. Otherwise it holds
	    // the result of fromJson, which may be an empty VCard.
	    return vCard;
	}

	public static void save(Context context, VCard vCard, String jid) 
	{
	    File file = cacheFile(context, jid);
	    if (file != null) 
	    {
	        if (file.exists()) 
	        {
	            // The old file is deleted before writing, so a failed write leaves no earlier copy
	            // behind.
	            file.delete();
	        }
	        try 
	        {
	            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
	            // A null vCard makes toJson return null, so write throws, and the catch below
	            // prints the exception.
	            outputStreamWriter.write(VCardHelper.toJson(vCard));
	            outputStreamWriter.close();
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	    }
	}

	public static Bitmap loadAvatar(Context context, String jid) 
	{
	    Bitmap bitmap = null;
	    VCard vCard = load(context, jid);
	    if (vCard != null) 
	    {
	        byte[] bytes = vCard.getAvatar();
	        if (bytes != null) 
	        {
	            // decodeByteArray returns null for bytes it cannot decode. The result is then
	            // null, just as when there is no cache file or no avatar.
	            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	        }
	    }
	    return bitmap;
	}

}
