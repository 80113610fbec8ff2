// Replacement for the FFmpeg wrapper library's progress statistics, which no registry here
// serves; the replacement reports output lines only, so nothing makes one.
package com.simform.videooperations;

public class Statistics {
}
