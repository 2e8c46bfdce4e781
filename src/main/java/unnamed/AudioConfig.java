/*
 * What an AAC AudioSpecificConfig tells: sample rate in Hz, the "mp4a.40.N" codecs string and the
 * channel count.
 */
package unnamed;

public final class AudioConfig {
    public final int sampleRate;
    public final String codecs;
    public final int channelCount;

    public AudioConfig(int sampleRate, String codecs, int channelCount) {
        this.sampleRate = sampleRate;
        this.codecs = codecs;
        this.channelCount = channelCount;
    }
}
