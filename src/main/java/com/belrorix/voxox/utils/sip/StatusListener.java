package com.belrorix.voxox.utils.sip;

/**
 * Interface defined so that multiple listeners 
 * can be notified from the registration observer
 * class, RegistrationObserver.java
 *
 */
public interface StatusListener
   {
   /**
    * Updates status of observable objects such that
    * they can use the status information to display
    * the information  
    * @param status : current status
    */
   void onStatusChanged(String status);
   }
