// Stand-in for com.intel.inde.mp.android.AudioFormatAndroid (Intel INDE Media Pack, discontinued):
// a target audio format.
package com.intel.inde.mp.android;

public class AudioFormatAndroid {

    private final String mimeType;
    private final int sampleRate;
    private final int channelCount;
    private int bitRateInBytes;
    private int profile;

    public AudioFormatAndroid(String mimeType, int sampleRate, int channelCount) {
        this.mimeType = mimeType;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public void setAudioBitrateInBytes(int bitRate) {
        this.bitRateInBytes = bitRate;
    }

    /** One of MediaCodecInfo.CodecProfileLevel's AAC profiles. */
    public void setAudioProfile(int profile) {
        this.profile = profile;
    }
}
