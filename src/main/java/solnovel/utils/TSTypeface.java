/*
 * Names the font faces the UI can ask UIUtils.getTypeface for, in English and Arabic groups.
 */
package solnovel.utils;

public enum TSTypeface {
  
  // English
  BLACK,
  BOLD,
  MEDIUM,
  THIN,
  BOOK,
  NEWS,
  ULTRA,
  
  // Arabic
  ARABIC_BOLD,
  ARABIC_LIGHT,
  ARABIC_MEDIUM

}
