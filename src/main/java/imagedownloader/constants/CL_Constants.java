/*
 * Shared UI fonts and date/time formats, declared as interface fields so they are implicitly
 * public static final and reachable from any class that implements or references the interface.
 */
package imagedownloader.constants;

import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public interface CL_Constants {

    String VERSION = "2025.0.0";

    /**
     * Built from VERSION, so changing VERSION changes this string too.
     */
    String SOFTWARE = "AcmeTools GIFAnimationCreator v" + VERSION;

    /**
     * Fonts are created once when the interface initializes; if the named family is not installed,
     * AWT falls back to its Dialog font.
     */
    Font FONT_ARIAL_PLAIN_11 = new Font("Arial Unicode MS", Font.PLAIN, 11);
    Font FONT_ARIAL_PLAIN_12 = new Font("Arial Unicode MS", Font.PLAIN, 12);
    Font FONT_ARIAL_PLAIN_14 = new Font("Arial Unicode MS", Font.PLAIN, 14);
    Font FONT_ARIAL_PLAIN_16 = new Font("Arial Unicode MS", Font.PLAIN, 16);

    Font FONT_ARIAL_BOLD_11 = new Font("Arial Unicode MS", Font.BOLD, 11);
    Font FONT_ARIAL_BOLD_12 = new Font("Arial Unicode MS", Font.BOLD, 12);
    Font FONT_ARIAL_BOLD_14 = new Font("Arial Unicode MS", Font.BOLD, 14);
    Font FONT_ARIAL_BOLD_16 = new Font("Arial Unicode MS", Font.BOLD, 16);
    Font FONT_ARIAL_BOLD_18 = new Font("Arial Unicode MS", Font.BOLD, 18);
    Font FONT_ARIAL_BOLD_20 = new Font("Arial Unicode MS", Font.BOLD, 20);
    Font FONT_ARIAL_BOLD_24 = new Font("Arial Unicode MS", Font.BOLD, 24);

    Font FONT_COURIER_PLAIN_12 = new Font("Courier", Font.PLAIN, 12);

    /**
     * Each pattern is a single shared SimpleDateFormat using the default locale and time zone; the
     * field names spell out the pattern letters.
     */
    DateFormat DATEFORMATHHmm = new SimpleDateFormat("HH:mm");
    DateFormat DATEFORMATHHmmss = new SimpleDateFormat("HH:mm:ss");

    DateFormat DATEFORMATyyyy = new SimpleDateFormat("yyyy");
    DateFormat DATEFORMATMMyyyy = new SimpleDateFormat("MMyyyy");
    DateFormat DATEFORMATyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    /**
     * Puts the day before the month, so yyyyddMM and yyyyMMdd give different strings for the same
     * day unless day and month are equal.
     */
    DateFormat DATEFORMATyyyyddMM = new SimpleDateFormat("yyyyddMM");
    DateFormat DATEFORMATMMddyyyy = new SimpleDateFormat("MM/dd/yyyy");
    DateFormat DATEFORMATddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat DATEFORMATMMddyyyyHHmm = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    DateFormat DATEFORMATddMMyyyyHHmm = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    DateFormat DATEFORMATMMddyyyyHHmmss = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    DateFormat DATEFORMATddMMyyyyHHmmss = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    DateFormat DATEFORMATyyyyMMddHHmm = new SimpleDateFormat("yyyyMMddHHmm");
    DateFormat DATEFORMATyyyyddMMHHmm = new SimpleDateFormat("yyyyddMMHHmm");
    DateFormat DATEFORMATyyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
    DateFormat DATEFORMATyyyyddMMHHmmss = new SimpleDateFormat("yyyyddMMHHmmss");
}
