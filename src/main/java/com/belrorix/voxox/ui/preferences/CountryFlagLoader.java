/*
 * Decodes every PNG in the flags.zip asset into a bitmap once, at construction, and keeps them in
 * a map keyed by country code for the country list to look up.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CountryFlagLoader{

  Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
  Context context;

  public CountryFlagLoader(Context context) {
    this.context = context;
    loadFlags();
  }

  private void loadFlags() {

    try (ZipInputStream zf = new ZipInputStream(context.getAssets().open("flags.zip"))) {
      ZipEntry ze; 
      while((ze=zf.getNextEntry()) != null) {
        if (ze.getName().endsWith(".png")) {
          Bitmap bitmap = BitmapFactory.decodeStream(zf);
          String countryCode = extractFlagCode(ze.getName());
          bitmaps.put(countryCode, bitmap);          
        }
      }

    }
    catch (Exception e) {
      e.printStackTrace();
      // Any failure, including a missing asset, aborts construction.
      throw new RuntimeException("Unable to load CountryFlagImages", e);
    }
  }

  public String extractFlagCode(String name) {
    // Drops the first six characters of the entry name and everything from ".png" on, e.g.
    // "xxxxxxfr.png" gives "fr".
    return name.substring(6, name.indexOf(".png"));
  }

  public Bitmap getFlag(String countryCode) {
    // The code is lowercased first, so "FR" and "fr" find the same flag; an unknown code yields
    // null.
    return bitmaps.get(countryCode.toLowerCase());
  }



}
