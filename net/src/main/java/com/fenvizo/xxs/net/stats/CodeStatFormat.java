/*
 * Renders a MessageSnapshot of per-code statistics into text.
 */
package com.fenvizo.xxs.net.stats;

public interface CodeStatFormat {

    String formatString(MessageSnapshot snapshot);
}
