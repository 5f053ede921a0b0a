package com.veltato.hardwareencode;

import android.media.MediaFormat;

/**
 *  ADTS 帧头 给aac裸流添加adts帧头
 */
public class AACAdtsPacket {

	/**
	 * @param in aac裸流数据
	 * @param audioSampleRate 采样率
	 * @param audioChannelCount 音频通道
	 * @param aacProfile aac类型
	 */
	public static byte[] PacketToAdtsFrame(byte[] in, int audioSampleRate, int audioChannelCount, int aacProfile) {
		// Seven bytes come first for the header, which has no CRC. For example, a 100-byte frame
		// makes a 107-byte packet.
		byte[] out = new byte[7 + in.length];
		System.arraycopy(in, 0, out, 7, in.length);
		// The packet length passed in includes the header, as the frame-length field requires.
		addADTStoPacket(out,out.length,audioSampleRate, audioChannelCount,aacProfile);
		return out;
	}

	/**
	 * Writes the 7-byte ADTS header at the beginning of the packet.
	 * <p/>
	 * Note the packetLen must count in the ADTS header itself.
	 */
	public static void addADTStoPacket(byte[] packet, int packetLen,int audioSampleRate, int audioChannelCount,int aacProfile) {
		//标准采样率下标
		int sampleRateIndex = AudioEncoder.indexOfArray(AudioEncoder.AAC_STANDARD_SAMPLE_RATE, audioSampleRate);
		// The frame length has 13 bits, so it can be at most 8191. For 107, byte 3 gets 0, byte 4
		// gets 13, and byte 5 gets 0x7F.
		packet[0] = (byte) 0xFF;
		// 111111111111 12bit 全置1 同步头 -------
		packet[1] = (byte) 0xF9;
		// 1 1bit MPEG Version ,1 is MPEG-2 -------
		// 00 2bits Layer
		// 1 1bit Protection:1表示没有CRC,0表示有校验
		packet[2] = (byte) (((aacProfile - 1) << 6) + (sampleRateIndex << 2) + (audioChannelCount >> 2));
		// 2bits Profile -----
		// 4bits 采样率下标-----
		// 1bit Private------
		// 3bits Channel count(aac):-----
		// 0 1bits original/copy -----
		// 0 1bits home-----
		packet[3] = (byte) (((audioChannelCount & 3) << 6) + (packetLen >> 11));
		// 00 2bits copy right-
		// 2bits 帧长度 (包含一个ADTS头部+AAC数据)------
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		// 8bit 帧长度 ------
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		// 3bit 帧长度 ------
		//11111111111 11bit buffer fullness---------
		packet[6] = (byte) 0xFC;
		// 00 2bits number_of_raw_data_blocks_in_frame     ---------
	}
	public int getProfile(MediaFormat outputMedia){
		return    outputMedia.getInteger("aac-profile");
	}
}
