/*
 * Holds back sound playback while a Bluetooth headset is connected but SCO audio is not yet up.
 * playS puts such requests in a static queue shared by all instances, and playRemainingTones later
 * plays them in arrival order through the inherited play. With SCO up, or with no headset, playS
 * plays at once.
 */
package com.JalsaNo.Audio;

import android.media.SoundPool;

import com.JalsaNo.Util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class MTSoundPool extends SoundPool
{
	private static MTSoundPool theInstance = null;
	/**
	 * Static, so queued sounds survive the creation of a new pool; the constructor creates the
	 * queue only if none exists yet.
	 */
	private static Queue<SoundData> soundDataQueue = null;

	/**
	 * Holds the arguments of one deferred play call.
	 */
	private class SoundData
	{
		public int soundID;
		public float leftVolume;
		public float rightVolume;
		public int priority;
		public int loop;
    	public float rate;

		public SoundData(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
		{
			this.soundID = soundID;
			this.leftVolume = leftVolume;
			this.rightVolume = rightVolume;
			this.priority = priority;
			this.loop = loop;
			this.rate = rate;
		}
	}

	public MTSoundPool (int maxStreams, int streamType, int srcQuality)
	{
        super(maxStreams, streamType, srcQuality);
		if (soundDataQueue == null )
		{
			soundDataQueue = new LinkedList<SoundData>();
		}
		// The most recently built pool is the one that playRemainingTonesStatic drains.
		theInstance = this;
	}

    public static void playRemainingTonesStatic()
	{
		if (theInstance != null)
		{
			Log.i("PTT", "soundpool playRemainingTones : size is : " + ((soundDataQueue != null) ? soundDataQueue.size() : "null"));
			// The pool stays loaded for the tones it plays; MTService releases it.
			theInstance.playRemainingTones();
		}
		else
		{
			Log.i("PTT", "soundpool playRemainingTones theInstance null" + " and size is : " + ((soundDataQueue != null) ? soundDataQueue.size() : "null"));
		}
	}

	/**
	 * Drains through play rather than playS, so queued tones play even if SCO is still down and
	 * are never queued again.
	 */
	public void playRemainingTones()
	{
		if (soundDataQueue != null)
		{
			while (soundDataQueue.size() > 0)
			{
				Log.i("PTT", "soundpool not empty so playing");
				SoundData soundData = soundDataQueue.remove();
				play ( soundData.soundID,  soundData.leftVolume,  soundData.rightVolume,  soundData.priority,  soundData.loop,  soundData.rate);
			}
		}
	}
	
	public int playS(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
	{
		if ( Bluetooth.getBT().isBluetoothHeadsetConnected() )
		{
			if (theAudioManager.getAudioManager().GetSCO() == true)
			{
				Log.i("PTT","soundpool GetSCO true");
				return super.play( soundID,  leftVolume,  rightVolume,  priority,  loop,  rate);
			}
			else
			{
				if (soundDataQueue == null)
				{
					soundDataQueue= new LinkedList<SoundData>();
				}
				soundDataQueue.add (new SoundData(soundID, leftVolume, rightVolume, priority,  loop,  rate) );
				Log.i("PTT", "soundpool GetSCO false so adding : size now is : " + soundDataQueue.size());
				// Returns 0, the value SoundPool.play gives when no stream starts, since the sound
				// has not played yet.
				return 0;
			}
		}
		else
		{
			return super.play( soundID,  leftVolume,  rightVolume,  priority,  loop,  rate);
		}
	}


}
