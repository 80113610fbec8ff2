/*
 * One text constant, "Share audio", kept for other classes to use.
 */
package com.zalvidex.nadaderingwakeren;

public class CONST {

   public static final String SHARE_AUDIO_TITLE = "Share audio";
}
