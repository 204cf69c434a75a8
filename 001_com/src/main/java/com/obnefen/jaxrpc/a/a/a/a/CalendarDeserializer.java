/*
 * Turns an element's xsd:dateTime text into a Calendar. characters hands the whole text to
 * parseDate, and a NumberFormatException from a malformed string clears the stored value and is
 * rethrown as RpcRuntimeException. parseDate checks the fixed yyyy-MM-ddTHH:mm:ss layout and
 * parses that part as GMT. It then adds fractional seconds and a signed offset to the millisecond
 * time, and rejects any characters left over.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.a.RpcRuntimeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarDeserializer extends BaseDeserializer {
   public void characters(char[] in, d context) {
      String value = new String(in);

      try {
         Calendar calendar = this.parseDate(value);
         this.setDeserializedValue(calendar);
      } catch (NumberFormatException ex) {
         this.setDeserializedValue(null);
         throw new RpcRuntimeException("Could not parse value: " + value + " as an java.util.Calendar", ex);
      }
   }

   // Parses an xsd:dateTime value; a leading '-' marks a date before the common era
   protected Calendar parseDate(String str) {
      boolean isBCE = false;
      Calendar result = Calendar.getInstance();
      Date date = null;
      if(str != null) {
         // Both sign checks read charAt(0), so an empty string throws
         // StringIndexOutOfBoundsException, which characters does not catch.
         if(str.charAt(0) == 43) {
            str = str.substring(1);
         }

         if(str.charAt(0) == 45) {
            isBCE = true;
            str = str.substring(1);
         }

         // The first 19 characters must be the fixed date-time part, such as
         // "2004-03-15T10:20:30", with '-' at indexes 4 and 7, 'T' at 10 and ':' at 13 and 16.
         if(str.length() < 19) {
            throw new NumberFormatException("Not enough characters in the date - there should be at least 19 characters in: " + str);
         }

         if(str.charAt(4) != 45 || str.charAt(7) != 45 || str.charAt(10) != 84) {
            throw new NumberFormatException("Invalid format of the date string: " + str);
         }

         if(str.charAt(13) != 58 || str.charAt(16) != 58) {
            throw new NumberFormatException("Invalid timezone format in the date string: " + str);
         }
      }

      try {
         int pos = 19;
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'");
         format.setTimeZone(TimeZone.getTimeZone("GMT"));
         // Appending ".000Z" lets one pattern parse the base time in GMT with zero milliseconds;
         // the fraction and the offset are added to it afterwards.
         date = format.parse(str.substring(0, 19) + ".000Z");
         if(pos < str.length() && str.charAt(pos) == 46) {
            ++pos;
            int subStr;

            // Skips the digits after the '.', leaving subStr at the first non-digit or at the end.
            for(subStr = pos; subStr < str.length() && Character.isDigit(str.charAt(subStr)); ++subStr) {
               ;
            }

            // fractional seconds, rounded to milliseconds
            String fractionDigits = str.substring(pos, subStr);
            int fraction;
            // ".5" pads to "500" for 500 ms and a bare "." gives 0, while ".1234" truncates to 123
            // and ".1235" rounds up to 124 because its fourth digit is '5' or more.
            if(fractionDigits.length() == 3) {
               fraction = Integer.parseInt(fractionDigits);
            } else if(fractionDigits.length() < 3) {
               fraction = Integer.parseInt((fractionDigits + "000").substring(0, 3));
            } else {
               fraction = Integer.parseInt(fractionDigits.substring(0, 3));
               if(fractionDigits.charAt(3) >= 53) {
                  ++fraction;
               }
            }

            date.setTime(date.getTime() + (long)fraction);
            pos = subStr;
         }

         // time zone offset in the form +hh:mm or -hh:mm
         if(pos + 5 < str.length() && (str.charAt(pos) == 43 || str.charAt(pos) == 45)) {
            if(!Character.isDigit(str.charAt(pos + 1)) || !Character.isDigit(str.charAt(pos + 2)) || str.charAt(pos + 3) != 58 || !Character.isDigit(str.charAt(pos + 4)) || !Character.isDigit(str.charAt(pos + 5))) {
               throw new NumberFormatException("Invalid timezone format in the date string: " + str);
            }

            int hours = (str.charAt(pos + 1) - 48) * 10 + str.charAt(pos + 2) - 48;
            int i = (str.charAt(pos + 4) - 48) * 10 + str.charAt(pos + 5) - 48;
            // "+05:30" gives (5*60+30)*60*1000 = 19,800,000 ms; a '+' offset is negated so the
            // local time is moved back to GMT.
            int timeoffset = (hours * 60 + i) * 60 * 1000;
            if(str.charAt(pos) == 43) {
               timeoffset = -timeoffset;
            }

            date.setTime(date.getTime() + (long)timeoffset);
            pos += 6;
         }

         // A trailing 'Z' sets the result's zone to GMT; without it the Calendar keeps the default
         // zone for its fields.
         if(pos < str.length() && str.charAt(pos) == 90) {
            ++pos;
            result.setTimeZone(TimeZone.getTimeZone("GMT"));
         }

         if(pos < str.length()) {
            throw new NumberFormatException("Invalid format of the date string: " + str);
         }
      } catch (ParseException ex) {
         ex.printStackTrace();
      }

      result.setTime(date);
      if(isBCE) {
         // Field 0 is Calendar.ERA and 0 is GregorianCalendar.BC, so a leading '-' keeps the year
         // number but marks it before the common era.
         result.set(0, 0);
      }

      return result;
   }
}
