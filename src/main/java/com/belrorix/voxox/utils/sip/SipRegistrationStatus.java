/*
 * Reports SIP registration state for one profile. registerListener attaches a single
 * RegistrationObserver to SipProfile.c, including descendant URIs, and unregisterListener detaches
 * it through the stored context. The static helpers read one profile-state row from SipProfile.d
 * by id. They either turn its fields into a localized detail text and then a short status message,
 * or return its m() flag.
 */
package com.belrorix.voxox.utils.sip;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.R;
import com.cydatec.api.SipProfile;
import com.cydatec.api.SipProfileState;

public class SipRegistrationStatus
   {
   private Context context;
   private RegistrationObserver observer;

   /**
    * Only the first call while no observer exists registers one. Later calls just replace the
    * stored context, and their listener is not used.
    */
   public synchronized void registerListener(StatusListener changeListener,
   Context context)
      {
      this.context = context;
      if (observer == null)
         {
         observer =
         new RegistrationObserver(new Handler(), changeListener);
         context.getContentResolver().registerContentObserver(
            SipProfile.c, true, observer);
         }
      }

   public synchronized void unregisterListener()
      {
      // Does nothing when nothing is registered. Clearing the field lets a later registerListener
      // attach a new observer.
      if (observer != null)
         {
         context.getContentResolver().unregisterContentObserver(
            observer);
         observer = null;
         }
      }

   public static String getStatusText(Context context, long profileId)
      {
      StatusInfo status = new StatusInfo();
      status.text = context.getString(R.string.acct_inactive);
      status.registered = false;
      SipProfileState profileState = null;

      // An id of -1, a missing row or a false e() all leave the inactive text.
      if (profileId != -1)
         {
         profileState = getProfileState(context, profileId);
         }

      if (profileState != null && profileState.e())
         {
         if (profileState.h() < 0)
            {
            if (profileState.l())
               {
               status.text =
               context.getString(R.string.acct_regfailed);
               }
            else
               {
               status.text =
               context.getString(R.string.acct_registering);
               }
            }
         else
            {
            status.text =
            context.getString(R.string.acct_unregistered);
            // An empty k() counts as registered outright. Otherwise the text stays unregistered
            // unless l() is true and the status code says otherwise.
            if (TextUtils.isEmpty(profileState.k()))
               {
               status.text =
               context.getString(R.string.acct_registered);
               status.registered = true;
               }
            else if (profileState.l())
               {
               String reason = profileState.g();
               int statusCode = profileState.f();
               // 200 is the SIP success response, and i() above zero then decides registered. -1
               // and the provisional 100 and 183 count as registering. Any other code gives the
               // regerror text, " - " and g().
               if (statusCode == 200)
                  {
                  if (profileState.i() > 0)
                     {
                     status.text =
                     context.getString(R.string.acct_registered);
                     status.registered = true;
                     }
                  else
                     {
                     status.text =
                     context.getString(R.string.acct_unregistered);
                     }
                  }
               else if (statusCode == -1)
                  {
                  status.text =
                  context.getString(R.string.acct_registering);
                  }
               else if (statusCode == 183 || statusCode == 100)
                  {
                  status.text =
                  context.getString(R.string.acct_registering);
                  }
               else
                  {
                  status.text =
                  context.getString(R.string.acct_regerror) + " - " +
                  reason;
                  }
               }
            }
         }
      Log.d("SIPStatus", "SIP Connection Status: " + status.text);
      return getStatusMessage(status, context);
      }

   public static boolean isRegistered(Context context, long profileId)
      {
      boolean isRegistered = false;
      SipProfileState profileState = null;

      if (profileId != -1)
         {
         profileState = getProfileState(context, profileId);
         }
      if (profileState != null)
         {
         // Taken from m() alone, apart from the text logic in getStatusText.
         isRegistered = profileState.m();
         }
      return isRegistered;
      }

   private static SipProfileState getProfileState(Context context,
   long profileId)
      {
      Cursor c =
      context.getContentResolver().query(
         ContentUris.withAppendedId(SipProfile.d, profileId),
         null, null, null, null);

      if (c != null)
         {
         try
            {
            if (c.getCount() <= 0)
               {
               return null;
               }

            // Only the first row becomes the state. An exception is logged and gives null, as an
            // empty or null cursor does, and finally closes the cursor on every path.
            c.moveToFirst();

            // we know this cursor is a SipProfileState, so we
            // use it this way
            SipProfileState profileState = new SipProfileState(c);

            return profileState;
            }
         catch (Exception e)
            {
            Log.e("SIPStatus",
            "Error on looping over sip profiles states", e);
            }
         finally
            {
            c.close();
            }
         }
      return null;
      }

   private static String getStatusMessage(StatusInfo info,
   Context context)
   {
   String statusMessage = context.getString(R.string.offline);
   // Matching is by substring of the localized resource texts, in this order, so results depend on
   // those strings. A text containing none of the three gives the offline string.
   if (info.text.contains(context.getString(R.string.acct_registering)))
      {
      statusMessage =
      context.getString(R.string.info_call_state_connecting) + "...";
      }
   else if (info.text.contains(context
   .getString(R.string.acct_registered)))
      {
      statusMessage =
      context.getString(R.string.info_network_state_connected);
      }
   else if (info.text.contains(context
   .getString(R.string.acct_regfailed)))
      {
      // A text from the failed branch is exactly the regfailed string, so the result is just the
      // error_state_failed text.
      statusMessage =
      info.text.replace(
         context.getString(R.string.acct_regfailed),
         context.getString(R.string.error_state_failed));
      }
   return statusMessage;
   }

   /**
    * Holder for the detail text and registered flag built by getStatusText.
    */
   static final class StatusInfo
      {
      public String text;
      public boolean registered;
      }
   }
