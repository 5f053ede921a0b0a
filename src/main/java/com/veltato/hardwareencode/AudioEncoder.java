/*
 * Holds the AAC sample rate table plus a linear search that gives a value's index.
 */
package com.veltato.hardwareencode;

public class AudioEncoder {

    /**
     * The AAC sampling frequencies (ISO 14496-3); a rate's index is the ADTS sampling_frequency_index.
     */
    public static int[] AAC_STANDARD_SAMPLE_RATE = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * Returns the first matching index, or -1 if there is none; for example 44100 gives 4 and
     * 45000 gives -1.
     */
    public static int indexOfArray(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
