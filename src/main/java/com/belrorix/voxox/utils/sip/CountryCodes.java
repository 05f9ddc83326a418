/*
 * Builds a country table from an XML resource whose nested dict elements each hold three string
 * values, read in order as code, name and dialing code. The constructor parses the whole document
 * at once, keying countries by code and collecting the upper-cased first letter of each name read.
 * getCountries returns a new name-sorted list with the "none" entry, when present, first and an
 * optional chosen country right after it, recording that slot in noneOffset.
 */
package com.belrorix.voxox.utils.sip;

import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class CountryCodes
   {
   private XmlResourceParser p;
   /**
    * Set by each getCountries call: 1 when the "none" entry was moved to the front, else 0.
    */
   private int noneOffset = 0;
   private HashMap<String, Country> countriesByCode =
   new HashMap<String, Country>();
   private Set<String> firstLetters = new HashSet<String>();

   public static class Country implements Comparable
   {
   String countryName;
   String countryCode;
   String dialingCode;

   @Override
   public int compareTo(Object o)
      {
      return compareByName((Country) o);
      }

   /**
    * Advances the shared parser until it has seen the text of three string elements, leaving it on
    * the third text event for parse to continue from.
    */
   public Country(XmlResourceParser p) throws Exception
      {
      int index = 0;
      boolean isStringEvent = false;
      while (index < 3)
         {
         p.next();
         if (p.getEventType() == XmlResourceParser.START_TAG)
            {
            if ("string".equals(p.getName()))
               {
               isStringEvent = true;
               }
            }
         if (p.getEventType() == XmlResourceParser.TEXT &&
         isStringEvent)
            {
            setField(index, p);
            index++;
            isStringEvent = false;
            }
         }
      }

   private void setField(int i, XmlResourceParser p)
      {
      switch (i)
         {
         case 0:
            countryCode = p.getText().trim();
            break;
         case 1:
            countryName = p.getText().trim();
            break;
         case 2:
            dialingCode = p.getText().trim();
            break;

         default:
            break;
         }
      }

   public String getCountryName()
      {
      return countryName;
      }

   public String getCountryCode()
      {
      return countryCode;
      }

   public String getDialingCode()
      {
      return dialingCode;
      }

   public int compareByName(Country another)
      {
      return getCountryName()
      .compareToIgnoreCase(another.getCountryName());
      }

   @Override
   public String toString()
      {
      return "Country: " + countryName + ", CountryCode: " +
      countryCode + ", DialingCode: " + dialingCode;
      }
   }

   public CountryCodes(XmlResourceParser p)
      {
      try
         {
         this.p = p;
         parse();
         }
      catch (Exception e)
         {
         throw new RuntimeException(e);
         }
      }

   private void parse() throws Exception
      {
      int dictDepth = 0;
      p.next();
      while (p.getEventType() != XmlResourceParser.END_DOCUMENT)
         {
         if (p.getEventType() == XmlResourceParser.START_TAG)
            {
            // The outer dict is met at depth 0, and each dict at depth 1 is one country. Raising
            // the depth after readCountry lets that country's end tag bring it back to 1 for the
            // next sibling.
            if ("dict".equals(p.getName()) && dictDepth == 1)
               {
               readCountry(p);
               dictDepth++;
               }
            else if ("dict".equals(p.getName()))
               {
               dictDepth++;
               }
            }
         if (p.getEventType() == XmlResourceParser.END_TAG &&
         "dict".equals(p.getName()))
            {
            dictDepth--;
            }
         p.next();
         }
      }

   private void readCountry(XmlResourceParser p) throws Exception
      {
      Country country = new Country(p);
      // The "none" entry is stored first and its dialing code is blanked below. So if its XML
      // dialing code was non-empty, it stays listed while getDialingCode("none") returns an empty
      // string.
      if (!country.getDialingCode().equals(""))
         {
         countriesByCode.put(country.getCountryCode(), country);
         }
      // none is a special case for us
      if (country.getCountryCode().equals("none"))
         {
         country.dialingCode = "";
         }
      // Runs even for countries left out of the map. An empty name throws here, and the
      // constructor wraps that in a RuntimeException.
      firstLetters.add((country.countryName.charAt(0) + "")
      .toUpperCase());
      }

   public String getDialingCode(String code)
      {
      // Only the argument is lower-cased, so a code must be lower-case in the XML to be found.
      // Unknown codes give an empty string.
      Country country = countriesByCode.get(code.toLowerCase());
      return (country == null) ? "" : country.getDialingCode();
      }

   public int getNoneOffset()
      {
      return noneOffset;
      }

   public List<Country> getCountries(String countryCodeToMoveToTop)
      {
      ArrayList<Country> countries =
      new ArrayList<Country>(countriesByCode.values());
      // Names compare case-insensitively. For example, A, B, N (code none), U sort as shown, then
      // become N, A, B, U with noneOffset 1, and moving U's code then gives N, U, A, B.
      Collections.sort(countries);
      moveNoneToFront(countries);
      moveToFront(countryCodeToMoveToTop, countries);
      return countries;
      }

   private void moveToFront(String countryCodeToMoveToTop, List<Country> countries)
   {
   if (countryCodeToMoveToTop != null &&
   countryCodeToMoveToTop.trim().length() != 0)
      {
      for (int i = 0; i < countries.size(); i++)
         {
         // Skipping indexes up to noneOffset keeps "none" at the front, and a match already at
         // noneOffset stays put.
         if (i > noneOffset)
            {
            if (countries.get(i).getCountryCode().equalsIgnoreCase(
               countryCodeToMoveToTop))
               {
               Country country = countries.remove(i);
               countries.add(noneOffset, country);
               break;
               }
            }
         }
      }
   }

   private void moveNoneToFront(List<Country> countries)
   {
   noneOffset = 0;
   Country none = getCountry("none");
   if (countries.remove(none))
      {
      countries.add(0, none);
      noneOffset++;
      }
   }

   public Country getCountry(String countryCode)
   {
   return countriesByCode.get(countryCode);
   }

   public List<String> getFirstLetters()
   {
   ArrayList<String> letters = new ArrayList<String>(firstLetters);
   Collections.sort(letters);
   letters.add(0, "");
   return letters;
   }
   }
